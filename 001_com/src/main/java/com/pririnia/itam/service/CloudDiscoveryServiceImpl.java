/*
 * Serves the cloud-discovery grids by building one native SQL string per view over the az_*
 * inventory tables, binding named parameters taken from the caller's filter map, and running it
 * through the injected patch-details helper. Each public method follows the same path: derive a
 * returnAllData flag from type, fill a parameter map, fetch rows as maps, convert each row into a
 * view-specific DTO with Jackson, and wrap the list as rows plus total. The views form a
 * drill-down from subscriptions to resource types within a subscription, then to per-resource
 * lists keyed by subscriptionId, name, networkId or diskId. Methods keep no state between calls.
 */
package com.pririnia.itam.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pririnia.itam.dao.NodeOperationsDAO;
import com.pririnia.itam.dto.CloudDataGridDTO;
import com.pririnia.itam.dto.ContainerGroupDTO;
import com.pririnia.itam.dto.ContainerGroups;
import com.pririnia.itam.dto.Disk;
import com.pririnia.itam.dto.KubernetesCluster;
import com.pririnia.itam.dto.NetworkInterface;
import com.pririnia.itam.dto.NodeDTO;
import com.pririnia.itam.dto.NodePoolsDTO;
import com.pririnia.itam.dto.PodsDTO;
import com.pririnia.itam.dto.ResourceGroupDTO;
import com.pririnia.itam.dto.ServicesDTO;
import com.pririnia.itam.dto.StorgeDTO;
import com.pririnia.itam.dto.VirtualMachineDTO;
import com.mivivik.itam.dao.IPatchDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CloudDiscoveryServiceImpl
		implements CloudDiscoveryService {
	private static final Log logger = LogFactory.getLog("teckno.log");
	private static final String CLASS_NAME = CloudDiscoveryServiceImpl.class.getName();
	@Autowired
	private NodeOperationsDAO nodeoperationsDao;
	/**
	 * Runs every query in this class; it is given the SQL, the named-parameter map, the
	 * returnAllData flag and the untouched filter map, and returns the result rows as maps that
	 * are then turned into DTOs.
	 */
	@Autowired
	private IPatchDetails iPatchDetails;

	@Transactional(readOnly = true)
	public Map getCloudGridData(Map<String, String> filterDetailsMap, int type) {
		// any type other than 1 requests the full, unpaged data (export)
		boolean returnAllData = type != 1;
		StringBuilder query = new StringBuilder();
		// The union all stacks one subscriptionid per VM, container group and Kubernetes cluster,
		// and the group by tallies them; a subscription with 2 VMs, 1 container group and no
		// clusters gives subscriptionCount 3. The inner join drops ids with no az_subscriptions
		// row, and a subscription with no resources produces no row at all.
		query.append(
				"select al.subscriptionid as subscriptionid, count(*) as subscriptionCount,az.displayname as name from  (select subscriptionid from az_virtual_machines ")
				.append(" union all select subscriptionid from az_container_groups ")
				.append(" union all select subscriptionid from az_kubernetes_clusters)al "
						+ "inner join az_subscriptions  az on az.subscriptionid=al.subscriptionid ")
				.append(" group by subscriptionid ");
		List cloudList = new ArrayList();
		// The query has no placeholders, so the parameter map stays empty.
		Map<String,Object> queryParamMap=new HashMap<>();
		List<Map<String, Object>> cloudData = iPatchDetails.getPatchDetails(query.toString(),queryParamMap, returnAllData, filterDetailsMap);
		ObjectMapper mapper = new ObjectMapper();
		// convertValue maps each row's column aliases onto DTO properties; under Jackson's default
		// settings an alias with no matching property makes it throw, unless the DTO is set to
		// ignore unknown properties.
		cloudData.forEach(cloudMap -> cloudList.add(mapper.convertValue(cloudMap, CloudDataGridDTO.class)));
		Map result = new HashMap();
		result.put("rows", cloudList);
		// total is the size of the list the helper returned, not the result of a separate count
		// query.
		result.put("total", cloudData.size());
		return result;
		
	}
	
	/**
	 * Breaks one subscription's resources down by type, one row per type that has at least one
	 * resource.
	 */
	@Transactional(readOnly = true)
	public Map getCloudGridDataResourceGroup(Map<String, String> filterDetailsMap, int type) {
		boolean returnAllData = type != 1;
		StringBuilder query = new StringBuilder();
		// Each union branch tags its rows with a literal type label before grouping; with 2 VMs
		// and 1 cluster in the subscription the result is two rows, Virtual Machines with 2 and
		// Kubernetes Cluster with 1, and Container Groups is absent rather than zero.
		query.append(
				"select ResourceType as resourceType,count(*) as resourceGroupCount,al.subscriptionid as subscriptionid,az.displayname as name from (select 'Virtual Machines' as ResourceType,subscriptionid from az_virtual_machines ")
				.append(" union all select 'Container Groups' as ResourceType,subscriptionid from az_container_groups ")
				.append(" union all select 'Kubernetes Cluster' as ResourceType,subscriptionid from az_kubernetes_clusters)al inner join "
						+ "az_subscriptions  az on az.subscriptionid=al.subscriptionid  where al.subscriptionId=:subscriptionid group by ResourceType,subscriptionid ");
		List cloudList = new ArrayList();
		Map<String,Object> queryParamMap=new HashMap<>();
		// The placeholder is spelled subscriptionid in lower case, so the parameter key must match
		// that, while the value is read from the filter key subscriptionId.
		queryParamMap.put("subscriptionid", filterDetailsMap.get("subscriptionId"));
		List<Map<String, Object>> cloudData = iPatchDetails.getPatchDetails(query.toString(),queryParamMap, returnAllData, filterDetailsMap);
		ObjectMapper mapper = new ObjectMapper();
		cloudData.forEach(cloudMap -> cloudList.add(mapper.convertValue(cloudMap, ResourceGroupDTO.class)));
		Map result = new HashMap();
		result.put("rows", cloudList);
		result.put("total", cloudData.size());
		return result;
		
	}
	
	/**
	 * Lists the virtual machines of one subscription, joined to az_subscriptions for its display
	 * name.
	 */
	@Transactional(readOnly = true)
	public Map getCloudGridVirtualMachinelistview(Map<String, String> filterDetailsMap, int type) {
		boolean returnAllData = type != 1;
		StringBuilder query = new StringBuilder();
		// A zero date in last_updated becomes an empty string; any other value is converted from
		// the server's global time zone to the :time zone and formatted as year-month-day
		// hour:minute:second, so 14:00 server time becomes 19:30 for a +05:30 target when the
		// server runs on UTC.
		query.append(
				"select azvm.name as virtualMachine,azvm.resourceGroup as resourceGroup,azvm.subscriptionId as subscriptionId,"
				+ "az.displayName as subscriptionName,azvm.vmSize as vmSize,azvm.osType as ostype,azvm.location as location,azvm.provisioningState as state,"
				    + "if(azvm.last_updated='0000-00-00 00:00:00' or azvm.last_updated='0000-00-00 00:00:00','',date_format(convert_tz(azvm.last_updated,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s'))  "
				    + "as lastupdatedtime, ")
				.append(" azvm.networkIfId as networkInterfaceId,azvm.diskId as diskId from az_virtual_machines azvm "
						+ " inner join az_subscriptions  az on az.subscriptionid=azvm.subscriptionid  ")
				.append(" where azvm.subscriptionId =:subscriptionId");
		List cloudList = new ArrayList();
		Map<String,Object> queryParamMap=new HashMap<>();
		// The filter's timezone value is passed straight to CONVERT_TZ as the target zone, so it
		// must be a form MySQL accepts, such as an offset like +05:30; if MySQL cannot resolve it,
		// CONVERT_TZ yields NULL and the formatted column comes back NULL.
		queryParamMap.put("time", filterDetailsMap.get("timezone"));
		queryParamMap.put("subscriptionId", filterDetailsMap.get("subscriptionId"));
		List<Map<String, Object>> cloudData = iPatchDetails.getPatchDetails(query.toString(),queryParamMap, returnAllData, filterDetailsMap);
		ObjectMapper mapper = new ObjectMapper();
		cloudData.forEach(cloudMap -> cloudList.add(mapper.convertValue(cloudMap, VirtualMachineDTO.class)));
		Map result = new HashMap();
		result.put("rows", cloudList);
		result.put("total", cloudData.size());
		return result;
		
	}
	
	/**
	 * Returns the detail row for either one network interface or one disk, chosen by the selected
	 * tab, both restricted to the given subscription.
	 */
	@Transactional(readOnly = true)
	public Map getAzureSummaryGrid(Map<String, String> filterDetailsMap, int type) {
		boolean returnAllData = type != 1;
		StringBuilder query = new StringBuilder();
		List cloudList = new ArrayList();
		List<Map<String, Object>> cloudData =null;
		Map<String,Object> queryParamMap=new HashMap<>();
		// tabSelected must be present in the filter map; only Network Interface, compared
		// case-insensitively, takes this branch and every other value runs the disk query.
		if(filterDetailsMap.get("tabSelected").equalsIgnoreCase("Network Interface")) {
		query.append(" select resourceGroup as resourceGroup,subscriptionId as subscriptionId,name as name,location as location, ")
		.append(" privateIp as privateIp,publicIp as publicIp,macAddress as macAddress,dnsServers as dnsServers,  ")
		.append(" if(last_updated='0000-00-00 00:00:00' or last_updated='0000-00-00 00:00:00','',date_format(convert_tz(last_updated,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s'))  as lastupdatedtime,tags as tags ")
		.append("  from az_network_interfaces where id =:id and subscriptionId = :subscriptionId ");
		queryParamMap.put("time", filterDetailsMap.get("timezone"));
		// The interface is looked up by the filter's networkId, so an absent key binds null and
		// matches nothing.
		queryParamMap.put("id", filterDetailsMap.get("networkId"));
		queryParamMap.put("subscriptionId", filterDetailsMap.get("subscriptionId"));
		cloudData = iPatchDetails.getPatchDetails(query.toString(),queryParamMap, returnAllData, filterDetailsMap);
		ObjectMapper mapper = new ObjectMapper();
		cloudData.forEach(cloudMap -> cloudList.add(mapper.convertValue(cloudMap, NetworkInterface.class)));
		query.setLength(0);
		filterDetailsMap.clear();
		}
		else {
			// The disk branch formats two timestamps, timeCreated and last_updated, with the same
			// zero-date and time-zone rule as the virtual-machine list.
			query.append(" select name as name,resourceGroup as resourceGroup,subscriptionId as subscriptionId,location as location,diskSizeGB as diskSizeGB, ")
			.append(" if(timeCreated='0000-00-00 00:00:00' or timeCreated='0000-00-00 00:00:00','',date_format(convert_tz(timeCreated,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s'))  as timeCreated,diskState as diskState, ")
			.append(" if(last_updated='0000-00-00 00:00:00' or last_updated='0000-00-00 00:00:00','',date_format(convert_tz(last_updated,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s'))  as lastUpdatedTime,tags as tags ")
			.append("  from az_disks where id =:id and subscriptionId = :subscriptionId ");
			queryParamMap.put("time", filterDetailsMap.get("timezone"));
			// Here the id comes from the filter's diskId rather than networkId.
			queryParamMap.put("id", filterDetailsMap.get("diskId"));
			queryParamMap.put("subscriptionId", filterDetailsMap.get("subscriptionId"));
			cloudData = iPatchDetails.getPatchDetails(query.toString(),queryParamMap, returnAllData, filterDetailsMap);
			ObjectMapper mapper = new ObjectMapper();
			cloudData.forEach(cloudMap -> cloudList.add(mapper.convertValue(cloudMap, Disk.class)));
		}
		Map result = new HashMap();
		result.put("rows", cloudList);
		// Both branches assign cloudData before this point, so total reflects whichever query ran.
		result.put("total", cloudData.size());
		return result;
		
	}
	
	/**
	 * Lists the container groups of one subscription with the subscription's display name from the
	 * join.
	 */
	@Transactional(readOnly = true)
	public Map getCloudGridContainersListView(Map<String, String> filterDetailsMap, int type) {
		boolean returnAllData = type != 1;
		StringBuilder query = new StringBuilder();
		query.append(" select azc.name as name,azc.resourceGroup as resourceGroup,azc.subscriptionId as "
				+ " subscriptionId,az.displayName as subscriptionName,osType as ostype from az_container_groups azc "
				+ "inner join az_subscriptions  az on az.subscriptionid=azc.subscriptionid ")
				.append("  where azc.subscriptionId =:subscriptionId");
		List cloudList = new ArrayList();
		Map<String,Object> queryParamMap=new HashMap<>();
		queryParamMap.put("subscriptionId", filterDetailsMap.get("subscriptionId"));
		List<Map<String, Object>> cloudData = iPatchDetails.getPatchDetails(query.toString(),queryParamMap, returnAllData, filterDetailsMap);
		ObjectMapper mapper = new ObjectMapper();
		cloudData.forEach(cloudMap -> cloudList.add(mapper.convertValue(cloudMap, ContainerGroups.class)));
		Map result = new HashMap();
		result.put("rows", cloudList);
		result.put("total", cloudData.size());
		return result;
		
	}
	
	/**
	 * Lists the container instances that belong to one container group.
	 */
	@Transactional(readOnly = true)
	public Map getAzureContainerGroupGrid(Map<String, String> filterDetailsMap, int type) {
		boolean returnAllData = type != 1;
		StringBuilder query = new StringBuilder();
		query
		.append(" select name as name,containerGroup as containerGroup,resourceGroup as resourceGroup,subscriptionId as subscriptionId,image as image,cpus as cpus,memoryGB as memoryGB,ports as ports from az_container_instances ")
		.append("  where containerGroup =:name");
		List cloudList = new ArrayList();
		Map<String,Object> queryParamMap=new HashMap<>();
		// The filter's name value is matched against the containerGroup column, not against the
		// instance name.
		queryParamMap.put("name", filterDetailsMap.get("name"));
		List<Map<String, Object>> cloudData = iPatchDetails.getPatchDetails(query.toString(),queryParamMap, returnAllData, filterDetailsMap);
		ObjectMapper mapper = new ObjectMapper();
		cloudData.forEach(cloudMap -> cloudList.add(mapper.convertValue(cloudMap, ContainerGroupDTO.class)));
		Map result = new HashMap();
		result.put("rows", cloudList);
		result.put("total", cloudData.size());
		return result;

	}
	
	/**
	 * Lists the Kubernetes clusters of one subscription; the cluster name is returned under the
	 * alias hostName.
	 */
	@Transactional
	public Map getCloudDiscoveryKubernetesCluster(Map<String, String> filterDetailsMap, int type) {
		boolean returnAllData = type != 1;
		StringBuilder query = new StringBuilder();
		query.append(
				"select azk.name as hostName,azk.resourceGroup as resourceGroup,azk.subscriptionId as "
				+ "subscriptionId,az.displayName as subscriptionName,azk.k8sVersion as k8sVersion,"
				+ "azk.nodePools as nodePools from az_kubernetes_clusters azk inner join az_subscriptions  "
				+ "az on az.subscriptionid=azk.subscriptionid ")
				.append("  where azk.subscriptionId =:subscriptionId");
		List cloudList = new ArrayList();
		Map<String,Object> queryParamMap=new HashMap<>();
		queryParamMap.put("subscriptionId", filterDetailsMap.get("subscriptionId"));
		List<Map<String, Object>> cloudData = iPatchDetails.getPatchDetails(query.toString(),queryParamMap, returnAllData, filterDetailsMap);
		ObjectMapper mapper = new ObjectMapper();
		cloudData.forEach(cloudMap -> cloudList.add(mapper.convertValue(cloudMap, KubernetesCluster.class)));
		Map result = new HashMap();
		result.put("rows", cloudList);
		result.put("total", cloudData.size());
		return result;
		
	}
	
	/**
	 * Lists the Kubernetes services of one cluster, matched on both cluster name and subscription.
	 */
	@Transactional(readOnly = true)
	public Map getCloudGridServices(Map<String, String> filterDetailsMap, int type) {
		boolean returnAllData = type != 1;
		StringBuilder query = new StringBuilder();
		query.append(
				"select name as name,k8sClusterName as clusterName,resourceGroup as resourceGroup,subscriptionId as subscriptionId,namespace as nameSpace,type as type,"
						   + "clusterIP as clusterIP,ports as ports from az_k8s_services ")
				.append("  where k8sClusterName =:name and subscriptionId =:subscriptionId ");
		List cloudList = new ArrayList();
		Map<String,Object> queryParamMap=new HashMap<>();
		// name identifies the cluster, compared with k8sClusterName.
		queryParamMap.put("name", filterDetailsMap.get("name"));
		queryParamMap.put("subscriptionId", filterDetailsMap.get("subscriptionId"));
		List<Map<String, Object>> cloudData = iPatchDetails.getPatchDetails(query.toString(),queryParamMap, returnAllData, filterDetailsMap);
		ObjectMapper mapper = new ObjectMapper();
		cloudData.forEach(cloudMap -> cloudList.add(mapper.convertValue(cloudMap, ServicesDTO.class)));
		Map result = new HashMap();
		result.put("rows", cloudList);
		result.put("total", cloudData.size());
		return result;
		
	}
	
	/**
	 * Lists the storage entries of one cluster in one subscription, with creation and last-update
	 * times rendered in the caller's time zone.
	 */
	@Transactional(readOnly = true)
	public Map getCloudGridStorage(Map<String, String> filterDetailsMap, int type) {
		boolean returnAllData = type != 1;
		StringBuilder query = new StringBuilder();
		query.append("select name as name,k8sClusterName as clusterName,resourceGroup as resourceGroup,subscriptionId as "
				+ "subscriptionId,provisioner as provisioner,reclaimPolicy as reclaimPolicy,volumeBindingMode as volumeBindingMode, ")
				.append(" if(creationTimestamp='0000-00-00 00:00:00' or creationTimestamp='0000-00-00 00:00:00','',date_format(convert_tz(creationTimestamp,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s')) as createdTime, ")
		.append(" if(last_updated='0000-00-00 00:00:00' or last_updated='0000-00-00 00:00:00','',date_format(convert_tz(last_updated,@@global.time_zone,:time),'%Y-%m-%d %H:%i:%s'))  as lastupdatedtime ")
		.append(" from az_k8s_storage  where k8sClusterName =:name and subscriptionId =:subscriptionId ");
		List cloudList = new ArrayList();
		Map<String,Object> queryParamMap=new HashMap<>();
		queryParamMap.put("time", filterDetailsMap.get("timezone"));
		queryParamMap.put("name", filterDetailsMap.get("name"));
		queryParamMap.put("subscriptionId", filterDetailsMap.get("subscriptionId"));
		List<Map<String, Object>> cloudData = iPatchDetails.getPatchDetails(query.toString(),queryParamMap, returnAllData, filterDetailsMap);
		ObjectMapper mapper = new ObjectMapper();
		cloudData.forEach(cloudMap -> cloudList.add(mapper.convertValue(cloudMap, StorgeDTO.class)));
		Map result = new HashMap();
		result.put("rows", cloudList);
		result.put("total", cloudData.size());
		return result;
		
	}
	
	/**
	 * Lists the node pools of a cluster, matched by cluster name alone; subscriptionId is not part
	 * of the filter, so clusters sharing a name in different subscriptions contribute to the same
	 * list.
	 */
	@Transactional
	public Map getCloudGridNodePools(Map<String, String> filterDetailsMap, int type) {
		boolean returnAllData = type != 1;
		StringBuilder query = new StringBuilder();
		query.append("select name as name,resourceGroup as resourceGroup,subscriptionId as subscriptionId,"
				+ "provisioningState as provisioningState,powerState as powerState,k8sVersion as "
				+ "k8sVersion,nodeSize as nodeSize,osDiskSzGB  as osDiskSzGB,tags as tags  from az_k8s_node_pools "
				+ "where k8sClusterName =:name ");
		List cloudList = new ArrayList();
		Map<String,Object> queryParamMap=new HashMap<>();
		queryParamMap.put("name", filterDetailsMap.get("name"));
		List<Map<String, Object>> cloudData = iPatchDetails.getPatchDetails(query.toString(),queryParamMap, returnAllData, filterDetailsMap);
		ObjectMapper mapper = new ObjectMapper();
		cloudData.forEach(cloudMap -> cloudList.add(mapper.convertValue(cloudMap, NodePoolsDTO.class)));
		Map result = new HashMap();
		result.put("rows", cloudList);
		result.put("total", cloudData.size());
		return result;
		
	}
	
	/**
	 * Lists the nodes of a cluster by cluster name only, with each node's pool name so the rows
	 * can be grouped by pool.
	 */
	@Transactional
	public Map getCloudGridNodes(Map<String, String> filterDetailsMap, int type) {
		boolean returnAllData = type != 1;
		StringBuilder query = new StringBuilder();
		query.append("select name as name,nodePoolName as nodePoolName,resourceGroup as resourceGroup,"
				+ "subscriptionId as subscriptionId,status  as status,internalIP as internalIP,kernelVersion "
				+ "as kernelVersion,kubeProxyVersion  as kubeProxyVersion   from az_k8s_nodes  "
				+ "where k8sClusterName =:name ");
		List cloudList = new ArrayList();
		Map<String,Object> queryParamMap=new HashMap<>();
		queryParamMap.put("name", filterDetailsMap.get("name"));
		List<Map<String, Object>> cloudData = iPatchDetails.getPatchDetails(query.toString(),queryParamMap, returnAllData, filterDetailsMap);
		ObjectMapper mapper = new ObjectMapper();
		cloudData.forEach(cloudMap -> cloudList.add(mapper.convertValue(cloudMap, NodeDTO.class)));
		Map result = new HashMap();
		result.put("rows", cloudList);
		result.put("total", cloudData.size());
		return result;
		
	}
	
	/**
	 * Lists the pods of a cluster by cluster name only, including the node each pod runs on and
	 * its restart count.
	 */
	@Transactional
	public Map getCloudGridPods(Map<String, String> filterDetailsMap, int type) {
		boolean returnAllData = type != 1;
		StringBuilder query = new StringBuilder();
		query.append("select name as name,nodeName as nodeName,resourceGroup as resourceGroup,"
				+ "subscriptionId as subscriptionId,namespace as namespace,restartCount as restartCount,podIP as podIP   from az_k8s_pods  "
				+ "where k8sClusterName =:name ");
		List cloudList = new ArrayList();
		Map<String,Object> queryParamMap=new HashMap<>();
		queryParamMap.put("name", filterDetailsMap.get("name"));
		List<Map<String, Object>> cloudData = iPatchDetails.getPatchDetails(query.toString(),queryParamMap, returnAllData, filterDetailsMap);
		ObjectMapper mapper = new ObjectMapper();
		cloudData.forEach(cloudMap -> cloudList.add(mapper.convertValue(cloudMap, PodsDTO.class)));
		Map result = new HashMap();
		result.put("rows", cloudList);
		result.put("total", cloudData.size());
		return result;
		
	}
	
}
