/*
 * Configuration record with package-private fields. Lombok's @Data generates its accessors, equals
 * and hashCode over every field.
 */
package com.mivivik.cloud.db;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class CloudConfigMasterOrm {
    int configId;
    int siteId;
    String configName;
    Timestamp lastCollectedTime;
    int schedularInfoID;
    int resourceProfileId;
    int subscriptionProfileId;
    String errorDesc;
    int status;
    int isEnabled;
    int cloudType;
    Timestamp lastSubmittedTime;
    int jobPriority;
    int OnDemandRequired;
}
