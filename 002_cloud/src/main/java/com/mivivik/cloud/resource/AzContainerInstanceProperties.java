/*
 * Binds one container's properties from Azure and flattens them into a map, pulling CPU and memory
 * out of the "requests" section of resources and merging in the instance view's map when present.
 */
package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Properties of one container of a container group: image, requested resources, ports and, when
 * Azure returns it, the instance view.
 */
@NoArgsConstructor
@Data
public class AzContainerInstanceProperties implements AzResource {

    private String image;
    private Map<String, Map<String, Object>> resources;
    private List<Map<String, Object>> ports;
    private AzContainerInstanceView instanceView;

    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        // Missing resources or a missing "requests" entry gives an empty map, so cpus and memoryGB
        // become null instead of throwing. For example, {"requests":{"cpu":1,"memoryInGB":1.5}}
        // gives cpus 1 and memoryGB 1.5.
        Map<String, Object> requests = resources != null && resources.get("requests") != null ? resources.get("requests") : new HashMap<>();
        parameters.put("image", image);
        parameters.put("cpus", requests.get("cpu"));
        parameters.put("memoryGB", requests.get("memoryInGB"));
        parameters.put("ports", Converters.portsToString(ports));
        if (instanceView != null) {
            parameters.putAll(instanceView.convertToMap());
        } else {
            // Without an instance view, the two keys are still present and hold null.
            parameters.put("startTime", null);
            parameters.put("currentState", null);
        }
        return parameters;
    }
}
