/*
 * Row holder for a virtual machine record, keyed by name, resourceGroup and subscriptionId
 * together. Its change-log data, equals and hashCode use the same eight fields. A change only in
 * tags, diskId, networkIfId, licenseType, provisioningState, osPublisher, id or last_updated
 * therefore neither appears in the change log nor makes two records unequal.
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
public class AzVirtualMachinesOrm implements CloudResourceOrm {
    private String name;
    private String resourceGroup;
    private String subscriptionId;
    /**
     * A String that is not part of the primary key.
     */
    private String id;
    private String location;
    private String tags;
    private String vmSize;
    private String osType;
    private String osSku;
    private String osVersion;
    private String osPublisher;
    private String diskId;
    private String networkIfId;
    private String licenseType;
    private String provisioningState;
    private Timestamp last_updated;

    @Override
    public String getTableName(){
        return DbTableNames.AZURE_VIRTUAL_MACHINES;

    }

    @Override
    public Set<String> getPrimaryKeys() {
        // The three field names together identify a row, and a new set is built on each call.
        return new HashSet<String>() {{
            add("name");
            add("resourceGroup");
            add("subscriptionId");
        }};
    }

    @Override
    public Map<String, Object> getChangeLogData() {
        return new HashMap<String, Object>() {{
            put("name", name);
            put("subscriptionId", subscriptionId);
            put("resourceGroup", resourceGroup);
            put("location", location);
            put("vmSize", vmSize);
            put("osType", osType);
            put("osSku", osSku);
            put("osVersion", osVersion);
        }};
    }

    public boolean equals(final Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;
        AzVirtualMachinesOrm o = (AzVirtualMachinesOrm) other;

        // The chain stops at the first field that differs, so equality needs all eight to match.
        // Each must be non-null in both objects or compare throws NullPointerException.
        return Comparator.comparing(AzVirtualMachinesOrm::getName)
                .thenComparing(AzVirtualMachinesOrm::getSubscriptionId)
                .thenComparing(AzVirtualMachinesOrm::getResourceGroup)
                .thenComparing(AzVirtualMachinesOrm::getLocation)
                .thenComparing(AzVirtualMachinesOrm::getVmSize)
                .thenComparing(AzVirtualMachinesOrm::getOsType)
                .thenComparing(AzVirtualMachinesOrm::getOsSku)
                .thenComparing(AzVirtualMachinesOrm::getOsVersion)
                .compare(this, o) == 0;
    }

    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal records share a hash code.
        return Objects.hash(name, subscriptionId, resourceGroup, location, vmSize, osType, osSku, osVersion);
    }
}
