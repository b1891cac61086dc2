/*
 * Maps usermgmt_master rows to an entity and, through the shared UserID, joins the userdetails row
 * of the same user.
 */
package com.mivivik.cmdb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;

/**
 * A user's profile, with the sign-in details of the same UserID.
 */
@Data
@Entity
@Table(name = "usermgmt_master")
public class UserMgmtMaster {

	@Id
	@Column(name = "UserID")
	private int userId;
	@Column(name = "FullName")
	private String fullName;
	@Column(name = "EmailAddress")
	private String emailAddress;
	@Column(name = "EmployeeID")
	private String employeeId;
	@OneToOne
	@JoinColumn(name = "UserID", insertable = false, updatable = false)
	private UserDetails userDetails;
}
