package com.pririnia.itam.dto;

import lombok.Data;

/**
 * A row of the cloud discovery grid; the properties are the column aliases of its query.
 */
@Data
public class NetworkInterface {
	private String resourceGroup;
	private String subscriptionId;
	private String name;
	private String location;
	private String privateIp;
	private String publicIp;
	private String macAddress;
	private String dnsServers;
	private String lastupdatedtime;
	private String tags;
}
