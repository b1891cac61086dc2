package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * One address of a Kubernetes node, such as type InternalIP.
 */
@Data
public class AzK8sNodeStatusAddress implements AzResource {

    private String type;
    private String address;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(type, address);
        return parameters;
    }
}
