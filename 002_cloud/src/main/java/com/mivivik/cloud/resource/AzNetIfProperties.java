/*
 * Flattens a network interface's properties into one map: the MAC address and the two networking
 * flags under new key names, then the DNS settings' map and the first IP configuration's map
 * merged in.
 */
package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class AzNetIfProperties implements AzResource {
    private List<AzNetIfIpConf> ipConfigurations;
    private AzNetIfDnsSettings dnsSettings;
    private String macAddress;
    private Boolean enableAcceleratedNetworking;
    private Boolean enableIPForwarding;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("macAddress", macAddress);
        parameters.put("acclNetworkEnabled", enableAcceleratedNetworking);
        parameters.put("ipForwardingEnabled", enableIPForwarding);
        // dnsSettings must be non-null and ipConfigurations must hold at least one entry, or this
        // call throws; only the first IP configuration is used.
        parameters.putAll(dnsSettings.convertToMap());
        parameters.putAll(ipConfigurations.get(0).convertToMap());
        return parameters;
    }
}
