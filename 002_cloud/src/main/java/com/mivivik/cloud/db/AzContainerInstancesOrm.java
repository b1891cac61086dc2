/*
 * Row model for a container in a container group, where Lombok supplies the accessors and equals
 * and hashCode are written by hand. The primary key adds containerGroup to name, resource group
 * and subscription. Equality also covers image, CPU count and memory, matching the change-log map
 * field for field.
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
public class AzContainerInstancesOrm implements CloudResourceOrm {
	
	private String name;
	private String resourceGroup;
	private String subscriptionId;
	private String containerGroup;
	private String image;
	private int cpus;
	private float memoryGB;
	private String ports;
	private Timestamp last_updated;
	
	@Override
	public String getTableName() {
		return DbTableNames.AZURE_CONTAINER_INSTANCES;
	}
	
	@Override
	public Set<String> getPrimaryKeys() {
		// Four key columns, with a new set created on each call.
		return new HashSet<String>() {{
				add("name");
				add("containerGroup");
				add("resourceGroup");
				add("subscriptionId");
			}};
	}
	
	/**
	 * ports and last_updated do not affect equality or the change-log data.
	 */
	@Override
	public Map<String, Object> getChangeLogData() {
		return new HashMap<String, Object>() {{
			put("name", name);
			put("subscriptionId", subscriptionId);
			put("resourceGroup", resourceGroup);
			put("containerGroup", containerGroup);
			put("image", image);
			put("cpus", cpus);
			put("memoryGB", memoryGB);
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
		
		AzContainerInstancesOrm o = (AzContainerInstancesOrm) other;
		// cpus and memoryGB are boxed, so memory is compared with Float.compareTo: 1.5 matches
		// 1.5, NaN equals NaN, and 0.0 differs from -0.0.
		return (Comparator.comparing(AzContainerInstancesOrm::getName)
				.thenComparing(AzContainerInstancesOrm::getSubscriptionId)
				.thenComparing(AzContainerInstancesOrm::getResourceGroup)
				.thenComparing(AzContainerInstancesOrm::getContainerGroup)
				.thenComparing(AzContainerInstancesOrm::getImage)
				.thenComparing(AzContainerInstancesOrm::getCpus)
				.thenComparing(AzContainerInstancesOrm::getMemoryGB)
				.compare(this, o) == 0);
	}
	
	@Override
	public int hashCode() {
		// Float.hashCode works on the same bit pattern that Float.compareTo treats as equal, so
		// hashing and equality agree.
		return Objects.hash(this.name, this.subscriptionId, this.resourceGroup, this.containerGroup, this.image, this.cpus, this.memoryGB);
	}
	
}
