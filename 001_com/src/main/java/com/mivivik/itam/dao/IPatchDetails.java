package com.mivivik.itam.dao;

import java.util.List;
import java.util.Map;

/**
 * Runs a grid's SQL and returns its rows as maps keyed by column alias.
 */
public interface IPatchDetails {

	/**
	 * @param sql           SQL with named parameters
	 * @param params        the values of the named parameters
	 * @param returnAllData true for every row (exports); false for the page the grid's filters ask
	 *                      for ("page", from 1, of "rows" rows)
	 * @param filters       the grid's request parameters, with "tenantName"
	 */
	List<Map<String, Object>> getPatchDetails(String sql, Map<String, Object> params, boolean returnAllData, Map<String, String> filters);
}
