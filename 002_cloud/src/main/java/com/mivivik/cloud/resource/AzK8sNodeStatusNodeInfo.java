/*
 * Flattens a Kubernetes node's system information into a map, keyed mostly by field name.
 */
package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * System information of a Kubernetes node.
 */
@Data
public class AzK8sNodeStatusNodeInfo implements AzResource {

    private String kernelVersion;
    private String osImage;
    private String kubeletVersion;
    private String kubeProxyVersion;
    private String machineID;
    private String systemUUID;
    private String bootID;
    private String containerRuntimeVersion;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("kernelVersion", kernelVersion);
        // Four keys differ from the fields: osImage becomes "os", machineID becomes "machineId",
        // bootID becomes "bootId", and containerRuntimeVersion becomes "containerRuntimeVer".
        parameters.put("os", osImage);
        parameters.put("kubeletVersion", kubeletVersion);
        parameters.put("kubeProxyVersion", kubeProxyVersion);
        parameters.put("machineId", machineID);
        parameters.put("systemUUID", systemUUID);
        parameters.put("bootId", bootID);
        parameters.put("containerRuntimeVer", containerRuntimeVersion);
        return parameters;
    }
}
