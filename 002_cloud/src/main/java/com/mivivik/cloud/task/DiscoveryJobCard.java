/*
 * Carries one discovery request: subscription, resource group, resource name and type, the owning
 * job info and a profile id. Lombok @Data adds getters, setters, equals, hashCode and toString,
 * and the constructor sets every field.
 */
package com.mivivik.cloud.task;

import lombok.Data;

@Data
public class DiscoveryJobCard {
    private String subscriptionId;
    private String resourceGroup;
    private String resourceName;
    private CloudResourceData.CloudResourceType resourceType;
    private JobInfo jobInfo;
    private int profileId;

    public DiscoveryJobCard(String subscriptionId, String resourceGroup, String resourceName, CloudResourceData.CloudResourceType resourceType, JobInfo jobInfo, int profileId) {
        this.subscriptionId = subscriptionId;
        this.resourceGroup = resourceGroup;
        this.resourceName = resourceName;
        this.resourceType = resourceType;
        this.jobInfo = jobInfo;
        this.profileId = profileId;
    }

}
