/*
 * Binds a Kubernetes storage class and flattens it into a map. The cluster fields are not bound
 * from JSON; they are parsed from the cluster's Azure id by setK8sClusterDetails. The name and
 * creation time are read from the raw metadata map.
 */
package com.mivivik.cloud.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.mivivik.cloud.util.Converters;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * A Kubernetes storage class; its map is a row of az_k8s_storage.
 */
@Data
public class AzK8sStorageClass implements AzResource {

    /**
     * Raw metadata; convertToMap reads "name" and "creationTimestamp" from it.
     */
    private Map<String, Object> metadata;
    private String provisioner;
    private String reclaimPolicy;
    private String volumeBindingMode;
    /**
     * A primitive, so a missing value is false.
     */
    private boolean allowVolumeExpansion;

    /**
     * Skipped by Jackson and filled only by setK8sClusterDetails.
     */
    @JsonIgnore
    private String subscriptionId;
    @JsonIgnore
    private String resourceGroup;
    @JsonIgnore
    private String k8sClusterName;

    /**
     * Fills the cluster fields from the cluster's Azure id; call it before convertToMap.
     */
    public void setK8sClusterDetails(String k8sId) {
        subscriptionId = Converters.getFromAzureId(k8sId, AzResourceConstants.SUBSCRIPTIONS_PATTERN);
        resourceGroup = Converters.getFromAzureId(k8sId, AzResourceConstants.RESOURCE_GROUPS_PATTERN);
        k8sClusterName = Converters.getFromAzureId(k8sId, AzResourceConstants.AKS_CLUSTER_NAME_PATTERN);
    }

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        // These three are null unless setK8sClusterDetails has been called.
        parameters.put("resourceGroup", resourceGroup);
        parameters.put("subscriptionId", subscriptionId);
        parameters.put("k8sClusterName", k8sClusterName);
        // metadata must be set; a null one throws NullPointerException.
        parameters.put("name", metadata.get("name"));
        Object created = metadata.get("creationTimestamp");
        // The metadata value is an Object, so it is turned into a string before conversion.
        parameters.put("creationTimestamp", created != null ? Converters.strToSqlTimestamp(created.toString()) : null);
        parameters.put("provisioner", provisioner);
        parameters.put("reclaimPolicy", reclaimPolicy);
        parameters.put("volumeBindingMode", volumeBindingMode);
        parameters.put("allowVolumeExpansion", allowVolumeExpansion);
        return parameters;
    }
}
