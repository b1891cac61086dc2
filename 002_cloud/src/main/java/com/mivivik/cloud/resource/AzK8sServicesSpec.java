/*
 * Flattens a service spec into display values. Scalar fields are copied as they are, external IPs
 * are joined with ", ", ports are rendered by Converters, and node ports are rendered only when
 * the type is "NodePort".
 */
package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class AzK8sServicesSpec implements AzResource {

    private String clusterIP;
    private String loadBalancerIP;
    private String externalName;
    private String type;
    private List<String> externalIPs;
    private List<Map<String, Object>> ports;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();

        parameters.put("clusterIP", clusterIP);
        parameters.put("loadBalancerIP", loadBalancerIP);
        parameters.put("externalName", externalName);
        parameters.put("type", type);
        // A null list stays null instead of being joined; for example, [a, b] becomes "a, b".
        parameters.put("externalIPs", externalIPs == null ? null : String.join(", ", externalIPs));
        parameters.put("ports", Converters.portsToString(ports));
        // type must be non-null; any other type leaves nodePorts null.
        String nodePorts = type.equals("NodePort") ? Converters.nodePortsToString(ports) : null;
        parameters.put("nodePorts", nodePorts);
        return parameters;
    }
}
