/*
 * Contract exposing a record's table name, key fields and change-log values.
 */
package com.mivivik.cloud.db;

import java.util.Map;
import java.util.Set;

public interface CloudResourceOrm {
    String getTableName();
    Set<String> getPrimaryKeys();
    Map<String, Object> getChangeLogData();
}
