package com.pririnia.itam.dto;

import lombok.Data;

/**
 * A row of the cloud discovery grid; the properties are the column aliases of its query.
 */
@Data
public class ContainerGroups {
	private String name;
	private String resourceGroup;
	private String subscriptionId;
	private String subscriptionName;
	private String ostype;
}
