/*
 * Maps rows of assetcontrolflowconfig_additionalparams to the dependent-field query stored for
 * each pair of control flow configuration id and asset details id.
 */
package com.mivivik.cmdb.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;

/**
 * Configuration of a field: the query that fills its dependent field.
 */
@Data
@Entity
@Table(name = "assetcontrolflowconfig_additionalparams")
public class AssetcontrolflowconfigAdditionalparams {

	@EmbeddedId
	private Id id;
	@Column(name = "DependentFieldPopulaterQuery")
	private String dependentFieldPopulaterQuery;

	@Data
	@Embeddable
	public static class Id implements Serializable {
		private static final long serialVersionUID = 1L;
		@Column(name = "ControlFlowConfigID")
		private int controlFlowConfigId;
		@Column(name = "AssetDetailsID")
		private int assetDetailsId;
	}
}
