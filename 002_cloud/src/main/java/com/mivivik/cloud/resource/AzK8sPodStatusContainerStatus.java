/*
 * Flattens a pod container's name, readiness and restart count into a map.
 */
package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * Status of one container of a Kubernetes pod.
 */
@Data
public class AzK8sPodStatusContainerStatus implements AzResource {

    private String name;
    /**
     * A Boolean, so a missing ready value stays null.
     */
    private Boolean ready;
    /**
     * A primitive, so a missing count is 0.
     */
    private int restartCount;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("name", name);
        parameters.put("ready", ready);
        parameters.put("restartCount", restartCount);
        return parameters;
    }
}
