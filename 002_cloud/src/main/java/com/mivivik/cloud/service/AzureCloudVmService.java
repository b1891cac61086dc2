/*
 * Collects Azure virtual machine inventory for a discovery job card by making three listing calls
 * through one shared AzureRestService: managed disks, then network interfaces, then virtual
 * machines. Each call wraps its result in a CloudResourceData tagged with the matching resource
 * type. Each listing uses a path scoped to a resource group when the job card names one, and to
 * the whole subscription otherwise. A job card that names a single resource produces null for that
 * entry. Network interfaces are given their public IP address values from a separate
 * subscription-wide listing before they are converted. Every item, whatever its type, is turned
 * into a key-value map with convertToMap.
 */
package com.mivivik.cloud.service;

import com.mivivik.cloud.resource.AzDisk;
import com.mivivik.cloud.resource.AzNetIf;
import com.mivivik.cloud.resource.AzNetIfIpConf;
import com.mivivik.cloud.resource.AzPublicIpAddress;
import com.mivivik.cloud.resource.AzVirtualMachine;
import com.mivivik.cloud.task.CloudResourceData;
import com.mivivik.cloud.task.CloudResourceData.CloudResourceType;
import com.mivivik.cloud.task.DiscoveryJobCard;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class AzureCloudVmService implements AzureCloudService {

    private static final Logger log = LoggerFactory.getLogger(AzureCloudVmService.class);

    /**
     * These are relative path templates whose {placeholders} buildUriString fills in order of
     * appearance: the subscription ID first, then the resource group.
     */
    private static final String AZ_LIST_DISKS_BY_SUBSCRIPTION = "/subscriptions/{subscriptionId}/providers/Microsoft.Compute/disks";
    private static final String AZ_LIST_DISKS_BY_RESOURCE_GROUP = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.Compute/disks";

    private static final String AZ_GET_DISK = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.Compute/disks/{diskName}";

    /**
     * Each resource family sends its own api-version query value, so a family's version can change
     * without touching the others, even where two values are equal.
     */
    private static final String DISK_API_VER = "2020-12-01";

    private static final String AZ_LIST_NETIFS_BY_SUBSCRIPTION = "/subscriptions/{subscriptionId}/providers/Microsoft.Network/networkInterfaces";
    private static final String AZ_LIST_NETIFS_BY_RESOURCE_GROUP = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.Network/networkInterfaces";

    private static final String AZ_GET_NETIFS = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.Network/networkInterfaces/{vmName}";

    private static final String NETIFS_API_VER = "2021-05-01";

    private static final String AZ_LIST_PUBLIC_IPS_BY_SUBSCRIPTION = "/subscriptions/{subscriptionId}/providers/Microsoft.Network/publicIPAddresses";

    private static final String PUBLIC_IPS_API_VER = "2021-05-01";

    private static final String AZ_LIST_VM_BY_SUBSCRIPTION = "/subscriptions/{subscriptionId}/providers/Microsoft.Compute/virtualMachines";
    private static final String AZ_LIST_VM_BY_RESOURCE_GROUP = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.Compute/virtualMachines";
    private static final String AZ_GET_VM = "/subscriptions/{subscriptionId}/resourceGroups/{resourceGroupName}/providers/Microsoft.Compute/virtualMachines/{vmName}";

    private static final String VM_API_VER = "2021-11-01";

    @Override
    public List<CloudResourceData> retrieveData(DiscoveryJobCard jobcard) throws CloudServiceException {

        // The checks run in order: the card must not be null, its type must be VIRTUAL_MACHINES,
        // and it must carry a subscription ID, because every path template starts with that ID.
        // Each failure uses code -1.
        if (jobcard == null) {
            throw new CloudServiceException("Retrieving virtual machine data: job card is null!", -1);
        } else if (jobcard.getResourceType() != CloudResourceType.VIRTUAL_MACHINES) {
            throw new CloudServiceException("Invalid type of resource " + jobcard.getResourceType() + " in the jobcard", -1);
        } else if (jobcard.getSubscriptionId() == null) {
            throw new CloudServiceException("Subscription ID in the job card is null", -1);
        }
        // One REST client serves all three listings for the same profile and customer, and it
        // fetches an access token for each request it sends.
        AzureRestService azrest = new AzureRestService(jobcard.getProfileId(), jobcard.getJobInfo().getCustomerId(), jobcard.getJobInfo().getCustomerName());

        // The result always holds three entries, in the fixed order disks, network interfaces,
        // virtual machines. Any entry is null when the card sets a resource name.
        List<CloudResourceData> result = new LinkedList<>();
        result.add(getDisks(azrest, jobcard));
        result.add(getNetworkIfs(azrest, jobcard));
        result.add(getVirtualMachines(azrest, jobcard));

        return result;
    }

    private CloudResourceData getDisks(AzureRestService azrest, DiscoveryJobCard jobcard) throws CloudServiceException {

        MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();
        queryParams.add("api-version", DISK_API_VER);
        String uri = null;
        List<AzDisk> jsonlist = null;

        // A resource name takes precedence over a resource group, which takes precedence over the
        // subscription. For example, a card with group "rg1" and no name lists only the disks in
        // rg1, while a card with neither lists every disk in the subscription.
        if (jobcard.getResourceName() != null) {
            // Single resource requests are not handled
            return null;
        } else if (jobcard.getResourceGroup() != null) {
            // Get list of resources within resource group
            uri = azrest.buildUriString(AZ_LIST_DISKS_BY_RESOURCE_GROUP, queryParams, jobcard.getSubscriptionId(), jobcard.getResourceGroup());
            jsonlist = azrest.getList(uri, AzDisk.class);
        } else {
            // Get list of resources within subscription
            uri = azrest.buildUriString(AZ_LIST_DISKS_BY_SUBSCRIPTION, queryParams, jobcard.getSubscriptionId());
            jsonlist = azrest.getList(uri, AzDisk.class);
        }

        List<Map<String, Object>> kvlist = new LinkedList<>();
        // The maps keep the order in which the REST client returned the items, which is page order
        // followed by order within each page.
        jsonlist.forEach(x -> kvlist.add(x.convertToMap()));

        return new CloudResourceData(kvlist, CloudResourceType.DISKS, jobcard.getJobInfo());
    }

    private CloudResourceData getNetworkIfs(AzureRestService azrest, DiscoveryJobCard jobcard) throws CloudServiceException {

        MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();
        queryParams.add("api-version", NETIFS_API_VER);
        String uri = null;
        List<AzNetIf> jsonlist = null;

        if (jobcard.getResourceName() != null) {
            // Single resource requests are not handled
            return null;
        } else if (jobcard.getResourceGroup() != null) {
            // Get list of resources within resource group
            uri = azrest.buildUriString(AZ_LIST_NETIFS_BY_RESOURCE_GROUP, queryParams, jobcard.getSubscriptionId(), jobcard.getResourceGroup());
            jsonlist = azrest.getList(uri, AzNetIf.class);
        } else {
            // Get list of resources within subscription
            uri = azrest.buildUriString(AZ_LIST_NETIFS_BY_SUBSCRIPTION, queryParams, jobcard.getSubscriptionId());
            jsonlist = azrest.getList(uri, AzNetIf.class);
        }

        // Add value of public IP to NetIfIpConf
        List<AzPublicIpAddress> pubips = getPublicIpAddresses(azrest, jobcard.getSubscriptionId());
        AzPublicIpAddress ip;
        // Every IP configuration of every interface is visited. Only configurations that reference
        // a public IP resource whose id appears in the fetched list get publicIp set; the rest are
        // left unchanged.
        for (AzNetIf netif : jsonlist) {
            List<AzNetIfIpConf> ipconfs = netif.getProperties().getIpConfigurations();
            for (AzNetIfIpConf ipconf: ipconfs) {
                // The publicIPAddress reference is a map, and only its "id" entry is read. A
                // missing reference yields a null id, and that configuration is skipped.
                String publicIpId = ipconf.getProperties().getPublicIPAddress() != null ? (String) ipconf.getProperties().getPublicIPAddress().get("id") : null;
                if (publicIpId != null) {
                    // This is a linear scan for each configuration, so the work grows with the
                    // number of configurations times the number of public IPs. If the same id
                    // appeared twice, findAny may return either entry.
                    ip = pubips.stream().filter(obj -> publicIpId.equals(obj.getId())).findAny().orElse(null);
                    if (ip != null) {
                        ipconf.getProperties().setPublicIp(ip.getProperties().getIpAddress());
                    }
                }

            }
        }

        List<Map<String, Object>> kvlist = new LinkedList<>();
        jsonlist.forEach(x -> kvlist.add(x.convertToMap()));

        return new CloudResourceData(kvlist, CloudResourceType.NETWORK_INTERFACES, jobcard.getJobInfo());
    }

    /**
     * Lists every public IP address in the subscription, following paging, even when the job card
     * limits interfaces to one resource group. As a result, an interface can pick up an address
     * that lives in another group.
     */
    private List<AzPublicIpAddress> getPublicIpAddresses(AzureRestService azrest, String subid) {

        MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();
        queryParams.add("api-version", PUBLIC_IPS_API_VER);
        String uri = azrest.buildUriString(AZ_LIST_PUBLIC_IPS_BY_SUBSCRIPTION, queryParams, subid);

        return azrest.getList(uri, AzPublicIpAddress.class);
    }

    private CloudResourceData getVirtualMachines(AzureRestService azrest, DiscoveryJobCard jobcard) throws CloudServiceException {

        MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();
        queryParams.add("api-version", VM_API_VER);
        String uri = null;
        List<AzVirtualMachine> jsonlist = null;

        if (jobcard.getResourceName() != null) {
            // Single resource requests are not handled
            return null;
        } else if (jobcard.getResourceGroup() != null) {
            // Get list of resources within resource group
            uri = azrest.buildUriString(AZ_LIST_VM_BY_RESOURCE_GROUP, queryParams, jobcard.getSubscriptionId(), jobcard.getResourceGroup());
            jsonlist = azrest.getList(uri, AzVirtualMachine.class);
        } else {
            // Get list of resources within subscription
            uri = azrest.buildUriString(AZ_LIST_VM_BY_SUBSCRIPTION, queryParams, jobcard.getSubscriptionId());
            jsonlist = azrest.getList(uri, AzVirtualMachine.class);
        }

        List<Map<String, Object>> kvlist = new LinkedList<>();
        jsonlist.forEach(x -> {
            // Logs each machine's name and id at debug level before its map is added.
            log.debug("name = {} and id = {}", x.getName(), x.getId());
            kvlist.add(x.convertToMap());
        });

        return new CloudResourceData(kvlist, CloudResourceType.VIRTUAL_MACHINES, jobcard.getJobInfo());
    }

    @Override
    public List<CloudResourceType> getSupportedResourceTypes() {
        // The supported types are looked up in the EXPANDED_RESOURCE_TYPES entry for
        // VIRTUAL_MACHINES rather than built here.
        return CloudResourceData.EXPANDED_RESOURCE_TYPES.get(CloudResourceType.VIRTUAL_MACHINES);
    }
}
