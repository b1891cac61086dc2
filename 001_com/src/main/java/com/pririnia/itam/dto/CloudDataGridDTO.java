package com.pririnia.itam.dto;

import lombok.Data;

/**
 * A row of the cloud discovery grid; the properties are the column aliases of its query.
 */
@Data
public class CloudDataGridDTO {
	private String subscriptionid;
	private String subscriptionCount;
	private String name;
}
