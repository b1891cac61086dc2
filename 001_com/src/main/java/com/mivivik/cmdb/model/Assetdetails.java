/*
 * Maps rows of assetdetails, one stored value per asset and additional field, to a Hibernate
 * entity with an assigned AssetDetailsID.
 */
package com.mivivik.cmdb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * The value of an additional field of an asset.
 */
@Data
@Entity
@Table(name = "assetdetails")
public class Assetdetails {

	@Id
	@Column(name = "AssetDetailsID")
	private int id;
	@Column(name = "AssetID")
	private int assetId;
	@Column(name = "ItemDetailsID")
	private int itemDetailsId;
	/**
	 * Held as text whatever the field's kind; the example stores "16 GB".
	 */
	@Column(name = "AssetValue")
	private String assetValue;
}
