package com.pririnia.itam.dto;

import lombok.Data;

/**
 * A row of the cloud discovery grid; the properties are the column aliases of its query.
 */
@Data
public class PodsDTO {
	private String name;
	private String nodeName;
	private String resourceGroup;
	private String subscriptionId;
	private String namespace;
	private String restartCount;
	private String podIP;
}
