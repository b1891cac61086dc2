package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class AzVmNetworkProfile implements AzResource {
    private List<Map<String, Object>> networkInterfaces;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        try {
            // Only the first interface is read. A null list is not caught and throws
            // NullPointerException; a missing "id" stores null.
            parameters.put("networkIfId", networkInterfaces.get(0).get("id"));
        } catch (java.lang.IndexOutOfBoundsException e) {
            // okay here the method fails, because there is no element on the list
            // hence, we must not add the key.
        }
        return parameters;
    }
}
