/*
 * Condenses a node's status into flat entries. It merges the daemon endpoint and node info maps,
 * picks the internal and external addresses from the address list, and derives a readiness label
 * from the conditions.
 */
package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class AzK8sNodeStatus implements AzResource {

    private List<AzK8sNodeStatusAddress> addresses;
    private List<AzK8sNodeStatusCondition> conditions;
    private AzK8sNodeStatusDaemonEndpoint daemonEndpoints;
    private AzK8sNodeStatusNodeInfo nodeInfo;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.putAll(daemonEndpoints.convertToMap());
        parameters.putAll(nodeInfo.convertToMap());
        parameters.put("internalIP", getAddress("InternalIP"));
        parameters.put("externalIP", getAddress("ExternalIP"));
        // Only a Ready condition whose status is exactly "True" gives "Ready". Any other value, or
        // no Ready condition at all, gives "Not Ready".
        parameters.put("status", "True".equals(getStatus("Ready")) ? "Ready" : "Not Ready");
        return parameters;
    }

    /**
     * Returns the address of an entry with the given type, or null if there is none. Because
     * findAny is used, the chosen entry is not guaranteed when several share a type.
     */
    private String getAddress(String type) {
        return addresses.stream().filter(x -> x.getType().equals(type))
                .map(AzK8sNodeStatusAddress::getAddress)
                .findAny()
                .orElse(null);
    }

    /**
     * Works like getAddress but over conditions, returning null when no condition has the type.
     */
    private String getStatus(String type) {
        return conditions.stream().filter(x -> x.getType().equals(type))
                .map(AzK8sNodeStatusCondition::getStatus)
                .findAny()
                .orElse(null);
    }
}
