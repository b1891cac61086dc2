package com.pririnia.itam.dto;

import lombok.Data;

/**
 * A row of the cloud discovery grid; the properties are the column aliases of its query.
 */
@Data
public class Disk {
	private String name;
	private String resourceGroup;
	private String subscriptionId;
	private String location;
	private String diskSizeGB;
	private String timeCreated;
	private String diskState;
	private String lastUpdatedTime;
	private String tags;
}
