/*
 * Joins the DNS server list into one string under "dnsServers"; for example, two servers x and y
 * become "x, y".
 */
package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class AzNetIfDnsSettings implements AzResource {

    private List<String> dnsServers;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        // dnsServers must be non-null, because String.join rejects null.
        parameters.put("dnsServers", String.join(", ", dnsServers));
        return parameters;
    }

}
