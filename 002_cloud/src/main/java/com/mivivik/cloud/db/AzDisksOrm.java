/*
 * Row model for a managed disk, where Lombok supplies the accessors and equals and hashCode are
 * written by hand. Rows are keyed by name, resource group and subscription, and both equality and
 * the change-log map add location and size.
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
public class AzDisksOrm implements CloudResourceOrm {
	
	private String name;
	private String resourceGroup;
	private String subscriptionId;
	private String id;
	private String location;
	private String tags;
	private int diskSizeGB;
	private Timestamp timeCreated;
	private String diskState;
	private String diskSku;
	private Timestamp last_updated;
	
	@Override
	public String getTableName() {
		return DbTableNames.AZURE_DISKS;
	}
	
	@Override
	public Set<String> getPrimaryKeys() {
		// A new set is created per call; location and diskSizeGB are compared by equals but are
		// not part of the key.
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
			put("diskSizeGB", diskSizeGB);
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
		
		AzDisksOrm o = (AzDisksOrm) other;
		// A disk whose state, SKU, tags, id or creation time has changed still equals its earlier
		// copy, because those fields are not compared. For example, two rows that differ only in
		// diskState are equal.
		return (Comparator.comparing(AzDisksOrm::getName)
				.thenComparing(AzDisksOrm::getSubscriptionId)
				.thenComparing(AzDisksOrm::getResourceGroup)
				.thenComparing(AzDisksOrm::getLocation)
				.thenComparing(AzDisksOrm::getDiskSizeGB)
				.compare(this, o) == 0);
	}
	
	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares.
		return Objects.hash(this.name, this.subscriptionId, this.resourceGroup, this.location, this.diskSizeGB);
	}

}
