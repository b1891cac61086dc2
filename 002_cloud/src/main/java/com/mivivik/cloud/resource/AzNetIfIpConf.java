package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.Map;

/**
 * One IP configuration of a network interface.
 */
@Data
public class AzNetIfIpConf implements AzResource {

    private String name;
    private AzNetIfIpConfProperties properties;

    @Override
    public Map<String, Object> convertToMap() {
        return properties.convertToMap();
    }
}
