package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * One condition of a Kubernetes node, such as type Ready with status True.
 */
@Data
public class AzK8sNodeStatusCondition implements AzResource {

    private String type;
    private String status;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(type, status);
        return parameters;
    }
}
