/*
 * Flattens a service into one parameter map. The subscription, resource group and AKS cluster name
 * come from a cluster resource id, and the entries of its metadata and spec are added after them.
 * The three location fields are excluded from JSON binding, so they are set only through
 * setK8sClusterDetails.
 */
package com.mivivik.cloud.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.mivivik.cloud.util.Converters;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class AzK8sServices implements AzResource {

    private AzK8sServicesMetadata metadata;
    private AzK8sServicesSpec spec;

    @JsonIgnore
    private String subscriptionId;
    @JsonIgnore
    private String resourceGroup;
    @JsonIgnore
    private String k8sClusterName;

    /**
     * Each value is parsed from the same id with its own pattern; call this before convertToMap,
     * or the three entries are null.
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
        // Metadata and then spec are merged last, so a same-named key replaces a location value.
        parameters.putAll(metadata.convertToMap());
        parameters.putAll(spec.convertToMap());
        return parameters;
    }
}
