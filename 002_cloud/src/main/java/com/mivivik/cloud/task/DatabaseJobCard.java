/*
 * Describes one database job: the operation to run, the resource types it covers, the rows and
 * primary key values for each type, two flags and the owning job. Lombok generates accessors and
 * an all-fields constructor.
 */
package com.mivivik.cloud.task;

import com.mivivik.cloud.task.CloudResourceData.CloudResourceType;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DatabaseJobCard {

    public enum DbOperation {
        INSERT,
        INSERT_OR_UPDATE,
        UPDATE,
        DELETE,
        COMPARE_AND_UPDATE
    }

    private DbOperation optype;
    private List<CloudResourceType> resourceTypes;
    private Map<CloudResourceType, List<Map<String, Object>>> data;
    private Map<CloudResourceType, Map<String, Object>> primarykeys;
    private boolean updateTimestamp;
    private boolean rollbackOnFailure;
    private JobInfo jobInfo;
}
