/*
 * Flattens the kubelet endpoint into a one-entry parameter map that holds only its "Port" value,
 * under the key "daemonEndpoints".
 */
package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class AzK8sNodeStatusDaemonEndpoint implements AzResource {

    private Map<String, Object> kubeletEndpoint;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        // kubeletEndpoint must be set first; a missing "Port" key stores null.
        parameters.put("daemonEndpoints", kubeletEndpoint.get("Port"));
        return parameters;
    }
}
