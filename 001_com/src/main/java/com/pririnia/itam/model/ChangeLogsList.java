package com.pririnia.itam.model;

import lombok.Data;

/**
 * Filter of the change log page: the period (in the user's time zone) and the resource.
 */
@Data
public class ChangeLogsList {
	private String displayName;
	private String resourceType;
	private String from;
	private String toTime;
}
