/*
 * Binds an AKS agent pool and flattens it into its properties' map with the pool's name and id.
 * The resource group, subscription and cluster name are all parsed from that id.
 */
package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;

import java.util.Map;

/**
 * An AKS agent (node) pool; its map is a row of az_k8s_node_pools.
 */
@Data
public class AzK8sAgentPool implements AzResource {

    private String id;
    private String name;
    private AzK8sAgentPoolProperties properties;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = properties.convertToMap();
        parameters.put("name", name);
        parameters.put("id", id);
        // The pool has no location or tags; everything beyond name and id comes from the id path,
        // which also holds the cluster's path.
        parameters.put("resourceGroup", Converters.getFromAzureId(id, AzResourceConstants.RESOURCE_GROUPS_PATTERN));
        parameters.put("subscriptionId", Converters.getFromAzureId(id, AzResourceConstants.SUBSCRIPTIONS_PATTERN));
        parameters.put("k8sClusterName", Converters.getFromAzureId(id, AzResourceConstants.AKS_CLUSTER_NAME_PATTERN));
        return parameters;
    }
}
