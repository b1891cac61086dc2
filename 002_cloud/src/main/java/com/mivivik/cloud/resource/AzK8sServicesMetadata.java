package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata of a Kubernetes service.
 */
@Data
public class AzK8sServicesMetadata implements AzResource {

    private String name;
    private String namespace;
    private String creationTimestamp;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("name", name);
        parameters.put("namespace", namespace);
        parameters.put("creationTimestamp", creationTimestamp != null ? Converters.strToSqlTimestamp(creationTimestamp) : null);
        return parameters;
    }
}
