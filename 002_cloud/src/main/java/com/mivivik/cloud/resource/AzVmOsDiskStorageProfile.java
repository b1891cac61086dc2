package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the Azure VM's OS disk storage profile as map(key:
 * value)
 *
 */
@Data
public class AzVmOsDiskStorageProfile implements AzResource {
    private String osType;
    private Map<String, Object> managedDisk;

    @Override
    public Map<String, Object> convertToMap() {
        // Returns a fresh mutable map because AzVmStorageProfile adds its own keys to it.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("osType", osType);
        // diskId is always present, and null when there is no managed disk.
        parameters.put("diskId", managedDisk != null ? managedDisk.get("id") : null);
        return parameters;
    }
}
