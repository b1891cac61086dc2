/*
 * Holds a resource group as read from Azure and flattens it into the column map of
 * az_resource_groups. The subscription id is taken from the resource id by
 * Converters.getFromAzureId with the subscriptions pattern, and the tags are joined into one
 * string.
 */
package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * An Azure resource group; its map is a row of az_resource_groups.
 */
@Data
public class AzResourceGroup implements AzResource {

    private String id;
    private String name;
    private String location;
    private Map<String, String> tags;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("name", name);
        // The group's own name also fills its resourceGroup value.
        parameters.put("resourceGroup", name);
        parameters.put("subscriptionId", Converters.getFromAzureId(id, AzResourceConstants.SUBSCRIPTIONS_PATTERN));
        parameters.put("location", location);
        parameters.put("tags", Converters.tagsToString(tags));
        return parameters;
    }
}
