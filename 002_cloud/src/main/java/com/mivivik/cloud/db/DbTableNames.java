/*
 * Holds 24 table names as public static final String constants, so code can refer to a table
 * through a constant instead of repeating the literal. Being compile-time constants, their values
 * are copied into each class that uses them, so changing a value means recompiling those classes
 * too.
 */
package com.mivivik.cloud.db;

public class DbTableNames {
    public static final String CHANGELOG = "changelog";
    public static final String CHANGELOG_DETAILS = "changelog_details";
    public static final String CONFIG_SETTINGS = "configsettings";
    public static final String CLOUD_CONFIG_MASTER = "cloud_config_master";
    public static final String IMS_PROFILE_MASTER = "imsprofilemaster";
    public static final String IMS_PROFILE_VALUES = "imsprofilevalues";
    public static final String INVENTORY_TABLES_MASTER = "inventorytablesmaster";
    public static final String CUSTOMER_MASTER = "customermaster";
    public static final String SITE_DETAIL = "sitedetail";
    /**
     * The constants from here to the end are grouped under the az_ value prefix; these strings
     * must match the real table names exactly.
     */
    public static final String AZURE_SYSTEM_ID = "az_system_id";
    public static final String AZURE_SUBSCRIPTIONS = "az_subscriptions";
    public static final String AZURE_VM_SKU = "az_vm_sku";
    public static final String AZURE_RESOURCE_GROUPS = "az_resource_groups";
    public static final String AZURE_VIRTUAL_MACHINES = "az_virtual_machines";
    public static final String AZURE_KUBERNETES_CLUSTERS = "az_kubernetes_clusters";
    public static final String AZURE_CONTAINER_INSTANCES = "az_container_instances";
    public static final String AZURE_CONTAINER_GROUPS = "az_container_groups";
    public static final String AZURE_DISKS = "az_disks";
    public static final String AZURE_NETWORK_INTERFACES = "az_network_interfaces";
    /**
     * Here the values use k8s while the constant names use KUBERNETES, so a text search for a
     * table name must use the value, not the constant name.
     */
    public static final String AZURE_KUBERNETES_NODE_POOLS = "az_k8s_node_pools";
    public static final String AZURE_KUBERNETES_NODES = "az_k8s_nodes";
    public static final String AZURE_KUBERNETES_PODS = "az_k8s_pods";
    public static final String AZURE_KUBERNETES_SERVICES = "az_k8s_services";
    public static final String AZURE_KUBERNETES_STORAGE = "az_k8s_storage";
    
}
