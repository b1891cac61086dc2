/*
 * Holds one Kubernetes service row for the table DbTableNames.AZURE_KUBERNETES_SERVICES, filled
 * through setters and read through Lombok getters and toString. getPrimaryKeys names four
 * identifying columns, while equals, hashCode and getChangeLogData share six fields: those four
 * plus namespace and type. Two records with the same keys but a different type are therefore
 * unequal. The IP, port and timestamp fields never affect equality.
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
public class AzK8sServicesOrm implements CloudResourceOrm {
    public String getTableName(){ return DbTableNames.AZURE_KUBERNETES_SERVICES; }
    /**
     * Builds a new set on every call by double-brace initialization, so a caller can change the
     * returned set without affecting later calls.
     */
    public Set<String> getPrimaryKeys(){ return new HashSet<String>() {{ add("name"); add("resourceGroup"); add("subscriptionId"); add("k8sClusterName"); }}; }
    /**
     * Values are read from the fields when the method runs, so a later setter call does not show
     * up in a map already returned; null fields go in as null values.
     */
    public Map<String, Object> getChangeLogData(){ return new HashMap<String, Object>() {{ put("name", name); put("subscriptionId", subscriptionId); put("resourceGroup", resourceGroup); put("k8sClusterName", k8sClusterName); put("namespace", namespace); put("type", type); }}; };

    @Override
    public boolean equals(Object other) {
        if (this == other)
          return true;
        if (other == null)
          return false;
        // Uses an exact class match rather than instanceof, so a subclass instance never equals an
        // instance of this class and equals stays symmetric.
        if (this.getClass() != other.getClass()) {
            return false;
        }
        AzK8sServicesOrm o = (AzK8sServicesOrm)other;
        // Compares in String natural order and stops at the first differing field. Each getter it
        // reaches must return non-null, since a null reaches compareTo and throws
        // NullPointerException instead of returning false.
        return Comparator.comparing(AzK8sServicesOrm::getName)
                .thenComparing(AzK8sServicesOrm::getSubscriptionId)
                .thenComparing(AzK8sServicesOrm::getResourceGroup)
                .thenComparing(AzK8sServicesOrm::getK8sClusterName)
                .thenComparing(AzK8sServicesOrm::getNamespace)
                .thenComparing(AzK8sServicesOrm::getType)
                .compare(this, o) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the six fields that equals compares, so equal records always share a hash
        // code.
        return Objects.hash(name, subscriptionId, resourceGroup, k8sClusterName, namespace, type);
    }
    @Getter private String name;
    @Getter private String k8sClusterName;
    @Getter private String resourceGroup;
    @Getter private String subscriptionId;
    @Getter private String namespace;
    @Getter private String type;
    @Getter private String clusterIP;
    @Getter private String loadBalancerIP;
    @Getter private String externalName;
    @Getter private String ports;
    @Getter private String nodePorts;
    @Getter private String externalIPs;
    @Getter private Timestamp creationTimestamp;
    @Getter private Timestamp last_updated;
    public void setName(String name){ this.name = name; }
    public void setK8sClusterName(String k8sClusterName){ this.k8sClusterName = k8sClusterName; }
    public void setResourceGroup(String resourceGroup){ this.resourceGroup = resourceGroup; }
    public void setSubscriptionId(String subscriptionId){ this.subscriptionId = subscriptionId; }
    public void setNamespace(String namespace){ this.namespace = namespace; }
    public void setType(String type){ this.type = type; }
    public void setClusterIP(String clusterIP){ this.clusterIP = clusterIP; }
    public void setLoadBalancerIP(String loadBalancerIP){ this.loadBalancerIP = loadBalancerIP; }
    public void setExternalName(String externalName){ this.externalName = externalName; }
    public void setPorts(String ports){ this.ports = ports; }
    public void setNodePorts(String nodePorts){ this.nodePorts = nodePorts; }
    public void setExternalIPs(String externalIPs){ this.externalIPs = externalIPs; }
    public void setCreationTimestamp(Timestamp creationTimestamp){ this.creationTimestamp = creationTimestamp; }
    public void setLast_updated(Timestamp last_updated){ this.last_updated = last_updated; }
}
