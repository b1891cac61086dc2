/*
 * Flattens a Kubernetes agent pool's properties into a parameter map, renaming several fields on
 * the way, such as count to nodeCount, vmSize to nodeSize and orchestratorVersion to k8sVersion.
 */
package com.mivivik.cloud.resource;

import com.mivivik.cloud.util.Converters;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.Map;

@NoArgsConstructor
@Data
public class AzK8sAgentPoolProperties implements AzResource {

    private int count;
    private String vmSize;
    private String osDiskSizeGB;
    private int maxPods;
    private String provisioningState;
    private Map<String, String> powerState;
    private String orchestratorVersion;
    private Map<String, String> tags;
    private String mode;
    private String osType;
    private String nodeImageVersion;

    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("provisioningState", this.provisioningState);
        // powerState must be non-null and only its code entry is kept, so a map of {code: Running}
        // yields Running.
        parameters.put("powerState", this.powerState.get("code"));
        parameters.put("nodeCount", this.count);
        parameters.put("maxPods", this.maxPods);
        // The whole tags map is reduced to one value by Converters.tagsToString.
        parameters.put("tags", Converters.tagsToString(tags));
        parameters.put("mode", this.mode);
        parameters.put("k8sVersion", this.orchestratorVersion);
        parameters.put("nodeSize", this.vmSize);
        parameters.put("osDiskSzGB", osDiskSizeGB);
        parameters.put("osType", this.osType);
        parameters.put("nodeImageVersion", nodeImageVersion);
        return parameters;
    }
    
}
