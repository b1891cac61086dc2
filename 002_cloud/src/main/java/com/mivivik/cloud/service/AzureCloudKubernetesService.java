/*
 * Gathers inventory for Azure Kubernetes clusters. Cluster and agent-pool lists come from the ARM
 * REST API through AzureRestService. Nodes, pods, services and storage classes come from kubectl
 * run inside each cluster through AzureCliWrapper. retrieveData lists the clusters once and passes
 * that same list to every helper. Each helper flattens its items into key/value maps and wraps
 * them in one CloudResourceData of its own type. The CLI helpers must run while the wrapper is
 * activated.
 */
package com.mivivik.cloud.service;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.mivivik.cloud.resource.AzK8sAgentPool;
import com.mivivik.cloud.resource.AzK8sNode;
import com.mivivik.cloud.resource.AzK8sPod;
import com.mivivik.cloud.resource.AzK8sServices;
import com.mivivik.cloud.resource.AzK8sStorageClass;
import com.mivivik.cloud.resource.AzKubernetesCluster;
import com.mivivik.cloud.task.CloudResourceData;
import com.mivivik.cloud.task.CloudResourceData.CloudResourceType;
import com.mivivik.cloud.task.DiscoveryJobCard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Azure Cloud Kubernetes service is responsible for pulling data from
 * Azure regarding Kubernetes, such as Names, Agent/Node pools, nodes inside the pools,
 * pods, services, storage classes.
 */
public class AzureCloudKubernetesService implements AzureCloudService
{
	
	private static final Logger log = LoggerFactory.getLogger(AzureCloudKubernetesService.class);
	
	// Azure REST API paths
	private static final String AZ_LIST_AKS_CLUSTER_BY_SUBSCRIPTION = "/subscriptions/{subscriptionId}/providers/Microsoft.ContainerService/managedClusters";
	/**
	 * The REST templates take their placeholder values positionally from buildUriString's trailing
	 * arguments, given in the order the placeholders appear in the template.
	 */
	private static final String AZ_LIST_AKS_CLUSTER_BY_RESOURCE_GROUP = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.ContainerService/managedClusters";
	private static final String AZ_GET_AKS_CLUSTER = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.ContainerService/managedClusters/{resourceName}";
	private static final String AZ_LIST_AKS_CLUSTER_NODE_POOLS = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.ContainerService/managedClusters/{resourceName}/agentPools";
	/**
	 * Sent as the api-version query parameter on the cluster-list and agent-pool requests alike.
	 */
	private static final String API_VER = "2021-10-01";

	// Using Azure CLI commands and wrapper
	private static final String AZ_LIST_KUBERNETES_CLUSTER_SERVICES = "az aks command invoke -n {k8sClusterName} -g {resourceGroupName} -c \"kubectl get services -A -o {format}\"";

	/**
	 * Placeholders in these CLI templates are filled with String.replace, which substitutes the
	 * literal text everywhere it occurs. Every caller here sets {format} to yaml, matching
	 * getList's YAML mode.
	 */
	private static final String AZ_LIST_KUBERNETES_CLUSTER_STORAGE_CLASSES = "az aks command invoke -n {k8sClusterName} -g {resourceGroupName} -c \"kubectl get storageclasses -A -o {format}\"";

	private static final String AZ_LIST_KUBERNETES_CLUSTER_NODES = "az aks command invoke -n {k8sClusterName} -g {resourceGroupName} -c \"kubectl get nodes -A -o {format}\"";

	private static final String AZ_LIST_KUBERNETES_CLUSTER_PODS = "az aks command invoke -n {k8sClusterName} -g {resourceGroupName} -c \"kubectl get pods -A -o {format}\"";
	/**
	 * Compared case-sensitively with each cluster's power-state code; any other code, such as a
	 * stopped cluster, skips that cluster's kubectl lookups.
	 */
	private static final String K8S_POWER_STATE_RUNNING_CODE = "Running";
	
	@Override
	public List<CloudResourceData> retrieveData(DiscoveryJobCard jobcard) throws CloudServiceException
	{
		// Validation runs in this order, and every failure uses code -1. A job card of any other
		// resource type is rejected before any Azure call is made.
		if(jobcard == null) throw new CloudServiceException("Retrieving kubernetes data: job card is null!", -1);
		if(jobcard.getResourceType() != CloudResourceType.KUBERNETES) throw new CloudServiceException("Invalid type of resource "+jobcard.getResourceType()+" in the jobcard", -1);
		if(jobcard.getSubscriptionId() == null) throw new CloudServiceException("Subscription ID in the job card is null", -1);
		
		// Retrieving data via REST service
		AzureRestService azrest = new AzureRestService(jobcard.getProfileId(), jobcard.getJobInfo().getCustomerId(), jobcard.getJobInfo().getCustomerName());

		// Carries only the api-version parameter; the same map serves whichever list URI is built
		// below.
		MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();
		queryParams.add("api-version", API_VER);
		
		String uri = null;
		List<AzKubernetesCluster> jsonlist = null;
		List<CloudResourceData> result = new LinkedList<CloudResourceData>();
		// a single named cluster is not supported
		if(jobcard.getResourceName() != null) {
			// Returns null rather than an empty list, so callers must check for null. No request
			// has been sent at this point.
			return null;
		}
		else if(jobcard.getResourceGroup() != null) {
			// A resource group narrows the listing to that group; it is only consulted when no
			// resource name is set.
			uri = azrest.buildUriString(AZ_LIST_AKS_CLUSTER_BY_RESOURCE_GROUP, queryParams, jobcard.getSubscriptionId(), jobcard.getResourceGroup());
			jsonlist = azrest.getList(uri, AzKubernetesCluster.class);
		}
		else {
			// by default, we take all the K8S clusters in the subscription
			uri = azrest.buildUriString(AZ_LIST_AKS_CLUSTER_BY_SUBSCRIPTION, queryParams, jobcard.getSubscriptionId());
			jsonlist = azrest.getList(uri, AzKubernetesCluster.class);
		}

		List<Map<String, Object>> kvlist = new LinkedList<Map<String, Object>>();
		// Each cluster becomes one map in order; an empty cluster list still yields a clusters
		// entry with no rows.
		jsonlist.forEach(x -> kvlist.add(x.convertToMap()));
		result.add(new CloudResourceData(kvlist, CloudResourceType.KUBERNETES_CLUSTERS, jobcard.getJobInfo()));

		// Add data on the K8S agent/node pools
		result.add(getAgentPools(azrest, jsonlist, jobcard));

		// Retrieving other data via Azure CLI wrapper
		AzureCliWrapper azcli = AzureCliWrapper.getInstance(jobcard.getProfileId(), jobcard.getJobInfo().getCustomerId(), jobcard.getJobInfo().getCustomerName());
		// All four kubectl lookups run between activate and deactivate on the same wrapper; a
		// failed lookup still deactivates.
		azcli.activate();
		// The four CLI lookups share the activated wrapper. If one throws, the exception
		// propagates and the later lookups do not run.
		try {
			result.add(getNodes(azcli, jsonlist, jobcard));
			result.add(getPods(azcli, jsonlist, jobcard));
			result.add(getServices(azcli, jsonlist, jobcard));
			result.add(getStorageClasses(azcli, jsonlist, jobcard));
		} finally {
			azcli.deactivate();
		}

		// On success the list holds six entries in this order: clusters, node pools, nodes, pods,
		// services, storage classes.
		return result;
	}

	/**
	 * Makes one REST call per cluster and merges every cluster's pools into a single
	 * KUBERNETES_NODE_POOLS entry. Each URI uses the cluster's own subscription, resource group
	 * and name rather than the job card's values.
	 */
	private CloudResourceData getAgentPools(AzureRestService azrest, List<AzKubernetesCluster> k8slist, DiscoveryJobCard jobcard) throws CloudServiceException
	{
		log.debug("Retrieving Kubernetes agent/node pools");
		MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<String, String>();
		queryParams.add("api-version", API_VER);

		List<Map<String, Object>> kvlist = new LinkedList<Map<String, Object>>();
		for(AzKubernetesCluster k8s : k8slist)
		{
			String uri = azrest.buildUriString(AZ_LIST_AKS_CLUSTER_NODE_POOLS, queryParams, k8s.getSubscriptionId(), k8s.getResourceGroup(), k8s.getName());
			List<AzK8sAgentPool> jsonlist = azrest.getList(uri, AzK8sAgentPool.class);
			jsonlist.forEach(x -> kvlist.add(x.convertToMap()));
		}
		
		return new CloudResourceData(kvlist, CloudResourceType.KUBERNETES_NODE_POOLS, jobcard.getJobInfo());
	}
	
	private CloudResourceData getNodes(AzureCliWrapper azcli, List<AzKubernetesCluster> k8slist, DiscoveryJobCard jobcard) throws CloudServiceException
	{
		log.debug("Retrieving Kubernetes nodes");
		List<Map<String, Object>> kvlist = new LinkedList<Map<String, Object>>();
		// A cluster that is not running is logged and skipped, but the entry is still returned,
		// possibly with no rows.
		for(AzKubernetesCluster k8s : k8slist) {
			// must filter out K8S cluster that is in the state "Stopped" / not running
			if(k8s.getProperties().getPowerState().getCode().equals(K8S_POWER_STATE_RUNNING_CODE)) {
				// Builds a command whose kubectl part lists nodes across all namespaces in YAML
				// for this cluster.
				String command = AZ_LIST_KUBERNETES_CLUSTER_NODES.replace("{k8sClusterName}", k8s.getName()).replace("{resourceGroupName}", k8s.getResourceGroup()).replace("{format}", "yaml");
				List<AzK8sNode> jsonlist = getList(azcli, command, false, AzK8sNode.class);
				// Tags each node with the owning cluster's id before conversion, so rows merged
				// from several clusters stay attributable.
				jsonlist.forEach(x -> {x.setK8sClusterDetails(k8s.getId()); kvlist.add(x.convertToMap());});
			}
			else {
				log.info("Kubernetes cluster {} is not running; Nodes data not retrieved", k8s.getId());
			}
		}
		return new CloudResourceData(kvlist, CloudResourceType.KUBERNETES_NODES, jobcard.getJobInfo());
	}
	
	/**
	 * Same shape as getNodes, but for pods, producing a KUBERNETES_PODS entry.
	 */
	private CloudResourceData getPods(AzureCliWrapper azcli, List<AzKubernetesCluster> k8slist, DiscoveryJobCard jobcard) throws CloudServiceException
	{
		log.debug("Retrieving Kubernetes pods");
		List<Map<String, Object>> kvlist = new LinkedList<Map<String, Object>>();
		for(AzKubernetesCluster k8s : k8slist) {
			// must filter out K8S cluster that is in the state "Stopped" / not running
			if(k8s.getProperties().getPowerState().getCode().equals(K8S_POWER_STATE_RUNNING_CODE)) {
				String command = AZ_LIST_KUBERNETES_CLUSTER_PODS.replace("{k8sClusterName}", k8s.getName()).replace("{resourceGroupName}", k8s.getResourceGroup()).replace("{format}", "yaml");
				List<AzK8sPod> jsonlist = getList(azcli, command, false, AzK8sPod.class);
				jsonlist.forEach(x -> {x.setK8sClusterDetails(k8s.getId()); kvlist.add(x.convertToMap());});
			}
			else {
				log.info("Kubernetes cluster {} is not running; Pods data not retrieved", k8s.getId());
			}
		}
		return new CloudResourceData(kvlist, CloudResourceType.KUBERNETES_PODS, jobcard.getJobInfo());
	}

	/**
	 * Same shape as getNodes, but for services, producing a KUBERNETES_SERVICES entry.
	 */
	private CloudResourceData getServices(AzureCliWrapper azcli, List<AzKubernetesCluster> k8slist, DiscoveryJobCard jobcard) throws CloudServiceException
	{
		log.debug("Retrieving Kubernetes services");
		List<Map<String, Object>> kvlist = new LinkedList<Map<String, Object>>();
		for(AzKubernetesCluster k8s : k8slist) {
			// must filter out K8S cluster that is in the state "Stopped" / not running
			if(k8s.getProperties().getPowerState().getCode().equals(K8S_POWER_STATE_RUNNING_CODE)) {
				String command = AZ_LIST_KUBERNETES_CLUSTER_SERVICES.replace("{k8sClusterName}", k8s.getName()).replace("{resourceGroupName}", k8s.getResourceGroup()).replace("{format}", "yaml");
				List<AzK8sServices> jsonlist = getList(azcli, command, false, AzK8sServices.class);
				jsonlist.forEach(x -> {x.setK8sClusterDetails(k8s.getId()); kvlist.add(x.convertToMap());});
			}
			else {
				log.info("Kubernetes cluster {} is not running; Services data not retrieved", k8s.getId());
			}
		}
		return new CloudResourceData(kvlist, CloudResourceType.KUBERNETES_SERVICES, jobcard.getJobInfo());
	}
	
	/**
	 * Same shape as getNodes, but for storage classes, producing a KUBERNETES_STORAGE entry.
	 */
	private CloudResourceData getStorageClasses(AzureCliWrapper azcli, List<AzKubernetesCluster> k8slist, DiscoveryJobCard jobcard) throws CloudServiceException
	{
		log.debug("Retrieving Kubernetes storage classes");
		List<Map<String, Object>> kvlist = new LinkedList<Map<String, Object>>();
		for(AzKubernetesCluster k8s : k8slist) {
			// must filter out K8S cluster that is in the state "Stopped" / not running
			if(k8s.getProperties().getPowerState().getCode().equals(K8S_POWER_STATE_RUNNING_CODE)) {
				String command = AZ_LIST_KUBERNETES_CLUSTER_STORAGE_CLASSES.replace("{k8sClusterName}", k8s.getName()).replace("{resourceGroupName}", k8s.getResourceGroup()).replace("{format}", "yaml");
				List<AzK8sStorageClass> jsonlist = getList(azcli, command, false, AzK8sStorageClass.class);
				jsonlist.forEach(x -> {x.setK8sClusterDetails(k8s.getId()); kvlist.add(x.convertToMap());});
			}
			else {
				log.info("Kubernetes cluster {} is not running; Storage data not retrieved", k8s.getId());
			}
		}
		return new CloudResourceData(kvlist, CloudResourceType.KUBERNETES_STORAGE, jobcard.getJobInfo());
	}
	
	/**
	 * Executing Azure CLI command and returning a list of data
	 * @param usejson         - json object or yaml (k8s)
	 */
	private <T> List<T> getList(AzureCliWrapper azcli, String command, boolean usejson, Class<T> classT) throws CloudServiceException
	{
		log.debug("Retrieving data in {} format via Azure CLI", usejson ? "JSON" : "YAML");
		List<T> listT = new ArrayList<T>();
		// The mapper matches the requested format: plain JSON, or YAML through YAMLFactory.
		ObjectMapper objmap = usejson ? new ObjectMapper() : new ObjectMapper(new YAMLFactory());
		// Fields in the CLI output that the target class does not map are ignored instead of
		// failing the read.
		objmap.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// The cue marks where the document starts: "{" for JSON, "apiVersion:" for a kubectl YAML
		// list. Output is parsed from the first occurrence onward.
		String cue = usejson ? "{" : "apiVersion:" ;

		try {
			Map<String, Object> result = azcli.runCommand(command);
			// A non-zero exit code becomes a CloudServiceException carrying the command's error
			// stream and that exit code.
			if((Integer)result.get("exitcode") != 0) throw new CloudServiceException((String)result.get("errstream"), (Integer)result.get("exitcode"));
			String out = (String)result.get("outstream");
			// skip any output preceding the actual data
			ObjectNode node = (ObjectNode)objmap.readTree(out.substring(out.indexOf(cue)));
			// Only the top-level items array is read. A document without items gives an empty
			// list, not an error.
			if(node.has("items")) {
				// The items node is serialized back to text and read as a List of classT, so each
				// element becomes one typed object.
				listT.addAll(objmap.readValue(node.get("items").toString(), objmap.getTypeFactory().constructCollectionType(List.class, classT)));
			}
			return listT;
		}
		catch(IOException ioe) {
			throw new CloudServiceException(ioe.getMessage(), -1);
		}
		catch(StringIndexOutOfBoundsException e) {
			// Thrown by substring when the cue is missing, since indexOf then returns -1. It is
			// reported with code -1, like parse errors.
			throw new CloudServiceException(e.getMessage(), -1);
		}
	}

	@Override
	public List<CloudResourceType> getSupportedResourceTypes()
	{
		// The expanded type list registered for KUBERNETES in CloudResourceData decides what this
		// service reports.
		return CloudResourceData.EXPANDED_RESOURCE_TYPES.get(CloudResourceType.KUBERNETES);
	}
	
}
