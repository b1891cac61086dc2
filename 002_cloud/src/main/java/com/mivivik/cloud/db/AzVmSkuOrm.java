/*
 * Row holder for a VM size record whose identity is its name alone. The primary key, change-log
 * data, equals and hashCode all use only name. Two records with the same name but different vcpus
 * or memoryGB therefore count as equal.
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
public class AzVmSkuOrm implements CloudResourceOrm {
    private String name;
    private String tier;
    private String size;
    private int maxResourceVolMB;
    private int osVHDdiskSizeMB;
    private int gpus;
    private int vcpus;
    private int vcpusAvailable;
    private int vcpusPerCore;
    private float memoryGB;
    private Timestamp last_updated;

    @Override
    public String getTableName(){
        return DbTableNames.AZURE_VM_SKU;

    }

    @Override
    public Set<String> getPrimaryKeys() {
        return new HashSet<String>() {{
            // A single-field key, matching the one field equals compares.
            add("name");
        }};
    }

    @Override
    public Map<String, Object> getChangeLogData() {
        return new HashMap<String, Object>() {{
            put("name", name);
        }};
    }

    public boolean equals(final Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;
        AzVmSkuOrm o = (AzVmSkuOrm) other;

        // name must be non-null in both objects, since the comparator calls compareTo on it
        // directly.
        return Comparator.comparing(AzVmSkuOrm::getName)
                .compare(this, o) == 0;
    }

    public int hashCode() {
        return Objects.hash(name);
    }
}
