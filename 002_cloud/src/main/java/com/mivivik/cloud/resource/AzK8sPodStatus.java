/*
 * Summarises a pod's status as its IP, a ready count over all containers, and the restarts summed
 * across every container.
 */
package com.mivivik.cloud.resource;

import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Data
public class AzK8sPodStatus implements AzResource {

    private String podIP;
    private List<AzK8sPodStatusContainerStatus> containerStatuses;

    @Override
    public Map<String, Object> convertToMap() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("podIP", podIP);
        // containerStatuses must be non-null here.
        int howmany = containerStatuses.stream()
                .filter(x -> x.getReady())
                .collect(Collectors.counting()).intValue();
        // For example, two of three containers ready gives "2/3", and an empty list gives "0/0".
        parameters.put("ready", howmany + "/" + containerStatuses.size());
        parameters.put("restartCount",
                containerStatuses.stream().
                        mapToInt(x -> x.getRestartCount())
                        .sum());

        return parameters;
    }
}
