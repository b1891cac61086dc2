/*
 * Binds an Azure network interface and flattens it into its properties' map plus identity fields.
 */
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
        // properties must be set; a null one throws NullPointerException.
        Map<String, Object> parameters = properties.convertToMap();
        Converters.putResourceIdentity(parameters, id, name, location, tags);
        return parameters;
    }
}
