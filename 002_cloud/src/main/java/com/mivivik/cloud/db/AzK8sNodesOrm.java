/*
 * Holds one row of Kubernetes node data as a bean and describes it to CloudResourceOrm through a
 * table name, its key fields and a change-log map. The key is the pool-level key plus
 * nodePoolName, so equally named nodes in different pools stay distinct. getChangeLogData, equals
 * and hashCode all use the same fourteen fields. status, the IP addresses, podCIDR,
 * daemonEndpoints and both timestamps are stored but never affect equality.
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
 * Lombok supplies the accessors used by the comparator and hash below, and does not generate
 * equals or hashCode since both are declared.
 */
@Data
public class AzK8sNodesOrm implements CloudResourceOrm {
    @Override
    public String getTableName() {
        return DbTableNames.AZURE_KUBERNETES_NODES;
    }

    @Override
    public Set<String> getPrimaryKeys() {
        // Five names, one more than the node-pool key; a fresh set is returned on each call.
        return new HashSet<String>() {
            {
                add("name");
                add("resourceGroup");
                add("subscriptionId");
                add("k8sClusterName");
                add("nodePoolName");
            }
        };
    }

    @Override
    public Map<String, Object> getChangeLogData() {
        // The fourteen values are copied when called, so the map reflects the bean only at that
        // moment.
        return new HashMap<String, Object>() {
            {
                put("name", name);
                put("subscriptionId", subscriptionId);
                put("resourceGroup", resourceGroup);
                put("k8sClusterName", k8sClusterName);
                put("nodePoolName", nodePoolName);
                put("nodeImageVersion", nodeImageVersion);
                put("kernelVersion", kernelVersion);
                put("os", os);
                put("kubeletVersion", kubeletVersion);
                put("kubeProxyVersion", kubeProxyVersion);
                put("machineId", machineId);
                put("systemUUID", systemUUID);
                put("bootId", bootId);
                put("containerRuntimeVer", containerRuntimeVer);
            }
        };
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (getClass() != other.getClass()) return false;
        AzK8sNodesOrm o = (AzK8sNodesOrm) other;
        // Every compared field here is a String, so a null in any of them on either side throws
        // NullPointerException from the comparison instead of yielding false. The walk stops at
        // the first differing field: two nodes with different names return false without reading
        // the remaining thirteen getters.
        return  Comparator
            .comparing(AzK8sNodesOrm::getName)
            .thenComparing(AzK8sNodesOrm::getSubscriptionId)
            .thenComparing(AzK8sNodesOrm::getResourceGroup)
            .thenComparing(AzK8sNodesOrm::getK8sClusterName)
            .thenComparing(AzK8sNodesOrm::getNodePoolName)
            .thenComparing(AzK8sNodesOrm::getNodeImageVersion)
            .thenComparing(AzK8sNodesOrm::getKernelVersion)
            .thenComparing(AzK8sNodesOrm::getOs)
            .thenComparing(AzK8sNodesOrm::getKubeletVersion)
            .thenComparing(AzK8sNodesOrm::getKubeProxyVersion)
            .thenComparing(AzK8sNodesOrm::getMachineId)
            .thenComparing(AzK8sNodesOrm::getSystemUUID)
            .thenComparing(AzK8sNodesOrm::getBootId)
            .thenComparing(AzK8sNodesOrm::getContainerRuntimeVer)
            .compare(this, o) == 0;
    }

    @Override
    public int hashCode() {
        // Covers exactly the fields equals compares, which keeps equal nodes in the same hash
        // bucket when rows are held in sets or maps.
        return Objects.hash(name, subscriptionId, resourceGroup, k8sClusterName,
            nodePoolName, nodeImageVersion, kernelVersion, os, kubeletVersion, kubeProxyVersion,
            machineId, systemUUID, bootId, containerRuntimeVer);
    }

    private String name;
    private String nodePoolName;
    private String k8sClusterName;
    private String resourceGroup;
    private String subscriptionId;
    private String status;
    private String nodeImageVersion;
    /**
     * Runtime fields from here down, apart from the version and identity fields, are left out of
     * equals, so a change in them alone does not make two rows unequal.
     */
    private String internalIP;
    private String externalIP;
    private String kernelVersion;
    private String os;
    private String podCIDR;
    private String kubeletVersion;
    private String kubeProxyVersion ;
    private int daemonEndpoints;
    private String machineId;
    private String systemUUID;
    private String bootId;
    private String containerRuntimeVer; 

    private Timestamp creationTimestamp;
    private Timestamp last_updated;
}
