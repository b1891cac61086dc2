package com.mivivik.cloud.service;

import com.mivivik.cloud.task.CloudResourceData;
import com.mivivik.cloud.task.CloudResourceData.CloudResourceType;
import com.mivivik.cloud.task.DiscoveryJobCard;

import java.util.List;

/**
 * Azure Cloud Service is an interface that provides an App with all the data related to specific
 * resource.
 */
public interface AzureCloudService
{

	/**
	 * Returns the data blocks for the job card's resource type. Implementations throw when the
	 * card is invalid.
	 */
	public List<CloudResourceData> retrieveData(DiscoveryJobCard jobcard) throws CloudServiceException;
	
	public List<CloudResourceType> getSupportedResourceTypes();
	
}
