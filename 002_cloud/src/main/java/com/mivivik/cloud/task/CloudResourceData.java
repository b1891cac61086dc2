/*
 * Carries a list of resource rows, each a map from column name to value, together with their
 * resource type and the job they belong to. Lombok generates accessors, equals, hashCode, toString
 * and a constructor taking data, type and jobInfo in that order. EXPANDED_RESOURCE_TYPES lists the
 * concrete types that stand behind each umbrella type.
 */
package com.mivivik.cloud.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CloudResourceData {

    public enum CloudResourceType {
        CONTAINERS,
        CONTAINER_GROUPS,
        CONTAINER_INSTANCES,
        DISKS,
        KUBERNETES,
        KUBERNETES_CLUSTERS,
        KUBERNETES_NODE_POOLS,
        KUBERNETES_NODES,
        KUBERNETES_PODS,
        KUBERNETES_SERVICES,
        KUBERNETES_STORAGE,
        NETWORK_INTERFACES,
        RESOURCE_GROUPS,
        SUBSCRIPTIONS,
        SUBSCRIPTIONS_AND_RESOURCE_GROUPS,
        VIRTUAL_MACHINES,
        VM_SKU
    }

    private List<Map<String, Object>> data;
    private CloudResourceType type;
    private JobInfo jobInfo;

    /**
     * VIRTUAL_MACHINES lists itself among its parts, while CONTAINERS, KUBERNETES and
     * SUBSCRIPTIONS_AND_RESOURCE_GROUPS give way to their parts; types without an entry have no
     * expansion. The map and its lists are ordinary mutable collections shared by every user of
     * this class.
     */
    public static final Map<CloudResourceType, List<CloudResourceType>> EXPANDED_RESOURCE_TYPES = new HashMap<>() {{
        put(CloudResourceType.CONTAINERS, new ArrayList<>(Arrays.asList(
                CloudResourceType.CONTAINER_GROUPS,
                CloudResourceType.CONTAINER_INSTANCES
        )));

        put(CloudResourceType.KUBERNETES, new ArrayList<>(Arrays.asList(
                CloudResourceType.KUBERNETES_CLUSTERS,
                CloudResourceType.KUBERNETES_NODE_POOLS,
                CloudResourceType.KUBERNETES_NODES,
                CloudResourceType.KUBERNETES_PODS,
                CloudResourceType.KUBERNETES_SERVICES,
                CloudResourceType.KUBERNETES_STORAGE
        )));

        put(CloudResourceType.VIRTUAL_MACHINES, new ArrayList<>(Arrays.asList(
                CloudResourceType.DISKS,
                CloudResourceType.NETWORK_INTERFACES,
                CloudResourceType.VIRTUAL_MACHINES
        )));

        put(CloudResourceType.SUBSCRIPTIONS_AND_RESOURCE_GROUPS, new ArrayList<>(Arrays.asList(
                CloudResourceType.SUBSCRIPTIONS,
                CloudResourceType.RESOURCE_GROUPS
        )));
    }};
}
