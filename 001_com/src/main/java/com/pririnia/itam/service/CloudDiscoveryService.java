/*
 * Declares the lookups behind the cloud-discovery grids: subscription and resource-type summaries,
 * virtual machines, network interface and disk details, container groups and instances, Kubernetes
 * clusters, and their services, storage, node pools, nodes and pods. Each takes a string filter
 * map and an int type and returns an untyped map; the implementation shown fills it with rows and
 * total.
 */
package com.pririnia.itam.service;

import java.util.Map;

public interface CloudDiscoveryService
{
	public Map getCloudGridData(Map<String, String> filterDetailsMap,	int type);

	public Map getCloudGridDataResourceGroup(	Map<String, String> filterDetailsMap, int type);

	public Map getCloudGridVirtualMachinelistview(Map<String, String> filterDetailsMap,	int type);

	public Map getAzureSummaryGrid(	Map<String, String> filterDetailsMap, int type);
	public Map getCloudGridContainersListView(	Map<String, String> filterDetailsMap, int type);
	public Map getAzureContainerGroupGrid(Map<String, String> filterDetailsMap,	int type);
	public Map getCloudDiscoveryKubernetesCluster(Map<String, String> filterDetailsMap,	int type);
	public Map getCloudGridServices(Map<String, String> filterDetailsMap,	int type);
	public Map getCloudGridStorage(Map<String, String> filterDetailsMap,	int type);
	public Map getCloudGridNodePools(Map<String, String> filterDetailsMap,	int type);
	public Map getCloudGridNodes(Map<String, String> filterDetailsMap,	int type);
	public Map getCloudGridPods(Map<String, String> filterDetailsMap,	int type);
	
}
