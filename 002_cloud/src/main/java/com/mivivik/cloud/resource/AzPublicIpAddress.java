package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * An Azure public IP address, looked up by id from the IP configurations of network interfaces.
 */
@Data
public class AzPublicIpAddress implements AzResource {

    private String id;
    private String name;
    private Properties properties;

    @Data
    public static class Properties {
        private String ipAddress;
    }

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", id);
        parameters.put("name", name);
        parameters.put("ipAddress", properties != null ? properties.getIpAddress() : null);
        return parameters;
    }
}
