/*
 * Runs caller-supplied named-parameter SQL on the tenant's database over one fresh JDBC connection
 * per call, and wraps it in an outer LIMIT when only one page is wanted.
 */
package com.mivivik.itam.dao;

import IMSPackage.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.stereotype.Repository;

/**
 * Runs grid SQL on the tenant's database, one page of it unless all data is asked for.
 */
@Repository
public class PatchDetailsDao implements IPatchDetails {

	private static final int DEFAULT_ROWS = 10;

	@Override
	public List<Map<String, Object>> getPatchDetails(String sql, Map<String, Object> params, boolean returnAllData, Map<String, String> filters) {
		// A copy, so the paging parameters added below never reach the caller's map.
		Map<String, Object> values = new HashMap<>(params);
		String query = sql;
		if (!returnAllData) {
			// Missing or non-numeric values fall back to 10 rows and page 1, and both are raised
			// to at least 1; page 3 of 25 rows gives offset (3-1)*25 = 50 and count 25.
			int rows = Math.max(1, NumberUtils.toInt(filters.get("rows"), DEFAULT_ROWS));
			int page = Math.max(1, NumberUtils.toInt(filters.get("page"), 1));
			// Wrapping the query as a derived table pages it without parsing it and keeps its own
			// ORDER BY, using MySQL's LIMIT offset, count form.
			query = "SELECT * FROM (" + sql + ") grid LIMIT :gridOffset, :gridRows";
			values.put("gridOffset", (page - 1) * rows);
			values.put("gridRows", rows);
		}
		// The template gets the connection through a SingleConnectionDataSource told to suppress
		// close, so only this try-with-resources closes it; a SQLException from opening or closing
		// the connection becomes Spring's unchecked DataAccessResourceFailureException.
		try (Connection conn = new connection().getConnection(filters.get("tenantName"))) {
			return new NamedParameterJdbcTemplate(new SingleConnectionDataSource(conn, true)).queryForList(query, values);
		} catch (SQLException e) {
			throw new DataAccessResourceFailureException(e.getMessage(), e);
		}
	}
}
