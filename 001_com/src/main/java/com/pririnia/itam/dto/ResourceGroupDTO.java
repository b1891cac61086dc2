package com.pririnia.itam.dto;

import lombok.Data;

/**
 * A row of the cloud discovery grid; the properties are the column aliases of its query.
 */
@Data
public class ResourceGroupDTO {
	private String resourceType;
	private String resourceGroupCount;
	private String subscriptionid;
	private String name;
}
