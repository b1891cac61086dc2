/*
 * Flattens a container group's properties into one parameter map, built on the map produced by its
 * IP address object.
 */
package com.mivivik.cloud.resource;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@NoArgsConstructor
@Data
public class AzContainerGroupProperties implements AzResource{
    
    private String sku;
    private String provisioningState;
    private List<AzContainerInstance> containers;
    private AzContainerGroupIpAddr ipAddress;
    private String osType;

    public Map<String, Object> convertToMap() {
        // ipAddress must be non-null, because its map is extended in place; the keys added below
        // overwrite any same-named keys from it.
        Map<String, Object> parameters = this.ipAddress.convertToMap();
        parameters.put("sku", sku);
        parameters.put("provisioningState", provisioningState);
        parameters.put("osType", osType);
        return parameters;
    }
    
}
