package com.mivivik.cmdb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A service desk ticket and the problem it belongs to.
 */
@Data
@Entity
@Table(name = "sdservicereqmaster")
public class SdServiceReqMaster {

	@Id
	@Column(name = "RequestID")
	private String requestId;
	@Column(name = "ProblemID")
	private String problemId;
}
