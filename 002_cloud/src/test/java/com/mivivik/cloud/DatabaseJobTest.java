/*
 * Puts one INSERT job card for three resource types straight on the DBQueue bean, then polls the
 * database until the job loop that takes the card has written rows. The card holds an empty list
 * for disks, three virtual machine rows that repeat one name, and one resource group row. The test
 * expects the group row to be stored and no virtual machine row, so the failed batch leaves
 * nothing behind while the other type is still written. Every row uses a fixed subscription id, so
 * counting and cleanup touch only this test's rows.
 */
package com.mivivik.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mivivik.cloud.task.CloudResourceData.CloudResourceType;
import com.mivivik.cloud.task.DatabaseJobCard;
import com.mivivik.cloud.task.JobInfo;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * A database job card put on the service's database queue, where its job loop takes it.
 */
class DatabaseJobTest extends ServiceTestBase {

    static final String SUBSCRIPTION = "database-job-test";

    @Autowired
    @Qualifier("DBQueue")
    BlockingQueue<DatabaseJobCard> dbqueue;

    static Map<String, Object> row(String name) {
        return Map.of("name", name, "resourceGroup", "rg-test", "subscriptionId", SUBSCRIPTION);
    }

    int count(String table) {
        return jdbc().queryForObject("SELECT COUNT(*) FROM " + table + " WHERE subscriptionId=?", Integer.class, SUBSCRIPTION);
    }

    @Test
    void aFailedBatchIsRolledBackAndATypeWithNoRowsIsSkipped() throws Exception {
        Map<CloudResourceType, List<Map<String, Object>>> data = new HashMap<>();
        // An empty list for a listed type must not stop the types after it.
        data.put(CloudResourceType.DISKS, List.of());
        // A listing that returned vm-a twice: the batch fails at its third row
        data.put(CloudResourceType.VIRTUAL_MACHINES, List.of(row("vm-a"), row("vm-b"), row("vm-a")));
        data.put(CloudResourceType.RESOURCE_GROUPS, List.of(row("rg-test")));
        JobInfo job = new JobInfo(Map.of(JobInfo.METADATA_KEY.CUSTOMER_ID, -1), EnumSet.noneOf(CloudResourceType.class));
        try {
            dbqueue.put(new DatabaseJobCard(DatabaseJobCard.DbOperation.INSERT, List.of(CloudResourceType.DISKS,
                    CloudResourceType.VIRTUAL_MACHINES, CloudResourceType.RESOURCE_GROUPS), data, null, false, true, job));
            // Polls up to 100 times, 100 ms apart, which is about ten seconds, and stops as soon
            // as a resource group row appears. If none appears, the assertions below still run and
            // fail.
            for (int i = 0; i < 100 && count("az_resource_groups") == 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(1, count("az_resource_groups"));
            assertEquals(0, count("az_virtual_machines"));
        } finally {
            // Deletes only this subscription's rows, so a half-finished or failed run leaves
            // nothing for later tests.
            jdbc().update("DELETE FROM az_resource_groups WHERE subscriptionId=?", SUBSCRIPTION);
            jdbc().update("DELETE FROM az_virtual_machines WHERE subscriptionId=?", SUBSCRIPTION);
        }
    }
}
