/*
 * Row model for a container group, where Lombok generates the accessors and equals and hashCode
 * are written by hand. The table key is name, resource group and subscription, but equality and
 * the change-log map also take location and OS type. As a result, two rows that differ only in IP
 * address, tags or state count as equal.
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
public class AzContainerGroupsOrm implements CloudResourceOrm {

	private String name;
	private String resourceGroup;
	private String subscriptionId;
	private String id;
	private String location;
	private String tags;
	private String osType;
	private String ipAddress;
	private String fqdn;
	private String ports;
	private String ipAddressType;
	private String sku;
	private String provisioningState;
	private Timestamp last_updated;
	
	@Override
	public String getTableName() {
		return DbTableNames.AZURE_CONTAINER_GROUPS;
	}
	
	@Override
	public Set<String> getPrimaryKeys() {
		// Double-brace initialisation creates a new anonymous HashSet on every call, so no
		// instance is shared between callers.
		return new HashSet<String>() {{
				add("name");
				add("resourceGroup");
				add("subscriptionId");
			}};
	}
	
	@Override
	public Map<String, Object> getChangeLogData() {
		// The keys match the property names of the fields that equals compares.
		return new HashMap<String, Object>() {{
			put("name", name);
			put("subscriptionId", subscriptionId);
			put("resourceGroup", resourceGroup);
			put("location", location);
			put("osType", osType);
		}};
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		
		if (other == null) {
			return false;
		}
		
		if (getClass() != other.getClass()) {
			return false;
		}
		
		AzContainerGroupsOrm o = (AzContainerGroupsOrm) other;
		// Compares the same five fields that hashCode hashes, which keeps the two methods
		// consistent.
		return (Comparator.comparing(AzContainerGroupsOrm::getName)
				.thenComparing(AzContainerGroupsOrm::getSubscriptionId)
				.thenComparing(AzContainerGroupsOrm::getResourceGroup)
				.thenComparing(AzContainerGroupsOrm::getLocation)
				.thenComparing(AzContainerGroupsOrm::getOsType)
				.compare(this, o) == 0);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(this.name, this.subscriptionId, this.resourceGroup, this.location, this.osType);
	}
	
}
