/*
 * Fetches an Azure subscription's details and its resource groups over REST. The job card's
 * resource type picks which of the two are fetched. Each part becomes its own CloudResourceData
 * entry, built from one shared AzureRestService.
 */
package com.mivivik.cloud.service;

import com.mivivik.cloud.resource.AzResourceGroup;
import com.mivivik.cloud.resource.AzSubscription;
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

/**
 * Azure Cloud Subscription Service is responsible for pulling data from Azure regarding
 * the Subscription details and all attached resource groups.
 */
public class AzureCloudSubscriptionService implements AzureCloudService
{
	
	private static final Logger log = LoggerFactory.getLogger(AzureCloudSubscriptionService.class);
	
	// Azure REST API paths
	private static final String AZ_GET_SUBSCRIPTION = "/subscriptions/{subscriptionId}";
	private static final String AZ_LIST_RESOURCE_GROUPS = "/subscriptions/{subscriptionId}/resourceGroups";
	private static final String SUBSCRIPTION_API_VER = "2020-01-01";
	private static final String RESOURCE_GROUP_API_VER = "2021-04-01";

	@Override
	public List<CloudResourceData> retrieveData(DiscoveryJobCard jobcard) throws CloudServiceException
	{
		if(jobcard == null) throw new CloudServiceException("Retrieving subscription/resource group data: job card is null!", -1);
		// Only these three types are accepted. Any other type fails with code -1 before a request
		// is made.
		if(jobcard.getResourceType() != CloudResourceType.RESOURCE_GROUPS 
		   && jobcard.getResourceType() != CloudResourceType.SUBSCRIPTIONS
		   && jobcard.getResourceType() != CloudResourceType.SUBSCRIPTIONS_AND_RESOURCE_GROUPS)
			throw new CloudServiceException("Invalid type of resource "+jobcard.getResourceType()+" in the jobcard", -1);
		if(jobcard.getSubscriptionId() == null) throw new CloudServiceException("Subscription ID in the job card is null", -1);
		
		AzureRestService azrest = new AzureRestService(jobcard.getProfileId(), jobcard.getJobInfo().getCustomerId(), jobcard.getJobInfo().getCustomerName());

		List<CloudResourceData> result = new LinkedList<CloudResourceData>(); 
		// Runs for SUBSCRIPTIONS and for the combined type. For example, the combined type passes
		// both tests, giving two entries with the subscription first.
		if(jobcard.getResourceType() != CloudResourceType.RESOURCE_GROUPS)
			result.add(getSubscriptionData(jobcard, azrest));

		// Runs for RESOURCE_GROUPS and for the combined type. The job card's resource group and
		// name are not used, so all groups are listed.
		if(jobcard.getResourceType() != CloudResourceType.SUBSCRIPTIONS)
			result.add(getResourceGroupsData(jobcard, azrest));
		
		return result;
	}

	private CloudResourceData getSubscriptionData(DiscoveryJobCard jobcard, AzureRestService azrest)
	{
		MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();
		queryParams.add("api-version", SUBSCRIPTION_API_VER);
		
		String uri = azrest.buildUriString(AZ_GET_SUBSCRIPTION, queryParams, jobcard.getSubscriptionId());
		// A single object is returned, so the entry always holds exactly one map.
		AzSubscription data = azrest.getObject(uri, AzSubscription.class);
		List<Map<String, Object>> kvlist = new LinkedList<Map<String, Object>>();
		kvlist.add(data.convertToMap());
		return new CloudResourceData(kvlist, CloudResourceType.SUBSCRIPTIONS, jobcard.getJobInfo());
	}
	
	private CloudResourceData getResourceGroupsData(DiscoveryJobCard jobcard, AzureRestService azrest)
	{
		MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();
		queryParams.add("api-version", RESOURCE_GROUP_API_VER);
		
		String uri = azrest.buildUriString(AZ_LIST_RESOURCE_GROUPS, queryParams, jobcard.getSubscriptionId());
		// Each resource group becomes one map. An empty group list still produces a
		// RESOURCE_GROUPS entry with no rows.
		List<AzResourceGroup> list = azrest.getList(uri, AzResourceGroup.class);
		List<Map<String, Object>> kvlist = new LinkedList<Map<String, Object>>();
		list.forEach(x -> kvlist.add(x.convertToMap()));
		return new CloudResourceData(kvlist, CloudResourceType.RESOURCE_GROUPS, jobcard.getJobInfo());
	}

	@Override
	public List<CloudResourceType> getSupportedResourceTypes()
	{
		// Lists the two individual types only.
		return Arrays.asList(CloudResourceType.SUBSCRIPTIONS, CloudResourceType.RESOURCE_GROUPS);
	}
}
