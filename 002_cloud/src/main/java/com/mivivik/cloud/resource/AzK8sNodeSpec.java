/*
 * Exposes a node's pod address range as a one-entry map keyed podCIDR; the value is null when the
 * field is unset.
 */
package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class AzK8sNodeSpec implements AzResource {

    private String podCIDR;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("podCIDR", podCIDR);
        return parameters;
    }
}
