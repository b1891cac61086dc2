package com.pririnia.itam.service;

import java.util.Map;

/**
 * Each method returns a map with "rows", holding the grid entries, and "total". A type of 1 asks
 * for paged data; any other value asks for all rows.
 */
public abstract interface CloudDiscoveryService
{
	public abstract Map getCloudGridData(Map<String, String> filterDetailsMap,	int type);

	public abstract Map getCloudGridDataResourceGroup(	Map<String, String> filterDetailsMap, int type);

	public abstract Map getCloudGridVirtualMachinelistview(Map<String, String> filterDetailsMap,	int type);

	public abstract Map getAzureSummaryGrid(	Map<String, String> filterDetailsMap, int type);
	public abstract Map getCloudGridContainesrsListView(	Map<String, String> filterDetailsMap, int type);
	public abstract Map getAzureContainerGroupGrid(Map<String, String> filterDetailsMap,	int type);
	public abstract Map getCloudDiscoveryKubernetesCluster(Map<String, String> filterDetailsMap,	int type);
	public abstract Map getCloudGridServices(Map<String, String> filterDetailsMap,	int type);
	public abstract Map getCloudGridStorage(Map<String, String> filterDetailsMap,	int type);
	public abstract Map getCloudGridNodePools(Map<String, String> filterDetailsMap,	int type);
	public abstract Map getCloudGridNodes(Map<String, String> filterDetailsMap,	int type);
	public abstract Map getCloudGridpods(Map<String, String> filterDetailsMap,	int type);
	
}
