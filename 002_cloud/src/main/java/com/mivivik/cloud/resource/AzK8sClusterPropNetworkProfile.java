/*
 * Flattens a cluster's network settings into a map whose keys all start with "nw". The cluster
 * properties map merges these entries into its own.
 */
package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class AzK8sClusterPropNetworkProfile implements AzResource {

    private String networkPlugin;
    private String loadBalancerSku;
    private String podCidr;
    private String serviceCidr;
    private String dnsServiceIP;
    private String dockerBridgeCidr;
    private String networkPolicy;

    @Override
    public Map<String, Object> convertToMap() {
        // A new map is built on each call, and unset fields go in as null values. Keys do not
        // always match field names: for example, the plugin is stored under nwNetworkType.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("nwNetworkType", networkPlugin);
        parameters.put("nwPodCidr", podCidr);
        parameters.put("nwServiceCidr", serviceCidr);
        parameters.put("nwDnsServiceIp", dnsServiceIP);
        parameters.put("nwDockerBridgeCidr", dockerBridgeCidr);
        parameters.put("nwNetworkPolicy", networkPolicy);
        parameters.put("nwLoadBalancer", loadBalancerSku);
        return parameters;
    }
}
