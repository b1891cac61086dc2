/*
 * Holds one Kubernetes storage row for the table DbTableNames.AZURE_KUBERNETES_STORAGE, shaped
 * like the service record. getPrimaryKeys gives four key columns, while equals, hashCode and
 * getChangeLogData use those keys plus provisioner. reclaimPolicy, volumeBindingMode,
 * allowVolumeExpansion and the two timestamps are stored but play no part in equality.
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
public class AzK8sStorageOrm implements CloudResourceOrm {
    public String getTableName(){ return DbTableNames.AZURE_KUBERNETES_STORAGE; }
    public Set<String> getPrimaryKeys(){ return new HashSet<String>() {{ add("name"); add("resourceGroup"); add("subscriptionId"); add("k8sClusterName"); }}; }
    /**
     * Holds the same five fields that equals and hashCode use, read from their current values each
     * time the method is called.
     */
    public Map<String, Object> getChangeLogData(){ return new HashMap<String, Object>() {{ put("name", name); put("subscriptionId", subscriptionId); put("resourceGroup", resourceGroup); put("k8sClusterName", k8sClusterName); put("provisioner", provisioner); }}; };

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
        AzK8sStorageOrm o = (AzK8sStorageOrm)other;
        // Example: two records with the same name, subscription, group and cluster but different
        // provisioners reach a nonzero result at the last step and are unequal, even though
        // getPrimaryKeys treats them as one row. Each field reached must be non-null, or compareTo
        // throws NullPointerException.
        return Comparator.comparing(AzK8sStorageOrm::getName)
                .thenComparing(AzK8sStorageOrm::getSubscriptionId)
                .thenComparing(AzK8sStorageOrm::getResourceGroup)
                .thenComparing(AzK8sStorageOrm::getK8sClusterName)
                .thenComparing(AzK8sStorageOrm::getProvisioner)
                .compare(this, o) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so hash-based sets and maps group equal records
        // together.
        return Objects.hash(name, subscriptionId, resourceGroup, k8sClusterName, provisioner);
    }

    @Getter private String name;
    @Getter private String k8sClusterName;
    @Getter private String resourceGroup;
    @Getter private String subscriptionId;
    @Getter private String provisioner;
    @Getter private String reclaimPolicy;
    @Getter private String volumeBindingMode;
    /**
     * A primitive boolean, so a record whose setter was never called reads false rather than null.
     */
    @Getter private boolean allowVolumeExpansion;
    @Getter private Timestamp creationTimestamp;
    @Getter private Timestamp last_updated;
    public void setName(String name){ this.name = name; }
    public void setK8sClusterName(String k8sClusterName){ this.k8sClusterName = k8sClusterName; }
    public void setResourceGroup(String resourceGroup){ this.resourceGroup = resourceGroup; }
    public void setSubscriptionId(String subscriptionId){ this.subscriptionId = subscriptionId; }
    public void setProvisioner(String provisioner){ this.provisioner = provisioner; }
    public void setReclaimPolicy(String reclaimPolicy){ this.reclaimPolicy = reclaimPolicy; }
    public void setVolumeBindingMode(String volumeBindingMode){ this.volumeBindingMode = volumeBindingMode; }
    public void setAllowVolumeExpansion(boolean allowVolumeExpansion){ this.allowVolumeExpansion = allowVolumeExpansion; }
    public void setCreationTimestamp(Timestamp creationTimestamp){ this.creationTimestamp = creationTimestamp; }
    public void setLast_updated(Timestamp last_updated){ this.last_updated = last_updated; }
}
