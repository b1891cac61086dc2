/*
 * Binds an Azure managed disk and flattens it into the properties' map, plus identity fields and
 * the SKU name.
 */
package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

/**
 * An Azure managed disk; its map is a row of az_disks.
 */
@NoArgsConstructor
@Data
public class AzDisk implements AzResource {

    private String id;
    private String name;
    private String location;
    private Map<String, String> tags;
    private Map<String, Object> sku;
    private AzDiskProperties properties;

    public Map<String, Object> convertToMap() {
        // properties must be set; a null one throws NullPointerException.
        Map<String, Object> parameters = properties.convertToMap();
        Converters.putResourceIdentity(parameters, id, name, location, tags);
        // Only the SKU's "name" entry is kept; a missing SKU gives null.
        parameters.put("diskSku", sku != null ? sku.get("name") : null);
        return parameters;
    }
}
