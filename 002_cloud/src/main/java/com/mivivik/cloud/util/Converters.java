/*
 * Static helpers that flatten maps and lists into display strings, pull segments out of
 * slash-separated resource ids, parse timestamps and fill the shared identity columns of a
 * resource row map.
 */
package com.mivivik.cloud.util;

import com.mivivik.cloud.resource.AzResourceConstants;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Converters {

	public static String tagsToString(Map<String, String> tags) {
		if (tags == null)
			return "";
		// Pairs follow the map's own key order, e.g. {env=prod, tier=web} gives env=prod,
		// tier=web.
		return tags.keySet().stream().map(k -> k + "=" + tags.get(k)).collect(Collectors.joining(", "));
	}

	public static String portsToString(List<Map<String, Object>> ports) {
		if (ports == null)
			return "";
		// A missing port or protocol entry prints as null, e.g. {port=80, protocol=TCP} gives 80
		// (TCP).
		return ports.stream().map(p -> p.get("port") + " (" + p.get("protocol") + ")")
				.collect(Collectors.joining(", "));
	}

	public static String nodePortsToString(List<Map<String, Object>> ports) {
		if (ports == null)
			return "";
		return ports.stream().map(p -> p.get("nodePort") + " (" + p.get("protocol") + ")")
				.collect(Collectors.joining(", "));
	}

	/**
	 * When one map is null the other is returned itself, not a copy. Otherwise a new map is built,
	 * and a key present in both makes Collectors.toMap throw IllegalStateException.
	 */
	public static Map<String, Object> mergeMaps(Map<String, Object> m1, Map<String, Object> m2) {
		if (m1 == null)
			return m2;
		if (m2 == null)
			return m1;
		return Stream.of(m1, m2).flatMap(map -> map.entrySet().stream())
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	public static String getFromAzureId(String id, String forKey) {
		if (id == null || forKey == null)
			return null;
		String[] toks = id.split("/");
		// The loop stops one short of the end so toks[i + 1] exists. For
		// /subscriptions/s1/resourceGroups/rg1 and the key resourcegroups, the match ignores case
		// and rg1 is returned, while a key that is only the last segment gives null.
		for (int i = 0; i < toks.length - 1; i++) {
			if (toks[i].equalsIgnoreCase(forKey))
				return toks[i + 1];
		}
		return null;
	}

	public static String mapToNewlineString(Map<String, Object> mobj) {
		return mapToString(mobj, "\n");
	}

	public static String mapToOnelineString(Map<String, Object> mobj) {
		return mapToString(mobj, ", ");
	}

	/**
	 * Unlike the tag and port helpers, a null map throws NullPointerException here.
	 */
	public static String mapToString(Map<String, Object> mobj, String delimiter) {
		return mobj.keySet().stream().map(s -> s + " = " + mobj.get(s)).collect(Collectors.joining(delimiter));
	}

	public static Timestamp strToSqlTimestamp(String timestamp) {
		SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try {
			// Every Z is stripped before parsing. The text is read in the JVM default time zone,
			// and parse ignores anything after the seconds, so fractional seconds are dropped. A
			// null input throws rather than returning null.
			return new Timestamp(pattern.parse(timestamp.replaceAll("Z*", "")).getTime());
		} catch (ParseException pe) {
			return null;
		}
	}

	public static String trimDoubleQuotes(String s) {
		// Removes at most one quote at each end, e.g. "abc" becomes abc while inner quotes stay.
		return s.replaceAll("^\"|\"$", "");
	}

	/**
	 * Adds the columns that every Azure resource row shares: name, id, the resource group and
	 * subscription read from the id, location and tags. Returns the same map.
	 */
	public static Map<String, Object> putResourceIdentity(Map<String, Object> parameters, String id, String name, String location,
			Map<String, String> tags) {
		parameters.put("name", name);
		parameters.put("id", id);
		// Both lookups give null when the id is null or lacks that segment.
		parameters.put("resourceGroup", getFromAzureId(id, AzResourceConstants.RESOURCE_GROUPS_PATTERN));
		parameters.put("subscriptionId", getFromAzureId(id, AzResourceConstants.SUBSCRIPTIONS_PATTERN));
		parameters.put("location", location);
		parameters.put("tags", tagsToString(tags));
		return parameters;
	}

}
