package com.mivivik.cmdb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * The value of a life cycle field of an asset in one of its statuses.
 */
@Data
@Entity
@Table(name = "assetcontrolflowdetails")
public class Assetcontrolflowdetails {

	@Id
	@Column(name = "AssetControlFlowDetailsID")
	private int id;
	@Column(name = "SiteID")
	private int siteId;
	@Column(name = "AssetID")
	private int assetId;
	@Column(name = "AssetStatus_ID")
	private int assetStatusId;
	@Column(name = "AssetDetailsID")
	private int assetDetailsId;
	@Column(name = "AssetValue")
	private String assetValue;
}
