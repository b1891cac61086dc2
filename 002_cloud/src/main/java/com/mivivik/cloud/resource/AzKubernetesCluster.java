/*
 * Binds an AKS managed cluster and flattens it into its properties' map plus identity fields. The
 * subscription and resource group are parsed from the Azure id on each call and are not stored.
 */
package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;

import java.util.Map;

/**
 * An AKS managed cluster; its map is a row of az_kubernetes_clusters.
 */
@Data
public class AzKubernetesCluster implements AzResource {

    private String id;
    private String name;
    private String location;
    private Map<String, String> tags;
    private AzK8sClusterProperties properties;

    public String getSubscriptionId() {
        return Converters.getFromAzureId(id, AzResourceConstants.SUBSCRIPTIONS_PATTERN);
    }

    public String getResourceGroup() {
        return Converters.getFromAzureId(id, AzResourceConstants.RESOURCE_GROUPS_PATTERN);
    }

    @Override
    public Map<String, Object> convertToMap() {
        // properties must be set; a null one throws NullPointerException.
        Map<String, Object> parameters = properties.convertToMap();
        Converters.putResourceIdentity(parameters, id, name, location, tags);
        return parameters;
    }
}
