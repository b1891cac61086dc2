package com.pririnia.itam.dto;

import lombok.Data;

/**
 * A row of the cloud discovery grid; the properties are the column aliases of its query.
 */
@Data
public class NodePoolsDTO {
	private String name;
	private String resourceGroup;
	private String subscriptionId;
	private String provisioningState;
	private String powerState;
	private String k8sVersion;
	private String nodeSize;
	private String osDiskSzGB;
	private String tags;
}
