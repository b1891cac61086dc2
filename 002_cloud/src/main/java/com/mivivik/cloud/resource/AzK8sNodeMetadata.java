/*
 * Flattens a Kubernetes node's name, creation time and two AKS labels into a map.
 */
package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata of a Kubernetes node; the pool and image version come from the node's AKS labels.
 */
@Data
public class AzK8sNodeMetadata implements AzResource {

    private String name;
    private String creationTimestamp;
    private Map<String, String> labels;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("name", name);
        // A missing timestamp stays null; otherwise it is converted to an SQL timestamp.
        parameters.put("creationTimestamp", creationTimestamp != null ? Converters.strToSqlTimestamp(creationTimestamp) : null);
        // Without labels, both the pool name and the image version are null; a missing label also
        // gives null.
        parameters.put("nodePoolName", labels != null ? labels.get("agentpool") : null);
        parameters.put("nodeImageVersion", labels != null ? labels.get("kubernetes.azure.com/node-image-version") : null);
        return parameters;
    }
}
