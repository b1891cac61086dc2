/*
 * Holds one container instance read from JSON and flattens it, together with the location fields
 * set by the caller, into one parameter map on top of its properties' map.
 */
package com.mivivik.cloud.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@NoArgsConstructor
@Data
public class AzContainerInstance implements AzResource {

    private String name;
    private AzContainerInstanceProperties properties;
    
    /**
     * These three fields are excluded from JSON binding, so they must be set through the generated
     * setters before convertToMap.
     */
    @JsonIgnore
    private String subscriptionId;

    @JsonIgnore
    private String resourceGroup;

    @JsonIgnore
    private String containerGroup;

    public Map<String, Object> convertToMap() {

        Map<String, Object> parameters = this.properties.convertToMap();
        parameters.put("name", name);
        parameters.put("containerGroup", containerGroup);
        parameters.put("resourceGroup", resourceGroup);
        parameters.put("subscriptionId", subscriptionId);
        return parameters;
    }
}
