/*
 * Drives whole discovery runs through the running service. A test loads the profile rows from
 * stubs/azure-profile.sql, flags a profile on demand and sends the "ondemand" signal to the
 * service's UDP port. It then polls cloud_config_master until lastCollectedTime is set and checks
 * status, errorDesc and the rows of the az_ tables. One test edits stubs/azure-data.json between
 * two runs to check the changelog. Others give a profile wrong credentials or a secret with shell
 * characters, or set up schedules for the periodic run. Tests that change files or rows put them
 * back in finally blocks.
 */
package com.mivivik.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mivivik.cloud.service.DiscoveryService;
import com.mivivik.cloud.util.AuthUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Discovery of every resource type from the Azure stand-ins, on the profile input of
 * stubs/azure-profile.sql.
 */
@ExtendWith(OutputCaptureExtension.class)
class DiscoveryEndToEndTest extends ServiceTestBase {

    /**
     * Paths.get fails if the basedir system property is unset, and the stubs directory is resolved
     * one level above it.
     */
    static final Path STUBS = Paths.get(System.getProperty("basedir"), "..", "stubs");
    /**
     * Subscription id of the profile input. Every count and cleanup filters on it, so rows of
     * other subscriptions are left alone.
     */
    static final String SUBSCRIPTION = "6f1c2a7e-0b1d-4c3e-9a55-2d7f00c0ffee";
    /**
     * The order matters: the first test matches its expected counts to these tables by index.
     */
    static final String[] TABLES = { "az_subscriptions", "az_resource_groups", "az_virtual_machines", "az_disks",
            "az_network_interfaces", "az_kubernetes_clusters", "az_k8s_node_pools", "az_k8s_nodes", "az_k8s_pods",
            "az_k8s_services", "az_k8s_storage", "az_container_groups", "az_container_instances" };

    @Autowired
    DiscoveryService discoveryService;

    /** Loads the README's profile input and returns its configId, flagged as the console flags it. */
    int loadProfile(JdbcTemplate jdbc) throws Exception {
        // ScriptUtils needs a raw Connection, so one is borrowed from the data source and returned
        // when the try block ends.
        try (var conn = jdbc.getDataSource().getConnection()) {
            ScriptUtils.executeSqlScript(conn, new FileSystemResource(STUBS.resolve("azure-profile.sql")));
        }
        jdbc.update("UPDATE cloud_config_master SET lastSubmittedTime=NOW() WHERE resourceProfileId=9002");
        // queryForObject throws unless exactly one row has resource profile 9002. Each test that
        // loads the profile therefore deletes that config row again before it ends.
        return jdbc.queryForObject("SELECT configId FROM cloud_config_master WHERE resourceProfileId=9002", Integer.class);
    }

    static void clear(JdbcTemplate jdbc) {
        for (String table : TABLES) {
            jdbc.update("DELETE FROM " + table + " WHERE subscriptionId=?", SUBSCRIPTION);
        }
        // These tables are emptied whole, not by subscription, so the next run counts as a first
        // run again and changelog counts start at zero.
        jdbc.update("DELETE FROM az_system_id");
        jdbc.update("DELETE FROM changelog");
        jdbc.update("DELETE FROM changelog_details");
    }

    /** Flags the profile on demand, signals the service as the console does and waits for the end. */
    static Map<String, Object> runOnDemand(JdbcTemplate jdbc, int configId, int port) throws Exception {
        // waitForEnd watches lastCollectedTime, so it must be cleared before the signal, or the
        // previous run's value would end the wait at once. OnDemandRequired goes back to 1 and
        // status back to 0.
        jdbc.update("UPDATE cloud_config_master SET OnDemandRequired=1, lastCollectedTime=NULL, status=0 WHERE configId=?", configId);
        send("ondemand", port);
        return waitForEnd(jdbc, configId);
    }

    static Map<String, Object> waitForEnd(JdbcTemplate jdbc, int configId) throws Exception {
        // Polls every 100 ms for up to 600 rounds, which is about a minute, before failing with an
        // AssertionError.
        for (int i = 0; i < 600; i++) {
            Map<String, Object> row = jdbc.queryForMap("SELECT status, errorDesc, lastCollectedTime, OnDemandRequired FROM cloud_config_master WHERE configId=?", configId);
            if (row.get("lastCollectedTime") != null) {
                // Subjobs that end after the last one repeat the status update: let them land
                Thread.sleep(1500);
                return jdbc.queryForMap("SELECT status, errorDesc, lastCollectedTime, OnDemandRequired FROM cloud_config_master WHERE configId=?", configId);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("discovery of configId " + configId + " did not end");
    }

    int count(String table) {
        return jdbc().queryForObject("SELECT COUNT(*) FROM " + table + " WHERE subscriptionId=?", Integer.class, SUBSCRIPTION);
    }

    @Test
    void onDemandRunFillsEveryTableAndALaterRunKeepsThemAndTheChangelogRight() throws Exception {
        JdbcTemplate jdbc = jdbc();
        clear(jdbc);
        int configId = loadProfile(jdbc);
        Path data = STUBS.resolve("azure-data.json");
        String original = Files.readString(data);
        try {
            Map<String, Object> end = runOnDemand(jdbc, configId, UDP_PORT);
            assertEquals(1, end.get("status"));
            assertEquals("Discovery - OK; Database_Update - OK; Changelog - OK; ", end.get("errorDesc"));
            assertEquals(0, end.get("OnDemandRequired"));
            // Counts in TABLES order: one subscription, then three resource groups, VMs, disks and
            // interfaces. After that come two clusters, then three node pools, nodes, pods and
            // services, two storage rows, two container groups and three container instances.
            int[] expected = { 1, 3, 3, 3, 3, 2, 3, 3, 3, 3, 2, 2, 3 };
            for (int i = 0; i < TABLES.length; i++) {
                assertEquals(expected[i], count(TABLES[i]), TABLES[i]);
            }
            // The interface row gets this address by looking up the public IP resource named in
            // its IP configuration, so this checks that lookup.
            assertEquals("20.51.10.4", jdbc.queryForObject("SELECT publicIp FROM az_network_interfaces WHERE name='vm-web-1-nic'", String.class));
            assertEquals("1/2", jdbc.queryForObject("SELECT ready FROM az_k8s_pods WHERE name='web-7c9d8f6b5-abcde'", String.class));
            // Its Ready condition is there, with status False
            assertEquals(List.of("Ready", "Ready", "Not Ready"), jdbc.queryForList("SELECT status FROM az_k8s_nodes ORDER BY name", String.class));
            assertEquals("203.0.113.10", jdbc.queryForObject("SELECT externalIPs FROM az_k8s_services WHERE name='web'", String.class));
            // The first run of a subscription and table only registers its system id
            assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM changelog", Integer.class));
            assertEquals(6, jdbc.queryForObject("SELECT COUNT(*) FROM az_system_id", Integer.class));

            // Remove a VM with its disk and interface, add a container group
            ObjectMapper mapper = new ObjectMapper();
            // The edits below work on a Jackson tree of the listing file, whose "resources" object
            // is keyed by lower-case Azure resource type.
            ObjectNode root = (ObjectNode) mapper.readTree(original);
            ObjectNode resources = (ObjectNode) root.get("resources");
            // Removing the last element of each of these three lists drops one VM, one disk and
            // one interface. The changelog check below expects the removed VM to be vm-web-3.
            for (String type : List.of("microsoft.compute/virtualmachines", "microsoft.compute/disks", "microsoft.network/networkinterfaces")) {
                ArrayNode list = (ArrayNode) resources.get(type);
                list.remove(list.size() - 1);
            }
            ArrayNode groups = (ArrayNode) resources.get("microsoft.containerinstance/containergroups");
            // A deep copy of the second container group, so renaming it leaves the original
            // untouched. The copy keeps its container, which is why instances rise from three to
            // four and the changelog reports an added instance named job.
            ObjectNode added = groups.get(1).deepCopy();
            added.put("id", added.get("id").asText().replace("aci-batch", "aci-new"));
            added.put("name", "aci-new");
            groups.add(added);
            // The second run picks up this edited file, and the finally block writes the original
            // text back.
            Files.writeString(data, mapper.writeValueAsString(root));

            end = runOnDemand(jdbc, configId, UDP_PORT);
            assertEquals(1, end.get("status"));
            assertEquals(2, count("az_virtual_machines"));
            assertEquals(2, count("az_disks"));
            assertEquals(3, count("az_container_groups"));
            assertEquals(4, count("az_container_instances"));
            // Joins each changelog row to its table name and to its detail row for the name
            // parameter, giving one row per change. Ordering by table keeps the list comparison
            // below stable, since each table appears once.
            List<Map<String, Object>> changes = jdbc.queryForList("SELECT t.InventoryTableName tbl, c.Alerttype, d.ParamValue FROM changelog c"
                    + " JOIN inventorytablesmaster t ON t.InventoryTableID=c.TableID JOIN changelog_details d ON d.ChangelogId=c.ChangelogId"
                    + " WHERE d.ParamName='name' ORDER BY tbl");
            // Alerttype 1 goes with the two resources added and 0 with the VM removed. The removed
            // disk and interface have no row in this join.
            assertEquals(List.of(
                    Map.of("tbl", "az_container_groups", "Alerttype", 1, "ParamValue", "aci-new"),
                    Map.of("tbl", "az_container_instances", "Alerttype", 1, "ParamValue", "job"),
                    Map.of("tbl", "az_virtual_machines", "Alerttype", 0, "ParamValue", "vm-web-3")), changes);
        } finally {
            // Written back even when an assertion fails, so later tests see the unchanged listing.
            Files.writeString(data, original);
            clear(jdbc);
            jdbc.update("DELETE FROM cloud_config_master WHERE configId=?", configId);
        }
    }

    @Test
    void wrongCredentialsAndAnAzureErrorFailTheProfile() throws Exception {
        JdbcTemplate jdbc = jdbc();
        int configId = loadProfile(jdbc);
        try {
            // Subscription profiles of their own (tokens are kept per profile): 9003 with a secret
            // the stand-in refuses, 9004 with a subscription Azure does not know (404), 9005 with
            // a tenant id too short to log in part
            String copy = "INSERT INTO imsprofilevalues (SiteID, ProfileID, ColumnID, ProfileValues) SELECT SiteID, ?, ColumnID, ProfileValues FROM imsprofilevalues WHERE ProfileID=9001";
            // Each copy duplicates every value of profile 9001 under a new profile id, so only the
            // one value changed below differs.
            jdbc.update(copy, 9003);
            jdbc.update(copy, 9004);
            jdbc.update(copy, 9005);
            // Column 491 holds the client secret, stored encrypted as the service reads it.
            jdbc.update("UPDATE imsprofilevalues SET ProfileValues=? WHERE ProfileID=9003 AND ColumnID=491", AuthUtil.encrypt("wrong-secret"));
            jdbc.update("UPDATE imsprofilevalues SET ProfileValues='00000000-0000-0000-0000-000000000000' WHERE ProfileID=9004 AND ColumnID=493");
            jdbc.update("UPDATE imsprofilevalues SET ProfileValues='abc' WHERE ProfileID=9005 AND ColumnID=492");
            for (int profile : new int[] { 9003, 9004, 9005 }) {
                // The same config row is pointed at each broken profile in turn. Each pass relies
                // on runOnDemand clearing lastCollectedTime, or the wait would return the previous
                // pass's result.
                jdbc.update("UPDATE cloud_config_master SET subscriptionProfileId=? WHERE configId=?", profile, configId);
                Map<String, Object> end = runOnDemand(jdbc, configId, UDP_PORT);
                assertEquals(-1, end.get("status"));
                // A failed login or listing marks every job type FAILED, not only Discovery.
                assertEquals("Discovery - FAILED; Database_Update - FAILED; Changelog - FAILED; ", end.get("errorDesc"));
            }
        } finally {
            jdbc.update("DELETE FROM cloud_config_master WHERE configId=?", configId);
            jdbc.update("DELETE FROM imsprofilevalues WHERE ProfileID IN (9003, 9004, 9005)");
        }
    }

    @Test
    void aSecretWithCharactersAShellReadsLogsTheCliIn() throws Exception {
        JdbcTemplate jdbc = jdbc();
        clear(jdbc);
        int configId = loadProfile(jdbc);
        Path data = STUBS.resolve("azure-data.json");
        String original = Files.readString(data);
        // Holds a tilde, a dollar sign, an ampersand and a space, each of which an unquoted shell
        // would expand or split on.
        String secret = "xK8~Lm$Pq&2 z";
        try {
            // The listing file and the encrypted profile value must carry the same secret for the
            // login to succeed.
            Files.writeString(data, original.replace("stub-client-secret", secret));
            jdbc.update("UPDATE imsprofilevalues SET ProfileValues=? WHERE ProfileID=9001 AND ColumnID=491", AuthUtil.encrypt(secret));
            Map<String, Object> end = runOnDemand(jdbc, configId, UDP_PORT);
            assertEquals("Discovery - OK; Database_Update - OK; Changelog - OK; ", end.get("errorDesc"));
            // Node rows show the run got past the login and through the cluster listing.
            assertEquals(3, count("az_k8s_nodes"));
        } finally {
            Files.writeString(data, original);
            clear(jdbc);
            jdbc.update("DELETE FROM cloud_config_master WHERE configId=?", configId);
        }
    }

    @Test
    void periodicRunStartsAProfileThatIsDueOrNeverSubmitted() throws Exception {
        JdbcTemplate jdbc = jdbc();
        loadProfile(jdbc);
        // The script's own config row is removed, so only the rows inserted below take part.
        jdbc.update("DELETE FROM cloud_config_master WHERE resourceProfileId=9002");
        // Schedule 9100 repeats hourly and started a minute ago.
        jdbc.update("INSERT INTO schedulardetails (SchedularInfoID, SiteID, RepeatType, RepeatEvery, StartTime) VALUES (9100, 1, 'hourly', 1, NOW() - INTERVAL 1 MINUTE)");
        // Resource profile -9 has no resource types: only the subscription and its resource groups,
        // which a run discovers once for all the profiles of a subscription
        String insert = "INSERT INTO cloud_config_master (siteId, configName, schedularInfoID, resourceProfileId, subscriptionProfileId, isEnabled, cloudType, lastSubmittedTime) VALUES (1, ?, ?, -9, 9001, 1, 1, ?)";
        java.sql.Timestamp now = java.sql.Timestamp.valueOf(java.time.LocalDateTime.now());
        // Last submitted two hours ago on an hourly schedule, so it is due. The not-due row was
        // submitted just now.
        jdbc.update(insert, "due", 9100, java.sql.Timestamp.valueOf(java.time.LocalDateTime.now().minusHours(2)));
        jdbc.update(insert, "not-due", 9100, now);
        // The only row with resource profile 9002. It has no schedule (0) and no submission time.
        jdbc.update(insert.replace("-9", "9002"), "never-submitted", 0, null);
        jdbc.update(insert, "submitted-once", 0, now);
        jdbc.update(insert, "scheduled-never-submitted", 9100, null);
        Map<String, Integer> ids = new java.util.HashMap<>();
        // Maps each config name to its id so the checks below can find their rows.
        jdbc.query("SELECT configName, configId FROM cloud_config_master WHERE resourceProfileId IN (-9, 9002)", rs -> {
            ids.put(rs.getString(1), rs.getInt(2));
        });
        try {
            // Runs the periodic pass directly instead of waiting for its schedule, and waitForEnd
            // then waits for each run it starts.
            discoveryService.periodicDiscovery();
            assertEquals(1, waitForEnd(jdbc, ids.get("due")).get("status"));
            assertEquals(1, waitForEnd(jdbc, ids.get("never-submitted")).get("status"));
            assertEquals(1, waitForEnd(jdbc, ids.get("scheduled-never-submitted")).get("status"));
            // These rows are checked after the others end, so a wrongly started run would have had
            // time to set lastCollectedTime.
            for (String name : List.of("not-due", "submitted-once")) {
                assertNull(jdbc.queryForObject("SELECT lastCollectedTime FROM cloud_config_master WHERE configId=?", Object.class, ids.get(name)), name);
            }
            // A subscription row shows that the -9 profiles, which have no resource types, still
            // discover the subscription.
            assertNotNull(jdbc.queryForObject("SELECT displayName FROM az_subscriptions WHERE subscriptionId=?", String.class, SUBSCRIPTION));
        } finally {
            jdbc.update("DELETE FROM cloud_config_master WHERE resourceProfileId IN (-9, 9002)");
            jdbc.update("DELETE FROM schedulardetails WHERE SchedularInfoID=9100");
            clear(jdbc);
        }
    }

    @Test
    void anUnsupportedSignalIsLoggedAndIgnored(CapturedOutput output) throws Exception {
        send("reboot");
        // Polls captured stdout for up to five seconds, since the log line may be written after
        // send returns.
        for (int i = 0; i < 50 && !output.getOut().contains("unsupported UDP signal: reboot"); i++) {
            Thread.sleep(100);
        }
        assertTrue(output.getOut().contains("Received an unsupported UDP signal: reboot. The signal is ignored"));
    }
}
