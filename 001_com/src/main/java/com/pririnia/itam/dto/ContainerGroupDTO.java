package com.pririnia.itam.dto;

import lombok.Data;

/**
 * A row of the cloud discovery grid; the properties are the column aliases of its query.
 */
@Data
public class ContainerGroupDTO {
	private String name;
	private String containerGroup;
	private String resourceGroup;
	private String subscriptionId;
	private String image;
	private String cpus;
	private String memoryGB;
	private String ports;
}
