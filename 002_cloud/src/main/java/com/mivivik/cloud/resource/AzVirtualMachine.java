/*
 * Builds a virtual machine's row map from its properties, then adds id, name, location and tags to
 * that same map through Converters.putResourceIdentity.
 */
package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;

import java.util.Map;

/**
 * An Azure virtual machine; its map is a row of az_virtual_machines.
 */
@Data
public class AzVirtualMachine implements AzResource {

    private String id;
    private String name;
    private String location;
    private Map<String, String> tags;
    private AzVmProperties properties;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = properties.convertToMap();
        Converters.putResourceIdentity(parameters, id, name, location, tags);
        return parameters;
    }
}
