/*
 * Reads three stored values for a profile from the customer's own database, decrypts the secret
 * one and returns all three through a caller-supplied map keyed by AuthKeys. getAzureCredential
 * gets a per-customer NamedParameterJdbcTemplate from the injected MultiTenantJdbc, runs one query
 * three times with a different ColumnID, then calls decrypt. The static encrypt and decrypt pairs
 * pick an AES properties key file and pass it to EncryptionUtil. They use a default file when the
 * client is null and a per-client file otherwise, so a value must be decrypted with the same
 * client name it was encrypted with.
 */
package com.mivivik.cloud.util;

import com.pririnia.security.encryption.EncryptionUtil;
import com.mivivik.cloud.config.MultiTenantJdbc;
import com.mivivik.cloud.db.DbTableNames;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class AuthUtil {

	private static final Logger log = LoggerFactory.getLogger(AuthUtil.class);

	/**
	 * Each is bound as :columnId to select one row of the profile values table; the three share a
	 * single query string.
	 */
	private static final int COL_ID_OF_CLIENT_ID = 490;
	private static final int COL_ID_OF_CLIENT_SECRET = 491;
	private static final int COL_ID_OF_TENANT_ID = 492;

	/**
	 * This path is relative, so it resolves against the process working directory, not the class
	 * location.
	 */
	private static final String MSP_AES_FILE_DIR = "../../WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/";
	private static final String IMS_AES_FILE;
	static {
		// Prefer the key file of the MSP deployment when it exists
		File f = new File(
				"../../WebManagement/standalone/deployments/SapphireMSP.war/WEB-INF/classes/com/pririnia/security/AES.properties");
		// The file is chosen once when the class loads, so a key file created later is not picked
		// up by this class.
		IMS_AES_FILE = (f.isFile()) ? f.getPath() : (MSP_AES_FILE_DIR + "AES.properties");
	}

	@Autowired
	private MultiTenantJdbc dbtemplate;

	public enum AuthKeys {
		CLIENT_ID, CLIENT_SECRET, TENANT_ID
	}

	/**
	 * Returns true only when all three values are read and decrypted and the map is non-null.
	 * Every failure logs and returns false. The map is filled only at the end, so on failure it
	 * keeps its earlier contents.
	 */
	public boolean getAzureCredential(final int profileId, final int customerId, final String customerName,
			Map<AuthKeys, String> map) {
		try {
			if (customerName == null) {
				log.error("Customer Name parameter is null");
				return false;
			}
			NamedParameterJdbcTemplate template = dbtemplate.getTemplate(customerId);
			if (template == null) {
				log.error("Unable to retrieve database template for the database associated with the customer Id: {}",
						customerId);
				return false;
			}
			String sql = String.format("SELECT ProfileValues FROM %s WHERE ProfileId=:profileId AND ColumnID=:columnId",
					DbTableNames.IMS_PROFILE_VALUES);
			// One mutable map serves all three queries; only columnId is overwritten between them.
			Map<String, Object> params = new HashMap<String, Object>() {
				{
					put("profileId", profileId);
					put("columnId", COL_ID_OF_CLIENT_ID);
				}
			};
			// queryForObject throws a DataAccessException when no row, or more than one, matches.
			String clientId = template.queryForObject(sql, params, String.class);
			// Logs the first and last four characters, e.g. abcd1234wxyz shows as abcd...wxyz.
			log.debug("ClientID = {}...{}", clientId.substring(0, 4), clientId.substring(clientId.length() - 4));
			params.put("columnId", COL_ID_OF_CLIENT_SECRET);
			String clientSecret = template.queryForObject(sql, params, String.class);
			log.debug("ClientSecret = <not displayed>");
			params.put("columnId", COL_ID_OF_TENANT_ID);
			String tenantId = template.queryForObject(sql, params, String.class);
			log.debug("TenantID = {}...{}", tenantId.substring(0, 4), tenantId.substring(tenantId.length() - 4));
			// Customer id -1 uses the default key file, others use their own
			clientSecret = (customerId == MultiTenantJdbc.IMS_CUSTOMER_ID) ? decrypt(clientSecret) : decrypt(clientSecret, customerName);

			if (map != null) {
				map.put(AuthKeys.TENANT_ID, tenantId);
				map.put(AuthKeys.CLIENT_ID, clientId);
				map.put(AuthKeys.CLIENT_SECRET, clientSecret);
				return true;
			}
			log.error("getAzureCredential({}): {}", profileId, "The supplied map is null!");
		} catch (DataAccessException | IndexOutOfBoundsException | NullPointerException e) {
			// A missing value, or an id too short to log in part, also ends here
			log.error("getAzureCredential({}): {}", profileId, e.getMessage());
		}
		return false;
	}

	public static String encrypt(String data) {
		return encrypt(data, null);
	}

	/**
	 * The client name is lower-cased into the file name, so Foo and FOO share foo_AES.properties.
	 */
	public static String encrypt(String data, String client) {
		if (client == null)
			return EncryptionUtil.encrypt(IMS_AES_FILE, data);
		else
			return EncryptionUtil.encrypt(String.format("%s/%s_AES.properties", MSP_AES_FILE_DIR, client.toLowerCase()),
					data);
	}

	public static String decrypt(String encrypted_data) {
		return decrypt(encrypted_data, null);
	}

	public static String decrypt(String encrypted_data, String client) {
		if (client == null)
			return EncryptionUtil.decrypt(IMS_AES_FILE, encrypted_data);
		else
			return EncryptionUtil.decrypt(String.format("%s/%s_AES.properties", MSP_AES_FILE_DIR, client.toLowerCase()),
					encrypted_data);
	}

}
