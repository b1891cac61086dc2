/*
 * Lists Azure container groups for a discovery job through the REST API. It flattens them into two
 * result sets, one for the groups and one for the container instances they contain. retrieveData
 * checks the job card and picks the resource-group or subscription listing path. It fetches the
 * groups through AzureRestService, turns each group and each of its instances into a key-value
 * map, and wraps both lists as CloudResourceData carrying the job's info.
 * getSupportedResourceTypes reports the types that CONTAINERS expands into.
 */
package com.mivivik.cloud.service;

import com.mivivik.cloud.resource.AzContainerGroup;
import com.mivivik.cloud.resource.AzContainerInstance;
import com.mivivik.cloud.task.CloudResourceData;
import com.mivivik.cloud.task.CloudResourceData.CloudResourceType;
import com.mivivik.cloud.task.DiscoveryJobCard;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class AzureCloudContainerService implements AzureCloudService {
    
    private static final Logger log = LoggerFactory.getLogger(AzureCloudContainerService.class);
    private static final String AZ_LIST_CONTAINER_GROUP_BY_SUBSCRIPTION = "/subscriptions/{subscriptionId}/providers/Microsoft.ContainerInstance/containerGroups";
    private static final String AZ_LIST_CONTAINER_GROUP_BY_RESOURCE_GROUP = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.ContainerInstance/containerGroups";
    private static final String AZ_GET_CONTAINER_GROUP = "subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.ContainerInstance/containerGroups/{containerGroupName}"; 
    /**
     * Sent as the api-version query parameter on every listing call.
     */
    private static final String API_VER = "2021-09-01";
    
    @Override
    public List<CloudResourceData> retrieveData(DiscoveryJobCard jobcard) throws CloudServiceException {
    
        if (jobcard == null) throw new CloudServiceException("Retrieving container data: job card is null!", -1);
        
        // Only CONTAINERS jobs are accepted, even though the results are typed CONTAINER_GROUPS
        // and CONTAINER_INSTANCES.
        if (jobcard.getResourceType() != CloudResourceData.CloudResourceType.CONTAINERS)
            throw new CloudServiceException("Invalid type of resource " + jobcard.getResourceType() + " in the jobcard", -1);
        
        if (jobcard.getSubscriptionId() == null)
            throw new CloudServiceException("Subscription ID in the job card is null", -1);
        
        // A new REST client for each call, built from the job's profile id and the customer in its
        // job info.
        AzureRestService azrest = new AzureRestService(jobcard.getProfileId(), jobcard.getJobInfo().getCustomerId(), jobcard.getJobInfo().getCustomerName());
        MultiValueMap<String,String> queryParams = new LinkedMultiValueMap<>();
        queryParams.add("api-version", API_VER);
        
        String uri = null;
        List<AzContainerGroup> jsonlistGrp = null;
        List<CloudResourceData> result = new LinkedList<>();
        
        if (jobcard.getResourceName() != null) {
            // Lookup of a single named container group is not supported
            return null;
        }
        else {
            // A resource group narrows the listing to that group; without one, every container
            // group in the subscription is listed. The path variables fill the template in order:
            // subscription, then group.
            if (jobcard.getResourceGroup() != null) {
                uri = azrest.buildUriString(AZ_LIST_CONTAINER_GROUP_BY_RESOURCE_GROUP, queryParams, jobcard.getSubscriptionId(), jobcard.getResourceGroup());
                jsonlistGrp = azrest.getList(uri, AzContainerGroup.class);
            }
            else {
                uri = azrest.buildUriString(AZ_LIST_CONTAINER_GROUP_BY_SUBSCRIPTION, queryParams, jobcard.getSubscriptionId());
                jsonlistGrp = azrest.getList(uri, AzContainerGroup.class);
            }
        }
        
        List<AzContainerInstance> jsonlistInst = new LinkedList<>();
        List<Map<String,Object>> kvlistGrp = new LinkedList<>();
        List<Map<String,Object>> kvlistInst = new LinkedList<>();
        // Each group gives one map, and the instances of all groups are gathered into one flat
        // list. Two groups holding 3 and 1 containers give 2 group maps and 4 instance maps.
        jsonlistGrp.forEach((x)->{
            kvlistGrp.add(x.convertToMap());
            jsonlistInst.addAll(x.getContainerInstances());
        });
        jsonlistInst.forEach((x)->{kvlistInst.add(x.convertToMap());});
        
        // Both entries are added even when their lists are empty, so a successful result always
        // has two elements: groups first, then instances.
        result.add(new CloudResourceData(kvlistGrp, CloudResourceType.CONTAINER_GROUPS, jobcard.getJobInfo()));
        result.add(new CloudResourceData(kvlistInst, CloudResourceType.CONTAINER_INSTANCES, jobcard.getJobInfo()));
        
        return result;
    }

    @Override
    public List<CloudResourceType> getSupportedResourceTypes() {
        // Taken from CloudResourceData's expansion table for CONTAINERS rather than listed here.
        return CloudResourceData.EXPANDED_RESOURCE_TYPES.get(CloudResourceType.CONTAINERS);
    }

}
