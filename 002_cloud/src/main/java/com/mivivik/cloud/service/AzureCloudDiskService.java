/*
 * Lists Azure managed disks for a discovery job through the REST API, either within one resource
 * group or across the whole subscription. retrieveData checks the job card and builds the listing
 * URI with the api-version parameter. It then fetches the disks through AzureRestService, turns
 * each one into a key-value map and returns them as a single CloudResourceData entry of type
 * DISKS. A job that names one disk gets null back.
 */
package com.mivivik.cloud.service;

import com.mivivik.cloud.resource.AzDisk;
import com.mivivik.cloud.task.CloudResourceData;
import com.mivivik.cloud.task.CloudResourceData.CloudResourceType;
import com.mivivik.cloud.task.DiscoveryJobCard;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class AzureCloudDiskService implements AzureCloudService {
    
    private static final Logger log = LoggerFactory.getLogger(AzureCloudDiskService.class);
    private static final String AZ_LIST_DISKS_BY_SUBSCRIPTION = "/subscriptions/{subscriptionId}/providers/Microsoft.Compute/disks";
    private static final String AZ_LIST_DISKS_BY_RESOURCE_GROUP = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.Compute/disks";
    private static final String AZ_GET_DISK = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.Compute/disks/{diskName}"; 
    /**
     * Sent as the api-version query parameter on every listing call.
     */
    private static final String API_VER = "2020-12-01";
    
    @Override
    public List<CloudResourceData> retrieveData(DiscoveryJobCard jobcard) throws CloudServiceException {
        
        if (jobcard == null) throw new CloudServiceException("Retrieving disk data: job card is null!", -1);
        
        // Unlike the container service, the job type and the result type are the same, DISKS.
        if (jobcard.getResourceType() != CloudResourceData.CloudResourceType.DISKS) 
            throw new CloudServiceException("Invalid type of resource " + jobcard.getResourceType() + " in the jobcard", -1);
        
        if (jobcard.getSubscriptionId() == null)
            throw new CloudServiceException("Subscription ID in the job card is null", -1);
        
        // A new REST client for each call, built from the job's profile id and the customer in its
        // job info.
        AzureRestService azrest = new AzureRestService(jobcard.getProfileId(), jobcard.getJobInfo().getCustomerId(), jobcard.getJobInfo().getCustomerName());
        MultiValueMap<String,String> queryParams = new LinkedMultiValueMap<>();
        queryParams.add("api-version", API_VER);
        
        String uri = null;
        List<AzDisk> jsonlist = null;
        List<CloudResourceData> result = new LinkedList<>();
        
        if (jobcard.getResourceName() != null) {
            // Lookup of a single named disk is not supported
            return null;
        }
        else {
            // A resource group narrows the listing to that group; without one, every disk in the
            // subscription is listed. The path variables fill the template in order: subscription,
            // then group.
            if (jobcard.getResourceGroup() != null) {
                uri = azrest.buildUriString(AZ_LIST_DISKS_BY_RESOURCE_GROUP, queryParams, jobcard.getSubscriptionId(), jobcard.getResourceGroup());
                jsonlist = azrest.getList(uri, AzDisk.class);
            }
            else {
                uri = azrest.buildUriString(AZ_LIST_DISKS_BY_SUBSCRIPTION, queryParams, jobcard.getSubscriptionId());
                jsonlist = azrest.getList(uri, AzDisk.class);
            }
        }
        
        List<Map<String,Object>> kvlist = new LinkedList<>();
        // One map per disk, in the order the listing returned them; an empty listing still gives
        // one DISKS entry with an empty list.
        jsonlist.forEach((x)->{kvlist.add(x.convertToMap());});
        result.add(new CloudResourceData(kvlist, CloudResourceData.CloudResourceType.DISKS, jobcard.getJobInfo()));
        
        return result;
    }

    @Override
    public List<CloudResourceType> getSupportedResourceTypes() {
        // Matches the single DISKS entry that retrieveData returns.
        return Arrays.asList(CloudResourceType.DISKS);
    }

}
