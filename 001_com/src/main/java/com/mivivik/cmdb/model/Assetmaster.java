package com.mivivik.cmdb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * An asset; the DAO's HQL updates its acceptance status and last update time.
 */
@Data
@Entity
@Table(name = "assetmaster")
public class Assetmaster {

	@Id
	@Column(name = "AssetID")
	private int assetId;
	@Column(name = "UserApproveStatus")
	private int userApproveStatus;
	@Column(name = "Lastupdatedtime")
	private java.util.Date lastupdatedtime;
}
