/*
 * Flattens disk properties into a parameter map, passing the creation time through
 * Converters.strToSqlTimestamp.
 */
package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.Map;

@NoArgsConstructor
@Data
public class AzDiskProperties implements AzResource{

    private String diskState;
    private int diskSizeGB;
    private String timeCreated;

    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("diskState", diskState);
        // diskSizeGB is a primitive int, so a size absent from the input is put as 0 rather than
        // null.
        parameters.put("diskSizeGB", diskSizeGB);
        parameters.put("timeCreated", Converters.strToSqlTimestamp(timeCreated));
        return parameters;
    }
    
}
