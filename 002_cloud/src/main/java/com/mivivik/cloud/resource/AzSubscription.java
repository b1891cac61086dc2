/*
 * Holds a subscription's id, tenant, display name and state, and copies each of the four under its
 * own field name into a new map. Because the map is a HashMap, a null field is kept as a null
 * value.
 */
package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * An Azure subscription; its map is a row of az_subscriptions.
 */
@Data
public class AzSubscription implements AzResource {

    private String subscriptionId;
    private String tenantId;
    private String displayName;
    private String state;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("subscriptionId", subscriptionId);
        parameters.put("tenantId", tenantId);
        parameters.put("displayName", displayName);
        parameters.put("state", state);
        return parameters;
    }
}
