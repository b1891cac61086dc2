package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * Power state of an AKS cluster, such as "Running" or "Stopped".
 */
@Data
public class AzK8sClusterPropPowerState implements AzResource {

    private String code;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("powerState", code);
        return parameters;
    }
}
