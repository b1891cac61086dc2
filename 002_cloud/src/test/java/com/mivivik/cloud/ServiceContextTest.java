/*
 * Checks parts of the running service against the test database. A UDP "ondemand" datagram should
 * clear a profile's OnDemandRequired flag. JobStatusHandler should write a profile's status and
 * summary only once its last subjob ends. A second service context, started and then closed,
 * should add and then remove four job loop threads. Each test deletes the config row it inserts.
 */
package com.mivivik.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mivivik.cloud.config.StaticAppContextAccessor;
import com.mivivik.cloud.task.CloudResourceData.CloudResourceType;
import com.mivivik.cloud.task.JobInfo;
import com.mivivik.cloud.task.JobInfo.JobType;
import com.mivivik.cloud.task.JobStatusHandler;

import java.util.EnumSet;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The service's own Spring context, started against the database the environment script made.
 */
class ServiceContextTest extends ServiceTestBase {

    int insertProfile(String name, int onDemand) {
        // Resource and subscription profile -5, with schedule 0.
        jdbc().update("INSERT INTO cloud_config_master (siteId, configName, schedularInfoID, resourceProfileId, subscriptionProfileId, isEnabled, OnDemandRequired, lastSubmittedTime) VALUES (1, ?, 0, -5, -5, 1, ?, NOW())", name, onDemand);
        // Reads the id back as the highest configId with this name, which is the row just
        // inserted.
        return jdbc().queryForObject("SELECT MAX(configId) FROM cloud_config_master WHERE configName=?", Integer.class, name);
    }

    @Test
    void onDemandDatagramReachesDiscoveryService() throws Exception {
        int configId = insertProfile("udp-test", 1);
        try {
            send("ondemand");
            // Polls up to 50 times, 100 ms apart, until the service clears the flag. A flag still
            // at 1 after five seconds fails the assertion.
            int flag = 1;
            for (int i = 0; i < 50 && flag == 1; i++) {
                Thread.sleep(100);
                flag = jdbc().queryForObject("SELECT OnDemandRequired FROM cloud_config_master WHERE configId=?", Integer.class, configId);
            }
            assertEquals(0, flag);
        } finally {
            jdbc().update("DELETE FROM cloud_config_master WHERE configId=?", configId);
        }
    }

    @Autowired
    JobStatusHandler jobStatusHandler;

    @Test
    void statusAndSummaryAreWrittenOnceTheLastSubjobEnds() {
        int configId = insertProfile("status-test", 0);
        try {
            // A null lastCollectedTime lets the check below tell that no final write has happened
            // yet.
            jdbc().update("UPDATE cloud_config_master SET lastCollectedTime=NULL, status=0 WHERE configId=?", configId);
            // With DISKS as the only type, the three job types make up every subjob, so the third
            // complete call is the last.
            JobInfo job = new JobInfo(Map.of(JobInfo.METADATA_KEY.JOB_CONFIG_ID, configId, JobInfo.METADATA_KEY.CUSTOMER_ID, -1),
                    EnumSet.of(CloudResourceType.DISKS));
            jobStatusHandler.complete(job, JobType.Discovery, CloudResourceType.DISKS, true);
            // One failed subjob turns the final status into -1, even though the other two succeed.
            jobStatusHandler.complete(job, JobType.Database_Update, CloudResourceType.DISKS, false);
            assertNull(jdbc().queryForObject("SELECT lastCollectedTime FROM cloud_config_master WHERE configId=?", Object.class, configId));
            jobStatusHandler.complete(job, JobType.Changelog, CloudResourceType.DISKS, true);
            Map<String, Object> row = jdbc().queryForMap("SELECT status, errorDesc, lastCollectedTime FROM cloud_config_master WHERE configId=?", configId);
            assertEquals(-1, row.get("status"));
            assertEquals("Discovery - OK; Database_Update - FAILED; Changelog - OK; ", row.get("errorDesc"));
        } finally {
            jdbc().update("DELETE FROM cloud_config_master WHERE configId=?", configId);
        }
    }

    @Autowired
    ApplicationContext context;

    static long jobLoops() {
        // Counts live threads whose names start with Scheduler-, which is how the job loops are
        // named.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Scheduler-")).count();
    }

    @Test
    void stoppingTheServiceEndsItsFourJobLoops() throws Exception {
        // Loops already running in this class's own context are counted first, so only the new
        // service's loops are compared.
        long running = jobLoops();
        ConfigurableApplicationContext service;
        // The second service gets its own UDP port so its listener does not clash with the running
        // context. The property is restored right after startup, even if startup fails.
        System.setProperty("udp.server.port", Integer.toString(UDP_PORT + 3));
        try {
            service = SpringApplication.run(MainFramework.class);
        } finally {
            System.setProperty("udp.server.port", Integer.toString(UDP_PORT));
        }
        // Waits up to five seconds for the four new loops to start.
        for (int i = 0; i < 50 && jobLoops() < running + 4; i++) {
            Thread.sleep(100);
        }
        assertEquals(running + 4, jobLoops());
        // Closing the context must stop its job loops, which the polling below checks.
        service.close();
        // The beans of this test's service again for the classes that are not beans
        new StaticAppContextAccessor().setApplicationContext(context);
        // Waits up to five seconds for the count to fall back to the number running before.
        for (int i = 0; i < 50 && jobLoops() > running; i++) {
            Thread.sleep(100);
        }
        assertEquals(running, jobLoops());
    }
}
