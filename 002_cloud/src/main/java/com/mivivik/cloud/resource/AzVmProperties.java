/*
 * Flattens a VM's properties into one map: license type and provisioning state are copied, vmSize
 * is lifted out of the hardware profile, and the storage and network profiles' maps are merged in.
 */
package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the Azure VM's properties as a map(key: value)
 *
 */
@Data
public class AzVmProperties implements AzResource {
	private String licenseType;
	private String provisioningState;
	private Map<String, Object> hardwareProfile;
	private AzVmStorageProfile storageProfile;
	private AzVmNetworkProfile networkProfile;

	@Override
	public Map<String, Object> convertToMap() {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("licenseType", licenseType);
		parameters.put("provisioningState", provisioningState);
		// hardwareProfile, storageProfile and networkProfile must all be non-null here, or the
		// call throws.
		parameters.put("vmSize", hardwareProfile.get("vmSize"));
		// Adds osType, diskId, osSku, osVersion and osPublisher, then networkIfId; no key
		// overlaps, so merge order does not matter.
		parameters.putAll(storageProfile.convertToMap());
		parameters.putAll(networkProfile.convertToMap());
		return parameters;
	}
}
