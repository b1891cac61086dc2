/*
 * Holds one network interface row for DbTableNames.AZURE_NETWORK_INTERFACES, keyed by name,
 * resourceGroup and subscriptionId. equals, hashCode and getChangeLogData share one field list:
 * the three keys plus location. The IP addresses, DNS servers, MAC address and the two enabled
 * flags are stored but do not affect equality.
 */
package com.mivivik.cloud.db;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;
import lombok.ToString;

@ToString
public class AzNetworkInterfacesOrm implements CloudResourceOrm {
    public String getTableName(){ return DbTableNames.AZURE_NETWORK_INTERFACES; }
    public Set<String> getPrimaryKeys(){ return new HashSet<String>() {{ add("name"); add("resourceGroup"); add("subscriptionId"); }}; }
    /**
     * Four entries, the same fields that equals compares, read from the fields at the moment of
     * the call.
     */
    public Map<String, Object> getChangeLogData(){ return new HashMap<String, Object>() {{ put("name", name); put("subscriptionId", subscriptionId); put("resourceGroup", resourceGroup); put("location", location); }}; };

    @Override
    public boolean equals(Object other) {
        if (this == other)
          return true;
        if (other == null)
          return false;
        // Only objects of exactly this class can be equal.
        if (this.getClass() != other.getClass()) {
            return false;
        }
        AzNetworkInterfacesOrm o = (AzNetworkInterfacesOrm)other;
        // Example: an interface whose publicIp changes between two records still compares equal,
        // because only name, subscriptionId, resourceGroup and location are compared. Each of
        // those must be non-null once reached, or compareTo throws NullPointerException.
        return Comparator.comparing(AzNetworkInterfacesOrm::getName)
                .thenComparing(AzNetworkInterfacesOrm::getSubscriptionId)
                .thenComparing(AzNetworkInterfacesOrm::getResourceGroup)
                .thenComparing(AzNetworkInterfacesOrm::getLocation)
                .compare(this, o) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the four equals fields, so equal records always produce the same hash.
        return Objects.hash(name, subscriptionId, resourceGroup, location);
    }

    @Getter private String name;
    @Getter private String resourceGroup;
    @Getter private String subscriptionId;
    @Getter private String id;
    @Getter private String location;
    @Getter private String tags;
    @Getter private String privateIp;
    @Getter private String publicIp;
    @Getter private String dnsServers;
    @Getter private String macAddress;
    /**
     * Both enabled flags are strings rather than booleans, so whatever text the setter receives,
     * null included, is stored as it is.
     */
    @Getter private String acclNetworkEnabled;
    @Getter private String ipForwardingEnabled;
    @Getter private Timestamp last_updated;
    public void setName(String name){ this.name = name; }
    public void setResourceGroup(String resourceGroup){ this.resourceGroup = resourceGroup; }
    public void setSubscriptionId(String subscriptionId){ this.subscriptionId = subscriptionId; }
    public void setId(String id){ this.id = id; }
    public void setLocation(String location){ this.location = location; }
    public void setTags(String tags){ this.tags = tags; }
    public void setPrivateIp(String privateIp){ this.privateIp = privateIp; }
    public void setPublicIp(String publicIp){ this.publicIp = publicIp; }
    public void setDnsServers(String dnsServers){ this.dnsServers = dnsServers; }
    public void setMacAddress(String macAddress){ this.macAddress = macAddress; }
    public void setAcclNetworkEnabled(String acclNetworkEnabled){ this.acclNetworkEnabled = acclNetworkEnabled; }
    public void setIpForwardingEnabled(String ipForwardingEnabled){ this.ipForwardingEnabled = ipForwardingEnabled; }
    public void setLast_updated(Timestamp last_updated){ this.last_updated = last_updated; }
}
