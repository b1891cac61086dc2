package com.pririnia.itam.dto;

import lombok.Data;

/**
 * A row of the cloud discovery grid; the properties are the column aliases of its query.
 */
@Data
public class VirtualMachineDTO {
	private String virtualMachine;
	private String resourceGroup;
	private String subscriptionId;
	private String subscriptionName;
	private String vmSize;
	private String ostype;
	private String location;
	private String state;
	private String lastupdatedtime;
	private String networkInterfaceId;
	private String diskId;
}
