/*
 * Holds one Kubernetes cluster row for the table DbTableNames.AZURE_KUBERNETES_CLUSTERS, keyed by
 * name, resourceGroup and subscriptionId. equals, hashCode and getChangeLogData also take in
 * location and k8sVersion, so a version change between two reads of one cluster makes the records
 * unequal. id, tags, the RBAC flag, the node pool count, the nw-prefixed network fields and
 * last_updated are carried along but never affect equality.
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
public class AzKubernetesClustersOrm implements CloudResourceOrm {
    public String getTableName(){ return DbTableNames.AZURE_KUBERNETES_CLUSTERS; }
    /**
     * Returns a new three-column set on each call; this record has no k8sClusterName field, and
     * equality adds location and k8sVersion to these keys.
     */
    public Set<String> getPrimaryKeys(){ return new HashSet<String>() {{ add("name"); add("resourceGroup"); add("subscriptionId"); }}; }
    public Map<String, Object> getChangeLogData(){ return new HashMap<String, Object>() {{ put("name", name); put("subscriptionId", subscriptionId); put("resourceGroup", resourceGroup); put("location", location); put("k8sVersion", k8sVersion); }}; };

    @Override
    public boolean equals(Object other) {
        if (this == other)
          return true;
        if (other == null)
          return false;
        // The exact-class check keeps equals symmetric when subclasses are involved.
        if (this.getClass() != other.getClass()) {
            return false;
        }
        AzKubernetesClustersOrm o = (AzKubernetesClustersOrm)other;
        // Worked case: with the same name, subscription and group but a different k8sVersion, the
        // last comparison is nonzero and the result is false. If the names differ, the later
        // getters are never called. A null in any field that is reached throws
        // NullPointerException from compareTo.
        return Comparator.comparing(AzKubernetesClustersOrm::getName)
                .thenComparing(AzKubernetesClustersOrm::getSubscriptionId)
                .thenComparing(AzKubernetesClustersOrm::getResourceGroup)
                .thenComparing(AzKubernetesClustersOrm::getLocation)
                .thenComparing(AzKubernetesClustersOrm::getK8sVersion)
                .compare(this, o) == 0;
    }

    @Override
    public int hashCode() {
        // Matches the equals fields, so records that are equal by equals always hash alike.
        return Objects.hash(name, subscriptionId, resourceGroup, location, k8sVersion);
    }

    @Getter private String name;
    @Getter private String resourceGroup;
    @Getter private String subscriptionId;
    @Getter private String id;
    @Getter private String location;
    @Getter private String tags;
    @Getter private String k8sVersion;
    /**
     * k8sRbac and nodePools are primitives, defaulting to false and 0 when never set.
     */
    @Getter private boolean k8sRbac;
    @Getter private int nodePools;
    @Getter private String nwFqdn;
    @Getter private String nwNetworkType;
    @Getter private String nwPodCidr;
    @Getter private String nwServiceCidr;
    @Getter private String nwDnsServiceIp;
    @Getter private String nwDockerBridgeCidr;
    @Getter private String nwNetworkPolicy;
    @Getter private String nwLoadBalancer;
    /**
     * Kept out of equals and hashCode, so refreshing only this timestamp leaves a record equal to
     * its earlier copy.
     */
    @Getter private Timestamp last_updated;
    public void setName(String name){ this.name = name; }
    public void setResourceGroup(String resourceGroup){ this.resourceGroup = resourceGroup; }
    public void setSubscriptionId(String subscriptionId){ this.subscriptionId = subscriptionId; }
    public void setId(String id){ this.id = id; }
    public void setLocation(String location){ this.location = location; }
    public void setTags(String tags){ this.tags = tags; }
    public void setK8sVersion(String k8sVersion){ this.k8sVersion = k8sVersion; }
    public void setK8sRbac(boolean k8sRbac){ this.k8sRbac = k8sRbac; }
    public void setNodePools(int nodePools){ this.nodePools = nodePools; }
    public void setNwFqdn(String nwFqdn){ this.nwFqdn = nwFqdn; }
    public void setNwNetworkType(String nwNetworkType){ this.nwNetworkType = nwNetworkType; }
    public void setNwPodCidr(String nwPodCidr){ this.nwPodCidr = nwPodCidr; }
    public void setNwServiceCidr(String nwServiceCidr){ this.nwServiceCidr = nwServiceCidr; }
    public void setNwDnsServiceIp(String nwDnsServiceIp){ this.nwDnsServiceIp = nwDnsServiceIp; }
    public void setNwDockerBridgeCidr(String nwDockerBridgeCidr){ this.nwDockerBridgeCidr = nwDockerBridgeCidr; }
    public void setNwNetworkPolicy(String nwNetworkPolicy){ this.nwNetworkPolicy = nwNetworkPolicy; }
    public void setNwLoadBalancer(String nwLoadBalancer){ this.nwLoadBalancer = nwLoadBalancer; }
    public void setLast_updated(Timestamp last_updated){ this.last_updated = last_updated; }
}
