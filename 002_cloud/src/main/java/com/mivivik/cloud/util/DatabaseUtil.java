/*
 * Builds named-parameter INSERT, upsert, UPDATE and DELETE statements in which each key is both
 * the column name and its :name placeholder. This lets the same map be passed as the parameters to
 * a NamedParameterJdbcTemplate. Table and column names are concatenated as given.
 */
package com.mivivik.cloud.util;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DatabaseUtil {

	private static final String DB_TIMESTAMP_COLUMN = "last_updated";

	public static String prepareInsertSqlString(String tablename, Map<String, Object> map) {
		return prepareInsertSqlString(tablename, map.keySet());
	}

	public static String prepareInsertSqlString(String tablename, Set<String> keyset) {
		// For keys a and b in table t this gives INSERT INTO t (a, b) VALUES (:a, :b).
		// Placeholders bind by name, so order across the two joins does not matter.
		StringBuilder sql = new StringBuilder()
			.append("INSERT INTO ").append(tablename).append(" (")
			.append(keyset.stream().collect(Collectors.joining(", ")))
			.append(") VALUES (:")
			.append(keyset.stream().collect(Collectors.joining(", :")))
			.append(")");
		return sql.toString();
	}

	public static String prepareInsertUpdateSqlString(String tablename, Map<String, Object> map, boolean updateTimestamp) {
		return prepareInsertUpdateSqlString(tablename, map.keySet(), updateTimestamp);
	}

	public static String prepareInsertUpdateSqlString(String tablename, Set<String> keyset, boolean updateTimestamp) {
		// ON DUPLICATE KEY UPDATE is MySQL syntax. When the row's key already exists, every listed
		// column, keys included, is set to its new value, and last_updated is set to NOW() if
		// asked.
		StringBuilder sql = new StringBuilder()
			.append("INSERT INTO ").append(tablename).append(" (")
			.append(keyset.stream().collect(Collectors.joining(", ")))
			.append(") VALUES (:")
			.append(keyset.stream().collect(Collectors.joining(", :")))
			.append(") ")
			.append("ON DUPLICATE KEY UPDATE ")
			.append(((updateTimestamp) ? DB_TIMESTAMP_COLUMN + "=NOW(), " : ""))
			.append(keyset.stream().map(s -> s+"=:"+s).collect(Collectors.joining(", ")));
		return sql.toString();
	}

	public static String prepareUpdateSqlString(String tablename, Map<String, Object> columns, Map<String, Object> primarykeys, boolean updateTimestamp) {
		Set<String> primaryKeyset = (primarykeys != null)? primarykeys.keySet() : null;
		return prepareUpdateSqlString(tablename, columns.keySet(), primaryKeyset, updateTimestamp);
	}

	public static String prepareUpdateSqlString(String tablename, Set<String> columnsKeyset, Set<String> primaryKeyset, boolean updateTimestamp) {
		StringBuilder update = new StringBuilder()
			.append("UPDATE ").append(tablename).append(" SET ")
			.append(((updateTimestamp) ? DB_TIMESTAMP_COLUMN + "=NOW(), " : ""))
			.append(columnsKeyset.stream().map(s -> s+"=:"+s).collect(Collectors.joining(", ")));
		// With no primary keys the statement has no WHERE clause and updates every row. A key that
		// is also among the columns shares one :name value.
		if (primaryKeyset != null) {
			update.append(" WHERE ").append(primaryKeyset.stream().map(s -> s+"=:"+s).collect(Collectors.joining(" and ")));
		}
		return update.toString();
	}

	public static String prepareDeleteSqlString(String tablename, Map<String, Object> primarykeys) {
		return prepareDeleteSqlString(tablename, primarykeys.keySet());
	}

	public static String prepareDeleteSqlString(String tablename, Set<String> primarykeys) {
		// Key conditions are joined with and, e.g. keys id and sub give WHERE id=:id and sub=:sub.
		StringBuilder sql = new StringBuilder()
			.append("DELETE FROM ").append(tablename)
			.append(" WHERE ").append(primarykeys.stream().map(s -> s+"=:"+s).collect(Collectors.joining(" and ")));
		return sql.toString();
	}
}
