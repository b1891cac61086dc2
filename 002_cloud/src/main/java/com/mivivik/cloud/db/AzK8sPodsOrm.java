/*
 * Holds one row of pod data as a bean and describes it to CloudResourceOrm through a table name,
 * key fields and a change-log map. getChangeLogData, equals and hashCode share the same six
 * fields, five of which are the key. Among non-key fields only namespace counts. ready,
 * restartCount, podIP and the timestamps change nothing in equality.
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

@Data
public class AzK8sPodsOrm implements CloudResourceOrm {
    @Override
    public String getTableName() {
        return DbTableNames.AZURE_KUBERNETES_PODS;
    }

    @Override
    public Set<String> getPrimaryKeys() {
        // The key adds nodeName to the cluster key, so the same pod name on two nodes gives two
        // rows; a new set is built per call.
        return new HashSet<String>() {
            {
                add("name");
                add("resourceGroup");
                add("subscriptionId");
                add("k8sClusterName");
                add("nodeName");
            }
        };
    }

    @Override
    public Map<String, Object> getChangeLogData() {
        // Only the key fields plus namespace are recorded, so differences limited to readiness,
        // restarts or pod IP leave this map unchanged.
        return new HashMap<String, Object>() {
            {
                put("name", name);
                put("subscriptionId", subscriptionId);
                put("resourceGroup", resourceGroup);
                put("k8sClusterName", k8sClusterName);
                put("nodeName", nodeName);
                put("namespace", namespace);
            }
        };
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (getClass() != other.getClass()) return false;
        AzK8sPodsOrm o = (AzK8sPodsOrm) other;
        // All six compared fields are Strings; a null in any of them on either side makes the
        // comparison throw NullPointerException.
        return  Comparator
            .comparing(AzK8sPodsOrm::getName)
            .thenComparing(AzK8sPodsOrm::getSubscriptionId)
            .thenComparing(AzK8sPodsOrm::getResourceGroup)
            .thenComparing(AzK8sPodsOrm::getK8sClusterName)
            .thenComparing(AzK8sPodsOrm::getNodeName)
            .thenComparing(AzK8sPodsOrm::getNamespace)
            .compare(this, o) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals.
        return Objects.hash(name, subscriptionId, resourceGroup, k8sClusterName,
            nodeName, namespace);
    }

    private String name;
    private String nodeName;
    private String k8sClusterName;
    private String resourceGroup;
    private String subscriptionId;
    private String namespace;
    private String ready;
    private int restartCount;
    private String podIP;

    private Timestamp creationTimestamp;
    private Timestamp last_updated;
}
