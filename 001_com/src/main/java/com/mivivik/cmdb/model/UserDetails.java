/*
 * Maps userdetails rows to an entity keyed by an assigned UserID.
 */
package com.mivivik.cmdb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A user's sign-in details (UserStatus 0: active).
 */
@Data
@Entity
@Table(name = "userdetails")
public class UserDetails {

	@Id
	@Column(name = "UserID")
	private int userId;
	@Column(name = "UserName")
	private String userName;
	/**
	 * Only rows with 0 here pass Sapphire.checkModuleAccess, which counts active users alone.
	 */
	@Column(name = "UserStatus")
	private int userStatus;
}
