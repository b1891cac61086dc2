package com.pririnia.tkd.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One audit log entry of a configuration change, written by Sapphire.insertAuditLog.
 * action: 1 added, 2 updated.
 */
@Data
@AllArgsConstructor
public class AuditlogConfigDetail {
	private int siteId;
	private int moduleId;
	private int profileId;
	private String description;
	private String oldValue;
	private String newValue;
	private int userId;
	private String ip;
	private int action;
	private String name;
}
