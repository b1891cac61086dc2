/*
 * Builds the storage part of a VM's map, starting from the OS disk's osType and diskId and adding
 * OS labels taken from the image reference.
 */
package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.Map;

/**
 * This class represents the Azure VM's storage profile as map(key: value)
 *
 */
@Data
public class AzVmStorageProfile implements AzResource {
    private Map<String, Object> imageReference;
    private AzVmOsDiskStorageProfile osDisk;

    @Override
    public Map<String, Object> convertToMap() {
        // The disk profile returns a new map on each call, so adding keys here leaves osDisk
        // unchanged.
        Map<String, Object> parameters = osDisk.convertToMap();
        // Absent entries become the text "null": offer "X" with no sku gives "X null".
        parameters.put("osSku", imageReference.get("offer") + " " + imageReference.get("sku"));
        parameters.put("osVersion", imageReference.get("version") + " " + imageReference.get("exactVersion"));
        parameters.put("osPublisher", imageReference.get("publisher"));
        return parameters;
    }
}
