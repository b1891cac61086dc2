/*
 * Starts its own Spring Boot context with the test.install=msp property, after switching the
 * shared ims database to install type 3 and registering one customer. That customer's database is
 * built from db/ims-schema.sql and filled from stubs/azure-profile.sql. Its client secret is
 * encrypted under a fresh random AES key, written to a key file named after the database. The test
 * signals an on-demand run on a UDP port of its own, then checks that the customer database got
 * the resource rows and ims did not. Static @BeforeAll runs before SpringExtension loads the
 * context, so the settings it makes are in place at startup.
 */
package com.mivivik.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mivivik.cloud.util.AuthUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.test.annotation.DirtiesContext;

/**
 * An MSP install (SIMS_INSTALL_TYPE 3): each active customer is discovered in its own database,
 * its client secret under its own key file.
 */
@SpringBootTest(classes = MainFramework.class, properties = "test.install=msp")
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_CLASS)
class MspDiscoveryTest {

    /**
     * Differs from ServiceTestBase.UDP_PORT, which the other test classes' context listens on.
     */
    static final int MSP_UDP_PORT = 15029;
    static final String CUSTOMER_DB = "cust_msp";
    /**
     * The key file name is the customer database name plus _AES.properties, the same name passed
     * to AuthUtil.encrypt below.
     */
    static final Path KEY_FILE = Paths.get("../../WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/" + CUSTOMER_DB + "_AES.properties");
    static final Path ROOT = Paths.get(System.getProperty("basedir"), "..");

    static JdbcTemplate database(String name) {
        // zeroDateTimeBehavior=convertToNull makes the driver read MySQL zero dates as null. The
        // password is kept encrypted and decrypted with AuthUtil.decrypt.
        DataSource ds = DataSourceBuilder.create().url("jdbc:mysql://localhost:3306/" + name + "?zeroDateTimeBehavior=convertToNull")
                .username("mivivik").password(AuthUtil.decrypt("+D9+/fGLGmJvgyjQ3IKLksQC9v56MJ4l7luk812Kl0snTyLTN9D6")).build();
        return new JdbcTemplate(ds);
    }

    @BeforeAll
    static void mspInstall() throws Exception {
        JdbcTemplate ims = database("ims");
        // Clears the subscription's rows from ims first, so the final check that ims holds none
        // cannot pass or fail on leftovers.
        DiscoveryEndToEndTest.clear(ims);
        ims.execute("DROP DATABASE IF EXISTS " + CUSTOMER_DB);
        ims.execute("CREATE DATABASE " + CUSTOMER_DB);
        // Loads the schema through a shell redirect into the mariadb client. Exit code 0 from
        // waitFor shows the load succeeded.
        Process load = new ProcessBuilder("sh", "-c", "mariadb " + CUSTOMER_DB + " < " + ROOT.resolve("db/ims-schema.sql")).inheritIO().start();
        assertEquals(0, load.waitFor());
        // Sixteen random bytes make an AES-128 key, written in the key=Base64 form that
        // EncryptionUtil reads.
        byte[] key = new byte[16];
        new java.security.SecureRandom().nextBytes(key);
        Files.writeString(KEY_FILE, "key=" + Base64.getEncoder().encodeToString(key) + "\n");

        JdbcTemplate customer = database(CUSTOMER_DB);
        try (var conn = customer.getDataSource().getConnection()) {
            ScriptUtils.executeSqlScript(conn, new FileSystemResource(ROOT.resolve("stubs/azure-profile.sql")));
        }
        // Replaces the secret the script wrote with one encrypted under this customer's key.
        customer.update("UPDATE imsprofilevalues SET ProfileValues=? WHERE ProfileID=9001 AND ColumnID=491", AuthUtil.encrypt("stub-client-secret", CUSTOMER_DB));
        // Flags every config row in the customer database, so the one signal starts its run.
        customer.update("UPDATE cloud_config_master SET lastSubmittedTime=NOW(), OnDemandRequired=1");

        // Install type 3 is the MSP install. The after-all step sets 1 again so later classes see
        // the enterprise install.
        ims.update("UPDATE configsettings SET settingValue='3' WHERE settingKey='SIMS_INSTALL_TYPE'");
        // This customer is created with CustomerStatus 0 and is discovered, so that value counts
        // as active.
        ims.update("INSERT INTO customermaster (CustomerName, DBIPAddress, DBPort, DBName, DBUID, DBPWD, CustomerStatus) VALUES (?, 'localhost', '3306', ?, 'mivivik', ?, 0)",
                CUSTOMER_DB, CUSTOMER_DB, AuthUtil.encrypt("mivivik-dev"));
        // Set before the context starts, so its UDP listener binds MSP_UDP_PORT instead of the
        // port held by other test contexts.
        System.setProperty("udp.server.port", Integer.toString(MSP_UDP_PORT));
    }

    @AfterAll
    static void enterpriseInstall() throws Exception {
        JdbcTemplate ims = database("ims");
        ims.update("UPDATE configsettings SET settingValue='1' WHERE settingKey='SIMS_INSTALL_TYPE'");
        ims.update("DELETE FROM customermaster WHERE DBName=?", CUSTOMER_DB);
        ims.execute("DROP DATABASE IF EXISTS " + CUSTOMER_DB);
        Files.deleteIfExists(KEY_FILE);
        // Puts the default port back for contexts started by later test classes.
        System.setProperty("udp.server.port", Integer.toString(ServiceTestBase.UDP_PORT));
    }

    @Test
    void eachActiveCustomerIsDiscoveredInItsOwnDatabase() throws Exception {
        JdbcTemplate customer = database(CUSTOMER_DB);
        // The customer database holds only the script's config row, so queryForObject finds
        // exactly one.
        int configId = customer.queryForObject("SELECT configId FROM cloud_config_master", Integer.class);
        ServiceTestBase.send("ondemand", MSP_UDP_PORT);
        Map<String, Object> end = DiscoveryEndToEndTest.waitForEnd(customer, configId);
        assertEquals(1, end.get("status"));
        assertEquals(3, customer.queryForObject("SELECT COUNT(*) FROM az_virtual_machines", Integer.class));
        assertEquals(2, customer.queryForObject("SELECT COUNT(*) FROM az_kubernetes_clusters", Integer.class));
        // ims has no VM rows for the subscription, so the run wrote only to the customer database.
        assertEquals(0, database("ims").queryForObject("SELECT COUNT(*) FROM az_virtual_machines WHERE subscriptionId=?", Integer.class, DiscoveryEndToEndTest.SUBSCRIPTION));
    }
}
