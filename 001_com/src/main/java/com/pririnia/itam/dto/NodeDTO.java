package com.pririnia.itam.dto;

import lombok.Data;

/**
 * A row of the cloud discovery grid; the properties are the column aliases of its query.
 */
@Data
public class NodeDTO {
	private String name;
	private String nodePoolName;
	private String resourceGroup;
	private String subscriptionId;
	private String status;
	private String internalIP;
	private String kernelVersion;
	private String kubeProxyVersion;
}
