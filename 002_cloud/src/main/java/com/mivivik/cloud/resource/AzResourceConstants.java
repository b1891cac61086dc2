/*
 * Names of the path segments found in Azure Resource Manager resource IDs: subscriptions,
 * resourceGroups and providers, then the resource type segments for container groups, virtual
 * machines, disks, network interfaces, public IP addresses and managed clusters.
 */
package com.mivivik.cloud.resource;

public final class AzResourceConstants {
    public static final String SUBSCRIPTIONS_PATTERN = "subscriptions";
    public static final String RESOURCE_GROUPS_PATTERN = "resourceGroups";
    public static final String PROVIDERS_PATTERN = "providers";
    public static final String CONTAINER_GROUPS_PATTERN = "containerGroups";
    public static final String VIRTUAL_MACHINES_PATTERN = "virtualMachines";
    public static final String DISKS_PATTERN = "disks";
    public static final String NETWORK_INTERFACES_PATTERN = "networkInterfaces";
    public static final String PUBLIC_IP_ADDR_PATTERN = "publicIPAddresses";
    public static final String AKS_CLUSTER_NAME_PATTERN = "managedClusters";
}
