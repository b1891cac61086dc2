/*
 * Maps Servicedesklocationmaster rows to an entity: an assigned LocationID with its display name.
 */
package com.mivivik.cmdb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A service desk location.
 */
@Data
@Entity
@Table(name = "Servicedesklocationmaster")
public class Servicedesklocationmaster {

	/**
	 * assetmaster.Location holds this id, as the example's seeded location 900 shows.
	 */
	@Id
	@Column(name = "LocationID")
	private int locationId;
	@Column(name = "LocationName")
	private String locationName;
}
