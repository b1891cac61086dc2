/*
 * Row holder for a subscription record that implements CloudResourceOrm: it reports its table
 * constant, keys rows by subscriptionId, and treats two records as equal by the same three fields
 * it returns as change-log data. Lombok's @Data supplies the getters that equals calls.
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
public class AzSubscriptionsOrm implements CloudResourceOrm {
    private int id;
    private String subscriptionId;
    private String tenantId;
    private String displayName;
    private String state;
    private Timestamp last_updated;

    @Override
    public String getTableName(){
        return DbTableNames.AZURE_SUBSCRIPTIONS;

    }
    @Override
    public Set<String> getPrimaryKeys() {
        // Builds a new set on each call, so a caller may change it without affecting later calls.
        return new HashSet<String>() {{
            add("subscriptionId");
        }};
    }

    @Override
    public Map<String, Object> getChangeLogData() {
        return new HashMap<String, Object>() {{
            put("subscriptionId", subscriptionId);
            put("displayName", displayName);
            put("state", state);
        }};
    }

    public boolean equals(final Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;
        AzSubscriptionsOrm o = (AzSubscriptionsOrm) other;

        // Equal only when subscriptionId, displayName and state all match, while id, tenantId and
        // last_updated are ignored. A null in any compared field of either object makes compare
        // throw NullPointerException.
        return Comparator.comparing(AzSubscriptionsOrm::getSubscriptionId)
                .thenComparing(AzSubscriptionsOrm::getDisplayName)
                .thenComparing(AzSubscriptionsOrm::getState)
                .compare(this, o) == 0;
    }

    public int hashCode() {
        return Objects.hash(subscriptionId, displayName, state);
    }
}
