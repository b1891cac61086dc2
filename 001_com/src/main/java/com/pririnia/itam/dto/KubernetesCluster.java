package com.pririnia.itam.dto;

import lombok.Data;

/**
 * A row of the cloud discovery grid; the properties are the column aliases of its query.
 */
@Data
public class KubernetesCluster {
	private String hostName;
	private String resourceGroup;
	private String subscriptionId;
	private String subscriptionName;
	private String k8sVersion;
	private String nodePools;
}
