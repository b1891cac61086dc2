/*
 * Binds an Azure container group (id, name, location, tags and properties) and flattens it into
 * one map: the properties' map, with the identity fields added by Converters.putResourceIdentity.
 * getContainerInstances gives each container the subscription and resource group taken from the
 * group's Azure id.
 */
package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An Azure container group; its map is a row of az_container_groups.
 */
@NoArgsConstructor
@Data
public class AzContainerGroup implements AzResource {

    /**
     * Full Azure resource id; the subscription and resource group are parsed out of it.
     */
    private String id;
    private String name;
    private String location;
    private Map<String, String> tags;
    private AzContainerGroupProperties properties;

    /**
     * The group's containers, each given the subscription, resource group and group name.
     */
    public List<AzContainerInstance> getContainerInstances() {
        // Null containers give an empty list. Otherwise the Lombok getter returns the properties'
        // own list, so the values set below change the instances held in properties.
        List<AzContainerInstance> instances = properties.getContainers() != null ? properties.getContainers() : new ArrayList<>();
        instances.forEach(x -> {
            x.setSubscriptionId(Converters.getFromAzureId(id, AzResourceConstants.SUBSCRIPTIONS_PATTERN));
            x.setResourceGroup(Converters.getFromAzureId(id, AzResourceConstants.RESOURCE_GROUPS_PATTERN));
            x.setContainerGroup(name);
        });
        return instances;
    }

    public Map<String, Object> convertToMap() {
        // properties must be set; a null one throws NullPointerException.
        Map<String, Object> parameters = properties.convertToMap();
        Converters.putResourceIdentity(parameters, id, name, location, tags);
        return parameters;
    }
}
