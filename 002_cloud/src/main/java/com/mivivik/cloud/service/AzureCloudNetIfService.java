/*
 * Lists Azure network interfaces for a subscription, or for one resource group, over REST. It then
 * fills in each IP configuration's public address. The public IP list is always fetched for the
 * whole subscription and matched to configurations by resource id. All interfaces are returned as
 * one NETWORK_INTERFACES entry.
 */
package com.mivivik.cloud.service;

import com.mivivik.cloud.resource.AzNetIf;
import com.mivivik.cloud.resource.AzNetIfIpConf;
import com.mivivik.cloud.resource.AzPublicIpAddress;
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
 * Azure Cloud network interface service is responsible for pulling data from
 * Azure regarding IP addresses for all network interfaces in a subscription,
 * and for a specific resource group when that is provided
 */
public class AzureCloudNetIfService implements AzureCloudService
{
	private static final Logger log = LoggerFactory.getLogger(AzureCloudNetIfService.class);
	
	// Azure REST API paths
	private static final String AZ_LIST_NETIFS_BY_SUBSCRIPTION = "/subscriptions/{subscriptionId}/providers/Microsoft.Network/networkInterfaces";
	private static final String AZ_LIST_NETIFS_BY_RESOURCE_GROUP = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.Network/networkInterfaces"; 
	private static final String AZ_GET_NETIFS = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.Network/networkInterfaces/{vmName}";
	private static final String NETIFS_API_VER = "2021-05-01";
	private static final String AZ_LIST_PUBLIC_IPS_BY_SUBSCRIPTION = "/subscriptions/{subscriptionId}/providers/Microsoft.Network/publicIPAddresses";

	private static final String PUBLIC_IPS_API_VER = "2021-05-01";
	
	@Override
	public List<CloudResourceData> retrieveData(DiscoveryJobCard jobcard) throws CloudServiceException
	{
		// Checks run in this order, and each failure is reported with code -1.
		if(jobcard == null) throw new CloudServiceException("Retrieving network interface data: job card is null!", -1);
		if(jobcard.getResourceType() != CloudResourceType.NETWORK_INTERFACES) throw new CloudServiceException("Invalid type of resource "+jobcard.getResourceType()+" in the jobcard", -1);
		if(jobcard.getSubscriptionId() == null) throw new CloudServiceException("Subscription ID in the job card is null", -1);
		
		AzureRestService azrest = new AzureRestService(jobcard.getProfileId(), jobcard.getJobInfo().getCustomerId(), jobcard.getJobInfo().getCustomerName());

		MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();
		queryParams.add("api-version", NETIFS_API_VER);
		
		String uri = null;
		List<AzNetIf> jsonlist = null;
		List<CloudResourceData> result = new LinkedList<CloudResourceData>();
		// a single named network interface is not supported
		if(jobcard.getResourceName() != null) {
			// Returns null instead of a list when a resource name is set; callers must handle
			// null.
			return null;
		}
		else if(jobcard.getResourceGroup() != null) {
			// The resource group, when present, limits the interface listing but not the public IP
			// listing below.
			uri = azrest.buildUriString(AZ_LIST_NETIFS_BY_RESOURCE_GROUP, queryParams, jobcard.getSubscriptionId(), jobcard.getResourceGroup());
			jsonlist = azrest.getList(uri, AzNetIf.class);
		}
		else {
			uri = azrest.buildUriString(AZ_LIST_NETIFS_BY_SUBSCRIPTION, queryParams, jobcard.getSubscriptionId());
			jsonlist = azrest.getList(uri, AzNetIf.class);
		}

		// Fetched once, before the matching loop, so each configuration is matched against this
		// one list.
		List<AzPublicIpAddress> pubips = getPublicIpAddresses(azrest, jobcard.getSubscriptionId());
		for(AzNetIf netif : jsonlist) {
			List<AzNetIfIpConf> ipconfs = netif.getProperties().getIpConfigurations();
			for(AzNetIfIpConf ipconf : ipconfs) {
				// configurations without a public IP have nothing to match
				if(ipconf.getProperties().getPublicIPAddress() == null) continue;
				// Matches the configuration's referenced id against each public IP's id with
				// exact, case-sensitive string equality. For example, a reference id equal to a
				// listed address's id copies that address's ipAddress into the configuration.
				AzPublicIpAddress ip = pubips.stream().filter(obj -> ((String)ipconf.getProperties().getPublicIPAddress().get("id")).equals(obj.getId())).findAny().orElse(null);
				// When nothing matches, the configuration keeps no public IP value and no error is
				// raised.
				if(ip != null) ipconf.getProperties().setPublicIp(ip.getProperties().getIpAddress());
			}
		}

		List<Map<String, Object>> kvlist = new LinkedList<Map<String, Object>>();
		// Conversion happens after enrichment, so the maps include the copied public addresses.
		jsonlist.forEach(x -> kvlist.add(x.convertToMap()));
		result.add(new CloudResourceData(kvlist, CloudResourceType.NETWORK_INTERFACES, jobcard.getJobInfo()));

		return result;
	}

	/**
	 * Takes only the subscription id, so the list covers every public IP in that subscription.
	 */
	private List<AzPublicIpAddress> getPublicIpAddresses(AzureRestService azrest, String subid)
	{
		MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();
		queryParams.add("api-version", PUBLIC_IPS_API_VER);

		String uri = azrest.buildUriString(AZ_LIST_PUBLIC_IPS_BY_SUBSCRIPTION, queryParams, subid);
		return azrest.getList(uri, AzPublicIpAddress.class);
	}
	
	@Override
	public List<CloudResourceType> getSupportedResourceTypes()
	{
		return Arrays.asList(CloudResourceType.NETWORK_INTERFACES);
	}
	
}
