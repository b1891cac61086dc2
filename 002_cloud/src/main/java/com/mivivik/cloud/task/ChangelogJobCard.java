/*
 * Lombok data holder that pairs a table and resource type with the added and deleted resource rows
 * and their JobInfo.
 */
package com.mivivik.cloud.task;

import com.mivivik.cloud.db.CloudResourceOrm;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ChangelogJobCard {
    private String table;
    private CloudResourceData.CloudResourceType resourceType;
    private List<CloudResourceOrm> added;
    private List<CloudResourceOrm> deleted;
    private JobInfo jobInfo;
}
