/*
 * Builds one flat parameter map for a cluster. It starts from the power state's map, then adds the
 * network profile entries and the cluster-level values.
 */
package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class AzK8sClusterProperties implements AzResource {

    private AzK8sClusterPropPowerState powerState;
    private String kubernetesVersion;
    private String fqdn;
    private Boolean enableRBAC;
    private List<Map<String, Object>> agentPoolProfiles;
    private AzK8sClusterPropNetworkProfile networkProfile;

    @Override
    public Map<String, Object> convertToMap() {
        // The puts go into whatever map powerState returns, so that map must be mutable.
        // powerState, networkProfile and agentPoolProfiles must all be non-null, or a
        // NullPointerException is thrown.
        Map<String, Object> parameters = powerState.convertToMap();
        parameters.putAll(networkProfile.convertToMap());
        parameters.put("k8sVersion", kubernetesVersion);
        parameters.put("k8sRbac", enableRBAC);
        // Only the number of pool entries is kept, so three profiles give 3.
        parameters.put("nodePools", agentPoolProfiles.size());
        parameters.put("nwFqdn", fqdn);
        return parameters;
    }
}
