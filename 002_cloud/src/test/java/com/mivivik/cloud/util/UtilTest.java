/*
 * Tests the util helpers: AuthUtil encryption round trips, JsonToJavaClass source generation
 * checked by compiling its output, DatabaseUtil's named-parameter SQL builders and Converters'
 * formatting of Azure values. The generator test sets system properties that stay set for the rest
 * of the JVM.
 */
package com.mivivik.cloud.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilTest {

    @Test
    void encryptThenDecryptGivesTheTextBackAndAWrongKeyGivesNull() {
        // This uses the default key. Decrypting with a customer that has no key file, or
        // decrypting text that was never encrypted, returns null rather than throwing.
        String encrypted = AuthUtil.encrypt("s3cret");
        assertNotEquals("s3cret", encrypted);
        assertEquals("s3cret", AuthUtil.decrypt(encrypted));
        // No key file for this customer
        assertNull(AuthUtil.decrypt(encrypted, "nosuchcustomer"));
        assertNull(AuthUtil.decrypt("not-encrypted"));
    }

    @Test
    void jsonToJavaClassWritesClassesThatCompile(@TempDir Path dir) throws Exception {
        Path json = dir.resolve("order.json");
        Files.writeString(json, "{\"id\": 7, \"customer\": {\"name\": \"A\"}, \"lines\": [{\"sku\": \"x\", \"qty\": 2.5}]}");
        Path out = dir.resolve("src");
        // JsonToJavaClass reads its input file, output directory and package from system
        // properties, so they must be set before main is called.
        System.setProperty("sourceJson", json.toString());
        System.setProperty("targetDir", out.toString());
        System.setProperty("packageName", "com.example.gen");
        JsonToJavaClass.main(new String[0]);
        List<String> sources = Files.walk(out).filter(p -> p.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList());
        // The root class file may start with either letter case, but the nested customer object
        // must yield its own Customer class.
        assertTrue(sources.stream().anyMatch(s -> s.endsWith("Order.java") || s.endsWith("order.java")), sources.toString());
        assertTrue(sources.stream().anyMatch(s -> s.endsWith("Customer.java")), sources.toString());
        // The javac arguments are the test run's class path so generated code can use the same
        // libraries, a classes output directory, then every generated source. A return of 0 means
        // all compiled, and getSystemJavaCompiler needs a JDK.
        String[] args = new String[sources.size() + 4];
        args[0] = "-cp"; args[1] = System.getProperty("java.class.path"); args[2] = "-d"; args[3] = dir.resolve("classes").toString();
        for (int i = 0; i < sources.size(); i++) args[i + 4] = sources.get(i);
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
        // The package name com.example.gen maps to the directory path under the classes directory.
        assertTrue(new File(dir.toFile(), "classes/com/example/gen/Customer.class").isFile());
    }

    @Test
    void databaseUtilBuildsNamedParameterSql() {
        // LinkedHashMap keeps insertion order, which fixes the column order name, location in the
        // expected SQL.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("name", "vm1");
        row.put("location", "eastus");
        assertEquals("INSERT INTO t (name, location) VALUES (:name, :location)", DatabaseUtil.prepareInsertSqlString("t", row));
        // The true flag adds last_updated=NOW() ahead of the column assignments, and false leaves
        // it out.
        assertEquals("INSERT INTO t (name, location) VALUES (:name, :location) ON DUPLICATE KEY UPDATE last_updated=NOW(), name=:name, location=:location",
                DatabaseUtil.prepareInsertUpdateSqlString("t", row, true));
        assertEquals("INSERT INTO t (name, location) VALUES (:name, :location) ON DUPLICATE KEY UPDATE name=:name, location=:location",
                DatabaseUtil.prepareInsertUpdateSqlString("t", row, false));
        Map<String, Object> keys = new LinkedHashMap<>();
        // Only the key names matter here; they become the WHERE terms joined by "and".
        keys.put("name", null);
        keys.put("subscriptionId", null);
        assertEquals("UPDATE t SET location=:location WHERE name=:name and subscriptionId=:subscriptionId",
                DatabaseUtil.prepareUpdateSqlString("t", Map.of("location", "x"), keys, false));
        // A null key map gives no WHERE clause.
        assertEquals("UPDATE t SET last_updated=NOW(), location=:location",
                DatabaseUtil.prepareUpdateSqlString("t", Map.of("location", "x"), null, true));
        assertEquals("DELETE FROM t WHERE name=:name and subscriptionId=:subscriptionId",
                DatabaseUtil.prepareDeleteSqlString("t", new LinkedHashSet<>(keys.keySet())));
    }

    @Test
    void convertersFormatAzureValues() {
        Map<String, String> tags = new LinkedHashMap<>();
        tags.put("env", "dev");
        tags.put("team", "ops");
        assertEquals("env=dev, team=ops", Converters.tagsToString(tags));
        assertEquals("", Converters.tagsToString(null));
        List<Map<String, Object>> ports = List.of(Map.of("port", 80, "protocol", "TCP", "nodePort", 30080));
        assertEquals("80 (TCP)", Converters.portsToString(ports));
        assertEquals("30080 (TCP)", Converters.nodePortsToString(ports));
        // The key matches the path segment ignoring case, and the segment after it is returned.
        // When the key is the last segment, as below, the result is null.
        assertEquals("rg1", Converters.getFromAzureId("/subscriptions/s1/resourceGroups/rg1/providers/x", "resourcegroups"));
        assertNull(Converters.getFromAzureId("/subscriptions/s1/resourceGroups", "resourceGroups"));
        // The fractional seconds .1234 and the trailing Z are dropped, and text that does not
        // parse gives null.
        assertEquals(Timestamp.valueOf("2023-05-01 10:20:30"), Converters.strToSqlTimestamp("2023-05-01T10:20:30.1234Z"));
        assertNull(Converters.strToSqlTimestamp("yesterday"));
        assertEquals("localhost", Converters.trimDoubleQuotes("\"localhost\""));
        assertEquals(Map.of("a", 1, "b", 2), Converters.mergeMaps(Map.of("a", 1), Map.of("b", 2)));
        assertFalse(Converters.mapToOnelineString(Map.of("a", 1)).isEmpty());
    }
}
