/*
 * Hands out JDBC templates for the IMS database and for per-customer databases, keeping one
 * DataSource per customer ID in a concurrent map. The IMS source, keyed -1, is built from a
 * properties file. Every other customer's host, port, schema and credentials are read from the
 * customer master table through the IMS template. The constructor must succeed in building the IMS
 * source and reading the install type, or the process exits. getTemplate is the entry point: it
 * probes a cached source with a test connection and rebuilds it through getDataSource when the
 * probe fails or nothing is cached.
 */
package com.mivivik.cloud.config;

import com.mivivik.cloud.db.CustomerMasterOrm;
import com.mivivik.cloud.db.DbTableNames;
import com.mivivik.cloud.util.AuthUtil;
import com.mivivik.cloud.util.Converters;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import com.zaxxer.hikari.HikariDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class MultiTenantJdbc {
	
	private static final Logger log = LoggerFactory.getLogger(MultiTenantJdbc.class);
	
	// Do not change the following
	public static final int IMS_CUSTOMER_ID = -1;
	public static final String IMS_CUSTOMER_NAME = "ims";
	private static final String JDBC_DRIVER_CLASS = "com.mysql.cj.jdbc.Driver";
	/**
	 * These options are appended after the '?' of every URL this class builds, for the IMS
	 * database and for customer databases alike.
	 */
	private static final String DB_CONNECT_OPTS = "zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true&autoReconnect=true";
	/**
	 * The path is relative, so FileInputStream resolves it against the process working directory.
	 */
	private static final String IMS_DB_PROPS_FILE = "../Config/Conf_MiviVik.properties";
	
	public enum INSTALL_TYPE {
		ENTERPRISE,
		MSP,
		UNSUPPORTED
	}
	
	/**
	 * Keyed by customer ID; getTemplate adds or overwrites entries, and a concurrent map allows
	 * several threads to request templates at once.
	 */
	private Map<Integer, DataSource> datasources = new ConcurrentHashMap<Integer, DataSource>() ;
	/**
	 * Set only in the constructor and not changed afterwards.
	 */
	private INSTALL_TYPE installType;
	
	public MultiTenantJdbc() {
		// A failure here, such as an unreadable properties file, ends the process with status 1.
		DataSource ds = getImsDataSource();
		if (ds == null) {
			log.error("Unable to get the data source for IMS. Exiting");
			System.exit(1);
		}
		datasources.put(IMS_CUSTOMER_ID, ds);
		NamedParameterJdbcTemplate template = new NamedParameterJdbcTemplate(ds);
		String sql =  String.format("SELECT settingValue FROM %s WHERE settingKey='SIMS_INSTALL_TYPE'", DbTableNames.CONFIG_SETTINGS);
		try {
			// queryForObject expects exactly one row, and zero or several rows raise a
			// DataAccessException, which leads to exit below. The value "1" gives ENTERPRISE, "3",
			// "4" or "5" give MSP, and anything else, such as "2", gives UNSUPPORTED.
			String instType = template.queryForObject(sql, Collections.emptyMap(), String.class);
			if (instType.equals("1") ) {
				installType = INSTALL_TYPE.ENTERPRISE;
			}
			else if (instType.equals("3")|| instType.equals("4") || instType.equals("5"))  {
				installType = INSTALL_TYPE.MSP;
			}
			else {
				installType = INSTALL_TYPE.UNSUPPORTED;
			}
		}
		catch (DataAccessException | NumberFormatException e) {
			log.error("Unable to determine the installation type. Exiting");
			System.exit(1);
		}
		log.info("Installation type: {}", installType.name());
		
	}
	
	public INSTALL_TYPE getInstallType() {
		return installType;
	}
	
	/**
	 * Returns a new template over the cached DataSource, or null when no DataSource can be built.
	 * A cached source is reused only if a connection can be opened and closed. Otherwise it is
	 * closed, and a new one is built and replaces it.
	 */
	public NamedParameterJdbcTemplate getTemplate(int customerId) {
		DataSource ds = datasources.get(customerId);
		if (ds != null) {
			try {
				// Opening a connection and closing it at once is the only liveness check; a source
				// that passes is reused as it is.
				Connection notused = ds.getConnection();
				notused.close();
				return new NamedParameterJdbcTemplate(ds);
			}
			catch (SQLException e) {
				log.warn("The existing datasource for the customer ID {} is invalid; creating a new datasource", customerId);
				// The replaced pool's connections and threads are released
				if (ds instanceof HikariDataSource) {
					((HikariDataSource) ds).close();
				}
				ds = null;
			}
		}
		// Reached when nothing was cached or the cached source has just failed its probe; the put
		// below overwrites the stale entry.
		if (ds == null) {
			log.debug("Creating the datasource for the customer ID {}", customerId);
			ds = getDataSource(customerId);
			if (ds != null) {
				datasources.put(customerId, ds);
				return new NamedParameterJdbcTemplate(ds);
			}
		}
		// Null here means getDataSource could not build a source; nothing is cached, so the next
		// call tries again.
		return null;
	}
	
	/**
	 * Routes -1 to the properties-file source and every other ID to a lookup in the IMS database.
	 */
	private DataSource getDataSource(int customerId) {
		if (customerId == IMS_CUSTOMER_ID) {
			return getImsDataSource();
		}
		return getCustomerDataSource(customerId);
	}
	
	
	private DataSource getImsDataSource() {
		try (InputStream is = new FileInputStream(IMS_DB_PROPS_FILE)){
			Properties p = new Properties();
			p.load(is);
			StringBuilder dburl = new StringBuilder("jdbc:mysql://");
			dburl
					.append(Converters.trimDoubleQuotes(p.getProperty("DatabaseServer"))).append(":")
					.append(Converters.trimDoubleQuotes(p.getProperty("DatabasePort"))).append("/")
					.append(IMS_CUSTOMER_NAME).append("?")
					.append(DB_CONNECT_OPTS);
			String dbpasswd = AuthUtil.decrypt(Converters.trimDoubleQuotes(p.getProperty("DatabasePassword")));
			return DataSourceBuilder.create()
					.driverClassName(JDBC_DRIVER_CLASS)
					.url(dburl.toString())
					.username(Converters.trimDoubleQuotes(p.getProperty("DatabaseUser")))
					.password(dbpasswd)
					.build();
		}
		catch (IOException e) {
			// Any IO failure while reading the file returns null, which makes the constructor exit
			// and makes getTemplate return null.
			log.error("Failed to load {}. {}", IMS_DB_PROPS_FILE, e.getMessage());
			return null;
		}
	}
	
	private DataSource getCustomerDataSource(int customerId) {
		// Going through getTemplate revalidates or rebuilds the IMS source first. The recursion
		// stops there, because ID -1 never reaches this method.
		NamedParameterJdbcTemplate template = getTemplate(IMS_CUSTOMER_ID);
		if (template == null) {
			log.error("Unable to retrieve database template for IMS database");
			return null;
		}
		try {
			// The ID is formatted into the SQL as a decimal integer; a missing row makes
			// queryForObject throw EmptyResultDataAccessException, which is handled below.
			String sql = String.format("SELECT * from %s WHERE CustomerID=%d", DbTableNames.CUSTOMER_MASTER, customerId);
			CustomerMasterOrm customer = (CustomerMasterOrm) template.queryForObject(sql, Collections.emptyMap(), new BeanPropertyRowMapper(CustomerMasterOrm.class));
			String dbpasswd = AuthUtil.decrypt(customer.getDBPWD());
			// A null from decrypt stops the build, so no source is created without a password.
			if (dbpasswd == null) {
				log.error("Unable to decode the database password for the customer ID: {}", customerId);
				return null;
			} 
			StringBuilder dburl = new StringBuilder("jdbc:mysql://");
			dburl
					.append(customer.getDBIPAddress()).append(":")
					.append(customer.getDBPort()).append("/")
					.append(customer.getDBName()).append("?")
					.append(DB_CONNECT_OPTS);
			return DataSourceBuilder.create()
					.driverClassName(JDBC_DRIVER_CLASS)
					.url(dburl.toString())
					.username(customer.getDBUID())
					.password(dbpasswd)
					.build();	
		}
		catch (DataAccessException dae) {
			log.error(dae.getMessage());
			return null;
		}
	}

}
