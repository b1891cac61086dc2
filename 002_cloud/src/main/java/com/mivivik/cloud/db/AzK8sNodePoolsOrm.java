/*
 * Holds one row of node-pool data as a bean and supplies what CloudResourceOrm asks of it: a table
 * name, the names of its key fields, and a map of tracked values. getChangeLogData, equals and
 * hashCode all cover the same eleven fields. Two rows are therefore equal exactly when their
 * change-log maps would hold equal values. id, tags, provisioningState, powerState, mode and
 * last_updated never affect equality.
 */
package com.mivivik.cloud.db;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Data;

/**
 * Lombok generates the getters and setters that the comparator below relies on; it leaves out
 * equals and hashCode because they are declared here.
 */
@Data
public class AzK8sNodePoolsOrm implements CloudResourceOrm {
    @Override
    public String getTableName() {
        return DbTableNames.AZURE_KUBERNETES_NODE_POOLS;
    }

    @Override
    public Set<String> getPrimaryKeys() {
        // A new set is built on each call, so a caller changing it does not affect later calls;
        // the four names are spelled as this bean's field names.
        return new HashSet<String>() {
            {
                add("name");
                add("resourceGroup");
                add("subscriptionId");
                add("k8sClusterName");
            }
        };
    }

    @Override
    public Map<String, Object> getChangeLogData() {
        // Values are read when the method runs, so later setter calls do not change a map already
        // returned; null fields are stored as null values.
        return new HashMap<String, Object>() {
            {
                put("name", name);
                put("subscriptionId", subscriptionId);
                put("resourceGroup", resourceGroup);
                put("k8sClusterName", k8sClusterName);
                put("nodeCount", nodeCount);
                put("maxPods", maxPods);
                put("k8sVersion", k8sVersion);
                put("nodeSize", nodeSize);
                put("osDiskSzGB", osDiskSzGB);
                put("osType", osType);
                put("nodeImageVersion", nodeImageVersion);
            }
        };
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (getClass() != other.getClass()) return false;
        AzK8sNodePoolsOrm o = (AzK8sNodePoolsOrm) other;
        // Fields are compared in the listed order and comparison stops at the first difference. A
        // null in any compared String field of either object makes the natural-order comparison
        // throw NullPointerException rather than return false. The int fields are boxed and
        // compared by value.
        return  Comparator
            .comparing(AzK8sNodePoolsOrm::getName)
            .thenComparing(AzK8sNodePoolsOrm::getSubscriptionId)
            .thenComparing(AzK8sNodePoolsOrm::getResourceGroup)
            .thenComparing(AzK8sNodePoolsOrm::getK8sClusterName)
            .thenComparing(AzK8sNodePoolsOrm::getNodeCount)
            .thenComparing(AzK8sNodePoolsOrm::getMaxPods)
            .thenComparing(AzK8sNodePoolsOrm::getK8sVersion)
            .thenComparing(AzK8sNodePoolsOrm::getNodeSize)
            .thenComparing(AzK8sNodePoolsOrm::getOsDiskSzGB)
            .thenComparing(AzK8sNodePoolsOrm::getOsType)
            .thenComparing(AzK8sNodePoolsOrm::getNodeImageVersion)
            .compare(this, o) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal objects get equal hashes; Objects.hash
        // accepts null fields.
        return Objects.hash(name, subscriptionId, resourceGroup, k8sClusterName,
            nodeCount, maxPods, k8sVersion, nodeSize, osDiskSzGB, osType, nodeImageVersion);
    }

    // key
    private String name;
    private String resourceGroup;
    private String subscriptionId;
    private String k8sClusterName;

    private String id;
    private String tags;
    private String provisioningState;
    private String powerState;
    private int nodeCount;
    private int maxPods;
    private String mode;
    private String k8sVersion;
    private String nodeSize;
    private int osDiskSzGB;

    private String osType;
    private String nodeImageVersion;

    private Timestamp last_updated;
}
