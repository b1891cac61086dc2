package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;

import java.util.Map;

/**
 * An Azure network interface; its map is a row of az_network_interfaces.
 */
@Data
public class AzNetIf implements AzResource {

    private String id;
    private String name;
    private String location;
    private Map<String, String> tags;
    private AzNetIfProperties properties;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = properties.convertToMap();
        parameters.put("name", name);
        parameters.put("id", id);
        parameters.put("resourceGroup", Converters.getFromAzureId(id, AzResourceConstants.RESOURCE_GROUPS_PATTERN));
        parameters.put("subscriptionId", Converters.getFromAzureId(id, AzResourceConstants.SUBSCRIPTIONS_PATTERN));
        parameters.put("location", location);
        parameters.put("tags", Converters.tagsToString(tags));
        return parameters;
    }
}
