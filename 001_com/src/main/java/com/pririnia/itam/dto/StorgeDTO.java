package com.pririnia.itam.dto;

import lombok.Data;

/**
 * A row of the cloud discovery grid; the properties are the column aliases of its query.
 */
@Data
public class StorgeDTO {
	private String name;
	private String clusterName;
	private String resourceGroup;
	private String subscriptionId;
	private String provisioner;
	private String reclaimPolicy;
	private String volumeBindingMode;
	private String createdTime;
	private String lastupdatedtime;
}
