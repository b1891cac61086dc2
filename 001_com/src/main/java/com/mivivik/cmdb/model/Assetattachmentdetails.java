/*
 * Maps each row of assetattachmentdetails to a Hibernate entity, which the session factory's
 * package scan picks up; Lombok's @Data supplies accessors, equals, hashCode and toString.
 */
package com.mivivik.cmdb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A file attached to an asset field (itemDetailsId 0: the asset itself).
 */
@Data
@Entity
@Table(name = "assetattachmentdetails")
public class Assetattachmentdetails {

	/**
	 * No generation strategy is declared, so the id is assigned: it must be set before the entity
	 * is saved.
	 */
	@Id
	@Column(name = "AttachmentID")
	private int attachmentId;
	@Column(name = "AttachmentName")
	private String attachmentName;
	@Column(name = "AssetID")
	private int assetId;
	@Column(name = "ItemDetailsID")
	private int itemDetailsId;
	@Column(name = "AttachStatus")
	private int attachStatus;
}
