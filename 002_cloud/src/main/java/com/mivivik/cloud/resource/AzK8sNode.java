/*
 * Holds a Kubernetes node's metadata, spec and status, plus the subscription, resource group and
 * cluster it belongs to, and flattens them all into one map. Jackson skips the three cluster
 * fields, so they stay null until setK8sClusterDetails fills them.
 */
package com.mivivik.cloud.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.mivivik.cloud.util.Converters;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class AzK8sNode implements AzResource {

    private AzK8sNodeMetadata metadata;
    private AzK8sNodeSpec spec;
    private AzK8sNodeStatus status;

    @JsonIgnore
    private String subscriptionId;
    @JsonIgnore
    private String resourceGroup;
    @JsonIgnore
    private String k8sClusterName;

    /**
     * Takes all three values from one cluster resource id, matching it against a separate pattern
     * for each. Call it before convertToMap, or those keys map to null.
     */
    public void setK8sClusterDetails(String k8sId) {
        subscriptionId = Converters.getFromAzureId(k8sId, AzResourceConstants.SUBSCRIPTIONS_PATTERN);
        resourceGroup = Converters.getFromAzureId(k8sId, AzResourceConstants.RESOURCE_GROUPS_PATTERN);
        k8sClusterName = Converters.getFromAzureId(k8sId, AzResourceConstants.AKS_CLUSTER_NAME_PATTERN);
    }

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("resourceGroup", resourceGroup);
        parameters.put("subscriptionId", subscriptionId);
        parameters.put("k8sClusterName", k8sClusterName);
        // Metadata, spec and status entries are added after the cluster fields, so a same-named
        // key in them overwrites those fields. All three parts must be non-null.
        parameters.putAll(metadata.convertToMap());
        parameters.putAll(spec.convertToMap());
        parameters.putAll(status.convertToMap());
        return parameters;
    }
}
