/*
 * Runs one discovery job card on the DiscoveryExecutor pool. It picks the cloud service for the
 * card's resource type, fetches the resource data and places the whole returned list on the AzData
 * queue as one element. Job status goes through JobStatusHandler: success for each type present in
 * the returned data, or failure for the requested type, or for every type the service supports.
 */
package com.mivivik.cloud.task;

import com.mivivik.cloud.service.AzureCloudContainerService;
import com.mivivik.cloud.service.AzureCloudDiskService;
import com.mivivik.cloud.service.AzureCloudKubernetesService;
import com.mivivik.cloud.service.AzureCloudNetIfService;
import com.mivivik.cloud.service.AzureCloudService;
import com.mivivik.cloud.service.AzureCloudSubscriptionService;
import com.mivivik.cloud.service.AzureCloudVmService;
import com.mivivik.cloud.service.CloudServiceException;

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
public class DiscoveryJobHandler {
    private static final Logger log = LoggerFactory.getLogger(DiscoveryJobHandler.class);
    /**
     * The three subscription-related keys each get their own AzureCloudSubscriptionService
     * instance, while umbrella types such as CONTAINERS and KUBERNETES map to a single service
     * whose returned list can hold several types.
     */
    private static final Map<CloudResourceData.CloudResourceType, AzureCloudService> CLOUD_SERVICE = new HashMap<CloudResourceData.CloudResourceType, AzureCloudService>() {{
        put(CloudResourceData.CloudResourceType.RESOURCE_GROUPS, new AzureCloudSubscriptionService());
        put(CloudResourceData.CloudResourceType.SUBSCRIPTIONS, new AzureCloudSubscriptionService());
        put(CloudResourceData.CloudResourceType.SUBSCRIPTIONS_AND_RESOURCE_GROUPS, new AzureCloudSubscriptionService());
        put(CloudResourceData.CloudResourceType.CONTAINERS, new AzureCloudContainerService());
        put(CloudResourceData.CloudResourceType.DISKS, new AzureCloudDiskService());
        put(CloudResourceData.CloudResourceType.NETWORK_INTERFACES, new AzureCloudNetIfService());
        put(CloudResourceData.CloudResourceType.VIRTUAL_MACHINES, new AzureCloudVmService());
        put(CloudResourceData.CloudResourceType.KUBERNETES, new AzureCloudKubernetesService());
    }};

    /**
     * Each element is the full list from one retrieveData call, not a single resource.
     */
    @Autowired
    @Qualifier("AzData")
    private BlockingQueue<List<CloudResourceData>> azqueue;
    @Autowired
    private JobStatusHandler jobStatHandler;

    @Async("DiscoveryExecutor")
    public void process(DiscoveryJobCard jobcard) {
        log.info("Processing discovery job...");

        if (jobcard == null) {
            log.error("Discovery job card is null!");
            return;
        }

        AzureCloudService service = CLOUD_SERVICE.get(jobcard.getResourceType());

        // Return if service is null
        if (service == null) {
            log.error("Unsupported resource type {}", jobcard.getResourceType());
            // Only the requested type is marked failed, because with no service there are no
            // supported types to enumerate.
            jobStatHandler.complete(jobcard.getJobInfo(), JobInfo.JobType.Discovery, jobcard.getResourceType(), false); // Update discovery job status to failed
            return;
        }

        // The status updates follow the put, so a type is reported done only once its data is
        // queued; an interrupted put skips them and falls through to the catch.
        try {
            // Retrieve data using the handler of the corresponding type
            List<CloudResourceData> data = service.retrieveData(jobcard);

            // Publish data to the Azure Data queue
            azqueue.put(data);

            // Update the discovery job
            data.forEach((x) -> jobStatHandler.complete(jobcard.getJobInfo(), JobInfo.JobType.Discovery, x.getType(), true));

        } catch (CloudServiceException | InterruptedException e) {
            // completeRemainingJobs is called with false for every type the service supports, not
            // only the requested one, because one retrieval can cover several types.
            log.error("Discovery failed for jobcard {}. {}", jobcard.toString(), e.getMessage());
            // Update all related job statuses to failed
            service.getSupportedResourceTypes().forEach((x) -> jobStatHandler.completeRemainingJobs(jobcard.getJobInfo(), x, false));
        }
    }

}
