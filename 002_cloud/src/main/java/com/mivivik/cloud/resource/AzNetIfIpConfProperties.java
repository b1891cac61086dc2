package com.mivivik.cloud.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;
import lombok.Setter;

import java.util.HashMap;
import java.util.Map;

/**
 * A helper class to handle the JSON of network properties.
 */
@Data
public class AzNetIfIpConfProperties implements AzResource {
    private String privateIPAddress;
    /**
     * Deserialised as a raw map; convertToMap never copies it out.
     */
    private Map<String, String> publicIPAddress;
    /*
     * Not part of the JSON; the resolved public IP address is set separately.
     */
    @JsonIgnore
    @Setter
    private String publicIp;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("privateIp", privateIPAddress);
        // publicIp is never read from the JSON, so this key is always present but holds null until
        // the setter is called.
        parameters.put("publicIp", publicIp);
        return parameters;
    }
}
