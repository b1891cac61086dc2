/*
 * Holds one resource group row for DbTableNames.AZURE_RESOURCE_GROUPS, keyed by name and
 * subscriptionId only. equals, hashCode and getChangeLogData all use name, subscriptionId and
 * location, so a group whose location differs between two records is unequal. Tags and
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

import lombok.Getter;
import lombok.ToString;

@ToString
public class AzResourceGroupsOrm implements CloudResourceOrm {
    public String getTableName(){ return DbTableNames.AZURE_RESOURCE_GROUPS; }
    /**
     * Two key columns; the resourceGroup field is not among them and is not compared in equals.
     */
    public Set<String> getPrimaryKeys(){ return new HashSet<String>() {{ add("name"); add("subscriptionId"); }}; }
    public Map<String, Object> getChangeLogData(){ return new HashMap<String, Object>() {{ put("name", name); put("subscriptionId", subscriptionId); put("location", location); }}; };

    @Override
    public boolean equals(Object other) {
        if (this == other)
          return true;
        if (other == null)
          return false;
        if (this.getClass() != other.getClass()) {
            return false;
        }
        AzResourceGroupsOrm o = (AzResourceGroupsOrm)other;
        // Stops at the first differing field. Each of the three getters must return non-null once
        // it is reached, or compareTo throws NullPointerException.
        return Comparator.comparing(AzResourceGroupsOrm::getName)
                .thenComparing(AzResourceGroupsOrm::getSubscriptionId)
                .thenComparing(AzResourceGroupsOrm::getLocation)
                .compare(this, o) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hash(name, subscriptionId, location);
    }

    @Getter private String name;
    @Getter private String resourceGroup;
    @Getter private String subscriptionId;
    @Getter private String location;
    @Getter private String tags;
    @Getter private Timestamp last_updated;
    public void setName(String name){ this.name = name; }
    public void setResourceGroup(String resourceGroup){ this.resourceGroup = resourceGroup; }
    public void setSubscriptionId(String subscriptionId){ this.subscriptionId = subscriptionId; }
    public void setLocation(String location){ this.location = location; }
    public void setTags(String tags){ this.tags = tags; }
    public void setLast_updated(Timestamp last_updated){ this.last_updated = last_updated; }
}
