/*
 * Turns a container instance's current-state map into parameters holding its start time and state.
 */
package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.Map;

@NoArgsConstructor
@Data
public class AzContainerInstanceView implements AzResource{

    private Map<String, Object> currentState;

    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();

        // currentState must be non-null. A missing startTime key leaves that parameter null and
        // skips the converter, which otherwise gets the value cast to String.
        Object startTime = this.currentState.get("startTime");

        System.out.println("startTime obj => "+ (String) startTime);
        
        parameters.put("startTime", startTime != null ?  Converters.strToSqlTimestamp((String)startTime) : null);
        parameters.put("currentState", this.currentState.get("state"));
        return parameters;
    }
    
}
