/*
 * Turns one list of discovered resource data into a single COMPARE_AND_UPDATE database job card
 * and blocks until the DB queue accepts it. It runs on the DispatcherExecutor pool and rejects
 * null or empty lists with a log line.
 */
package com.mivivik.cloud.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class Dispatcher {
    private static final Logger log = LoggerFactory.getLogger(Dispatcher.class);

    @Autowired
    @Qualifier("DBQueue")
    private BlockingQueue<DatabaseJobCard> dbqueue;

    /* Retrieve Azure resource data and generate a database job card for update purposes */

    @Async("DispatcherExecutor")
    public void process(List<CloudResourceData> azdata) throws InterruptedException {
        log.info("Processing dispatching jobs...");

        if (azdata == null) {
            log.error("Azure resource data is null!");
            return;
        }

        if (azdata.isEmpty()) {
            log.error("Azure resource data is empty!");
            return;
        }

        // Types keep the input order, which becomes the order DatabaseJobHandler processes them
        // in. If a type appears twice, e.g. DISKS, DISKS, the list holds it twice while the map
        // keeps only the later data, so that data is applied twice.
        List<CloudResourceData.CloudResourceType> resourceTypes = new ArrayList<>();
        Map<CloudResourceData.CloudResourceType, List<Map<String, Object>>> data = new HashMap<>();
        // Ends up holding the last element's job info.
        JobInfo jobinfo = null;

        for (CloudResourceData d : azdata) {
            resourceTypes.add(d.getType());
            data.put(d.getType(), d.getData());

            // All jobinfo from the same data should be identical
            jobinfo = d.getJobInfo();
        }

        // Queue a single compare-and-update job for all resource types
        dbqueue.put(new DatabaseJobCard(DatabaseJobCard.DbOperation.COMPARE_AND_UPDATE, resourceTypes, data,null, false, true, jobinfo));
    }
}
