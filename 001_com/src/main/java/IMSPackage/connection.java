package IMSPackage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * JDBC connections to a tenant's database, from the web program's settings
 * (application.properties: spring.datasource.url, username, password). The tenant name is the
 * database name: "ims" for the IMS database, a customer's database name on an MSP install.
 */
public class connection {

	public static final Properties SETTINGS = new Properties();

	static {
		try (InputStream is = connection.class.getResourceAsStream("/application.properties")) {
			if (is != null) {
				SETTINGS.load(is);
			}
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection getConnection(String tenantName) throws SQLException {
		Connection conn = DriverManager.getConnection(SETTINGS.getProperty("spring.datasource.url"),
				SETTINGS.getProperty("spring.datasource.username"), SETTINGS.getProperty("spring.datasource.password"));
		if (tenantName != null && !tenantName.isEmpty()) {
			conn.setCatalog(tenantName);
		}
		return conn;
	}
}
