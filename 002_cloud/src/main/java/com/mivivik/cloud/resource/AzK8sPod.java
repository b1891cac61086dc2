/*
 * Flattens a pod into one parameter map. Three cluster location entries come from an AKS resource
 * id, and the metadata, spec and status maps are merged in after them. setK8sClusterDetails must
 * run before convertToMap; otherwise the location entries are null.
 */
package com.mivivik.cloud.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.mivivik.cloud.util.Converters;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class AzK8sPod implements AzResource {

    private AzK8sPodMetadata metadata;
    private AzK8sPodSpec spec;
    private AzK8sPodStatus status;

    /**
     * These location fields are ignored by JSON binding, so only setK8sClusterDetails fills them.
     */
    @JsonIgnore
    private String subscriptionId;
    @JsonIgnore
    private String resourceGroup;
    @JsonIgnore
    private String k8sClusterName;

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
        // Later putAll calls overwrite earlier keys, so status beats spec, spec beats metadata,
        // and all beat the location keys.
        parameters.putAll(metadata.convertToMap());
        parameters.putAll(spec.convertToMap());
        parameters.putAll(status.convertToMap());
        return parameters;
    }
}
