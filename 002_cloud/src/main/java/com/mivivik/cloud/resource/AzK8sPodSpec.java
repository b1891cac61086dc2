package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * Spec of a Kubernetes pod: the node it runs on.
 */
@Data
public class AzK8sPodSpec implements AzResource {

    private String nodeName;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("nodeName", nodeName);
        return parameters;
    }
}
