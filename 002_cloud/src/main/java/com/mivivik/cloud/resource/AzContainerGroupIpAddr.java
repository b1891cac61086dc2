/*
 * Flattens a container group's IP address into a map.
 */
package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IP address of a container group, with its type, DNS name and ports.
 */
@NoArgsConstructor
@Data
public class AzContainerGroupIpAddr implements AzResource {

    private String ip;
    private String type;
    private String fqdn;
    private List<Map<String, Object>> ports;

    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        // The keys differ from the field names: ip becomes ipAddress and type becomes
        // ipAddressType.
        parameters.put("ipAddress", ip);
        parameters.put("ipAddressType", type);
        parameters.put("fqdn", fqdn);
        parameters.put("ports", Converters.portsToString(ports));
        return parameters;
    }
}
