package com.pririnia.itam.dto;

import lombok.Data;

/**
 * A row of the cloud discovery grid; the properties are the column aliases of its query.
 */
@Data
public class ServicesDTO {
	private String name;
	private String clusterName;
	private String resourceGroup;
	private String subscriptionId;
	private String nameSpace;
	private String type;
	private String clusterIP;
	private String ports;
}
