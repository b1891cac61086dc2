package com.mivivik.cloud.resource;

import java.util.Map;

/**
 * Interface for Azure classes.
 *
 */
public interface AzResource {
	/**
	 * Converts the class attributes to a generic map.
	 * 
	 * @return The converted object
	 */
	Map<String, Object> convertToMap();
}
