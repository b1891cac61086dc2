/*
 * Finds the cloud discovery profiles that are due in each customer database and turns them into
 * discovery job cards on a shared blocking queue. A run starts from a fixed-delay timer or from an
 * "ondemand" UDP signal, and both go through prepareDiscovery. That method picks the single IMS
 * database for an enterprise install, or every active customer for an MSP install. For each
 * customer, getDiscoveryProfiles selects and flags the profiles, getSubscriptionID and
 * getResourceTypes read profile values, and activateDiscovery builds one JobInfo per profile and
 * one card per configured resource type. Each step looks up the customer's database template from
 * MultiTenantJdbc again.
 */
package com.mivivik.cloud.service;

import com.mivivik.cloud.config.MultiTenantJdbc;
import com.mivivik.cloud.db.CloudConfigMasterOrm;
import com.mivivik.cloud.db.CustomerMasterOrm;
import com.mivivik.cloud.db.DbTableNames;
import com.mivivik.cloud.task.CloudResourceData;
import com.mivivik.cloud.task.DiscoveryJobCard;
import com.mivivik.cloud.task.JobInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.messaging.Message;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Repository;

@Repository
@EnableScheduling
public class DiscoveryService {
    private static final Logger log = LoggerFactory.getLogger(DiscoveryService.class);

    /**
     * Maps the numeric ProfileValues read in getResourceTypes to resource types, and any other
     * number is dropped there, so rows 1, 3 and 7 give {VIRTUAL_MACHINES, CONTAINERS}.
     */
    private static final Map<Integer, CloudResourceData.CloudResourceType> RESOURCE_TYPES =
            new HashMap<Integer, CloudResourceData.CloudResourceType>() {{
                put(1, CloudResourceData.CloudResourceType.VIRTUAL_MACHINES);
                put(2, CloudResourceData.CloudResourceType.KUBERNETES);
                put(3, CloudResourceData.CloudResourceType.CONTAINERS);
            }};
    /**
     * ColumnID values that select which ProfileValues rows of a profile are read as the
     * subscription ID and as the resource types.
     */
    private static final int COL_ID_OF_SUBSCRIPTION_ID = 493;
    private static final int COL_ID_OF_RESOURCE_TYPE = 495;

    @Autowired
    private MultiTenantJdbc dbtemplate;

    /**
     * Every job card built here goes to this bean, chosen by the DiscoveryQueue qualifier.
     */
    @Autowired
    @Qualifier("DiscoveryQueue")
    private BlockingQueue<DiscoveryJobCard> discoveryqueue;

    // Fixed delay: the next run starts only after the previous one has completed
    @Scheduled(fixedDelay = 300000, initialDelay = 10000)
    public void periodicDiscovery() {
        // The first run comes 10 s after startup and later runs come 5 minutes after the previous
        // one ends; scheduled runs take all due profiles, not only the flagged ones.
        log.info("Initiating periodic discovery");
        prepareDiscovery(false);
    }

    // Handles a discovery initiation signal received over UDP
    public void handleUdpSignal(Message message) {
        // The payload must be a byte array; it is decoded with the platform default charset and
        // compared without trimming, so "OnDemand" matches but "ondemand\n" does not.
        String signal = new String((byte[]) message.getPayload());
        if (signal.equalsIgnoreCase("ondemand")) {
            log.info("Initiating on-demand discovery");
            prepareDiscovery(true);
        } else {
            log.warn("Received an unsupported UDP signal: {}. The signal is ignored", signal);
        }
    }

    private void prepareDiscovery(boolean ondemand) {
        // The install type sets the scope: enterprise covers only the IMS customer, MSP covers
        // every customer whose CustomerStatus is 0, and any other type covers none.
        if (dbtemplate.getInstallType() == MultiTenantJdbc.INSTALL_TYPE.ENTERPRISE) {
            activateDiscovery(MultiTenantJdbc.IMS_CUSTOMER_ID, MultiTenantJdbc.IMS_CUSTOMER_NAME, ondemand);
        } else if (dbtemplate.getInstallType() == MultiTenantJdbc.INSTALL_TYPE.MSP) {
            NamedParameterJdbcTemplate template = dbtemplate.getTemplate(MultiTenantJdbc.IMS_CUSTOMER_ID);
            if (template == null) {
                log.error("Unable to retrieve database template for IMS database");
                return;
            }
            // A failed customer query skips discovery for all MSP customers in this run; each
            // customer's DBName serves as its name in logs and job metadata.
            try {
                String sql = String.format("SELECT * from %s WHERE CustomerStatus=0", DbTableNames.CUSTOMER_MASTER);
                List<CustomerMasterOrm> mspcustomers = template.query(sql,
                        new BeanPropertyRowMapper<>(CustomerMasterOrm.class));
                for (CustomerMasterOrm customer : mspcustomers) {
                    activateDiscovery(customer.getCustomerID(), customer.getDBName(), ondemand);
                }
            } catch (DataAccessException dae) {
                log.error(dae.getMessage());
            }
        } else {
            log.warn("Discovery bypassed; installation type is neither Enteprise nor MSP.");
        }
    }

    /**
     * A profile whose subscription ID cannot be resolved is skipped, and an interrupt during put
     * stops the rest of this customer's profiles.
     */
    private void activateDiscovery(int customerId, String customerName, boolean ondemand) {
        log.debug("Discovery task started for: {} ({})...", customerName, customerId);
        List<CloudConfigMasterOrm> profiles = getDiscoveryProfiles(customerId, ondemand);
        // Several discovery profiles may refer to the same subscription ID; remember the ones already seen
        Set<String> subscriptions = new HashSet<>();
        for (CloudConfigMasterOrm orm : profiles) {
            String subscriptionId = getSubscriptionID(orm.getSubscriptionProfileId(), customerId);
            if (subscriptionId == null) {
                log.error("Unable to retrieve the subscription ID for the discovery profile {} " +
                                "and subscriptionProfileID {}", orm.getConfigName(), orm.getSubscriptionProfileId());
                continue; // Discard configuration data
            }
            Set<CloudResourceData.CloudResourceType> resourceTypes = getResourceTypes(orm.getResourceProfileId(),
                    customerId);
            // Collect resources (sub)types and add subscriptions and resource groups along with them.
            // This is to make sure subscriptions and resource groups are discovered regardless of
            // what is configured in profiles
            if (subscriptions.add(subscriptionId)) {
                // Only the first profile of a subscription gets this type, so if profiles A and B
                // both use subscription S, A's cards include subscriptions and resource groups and
                // B's do not.
                resourceTypes.add(CloudResourceData.CloudResourceType.SUBSCRIPTIONS_AND_RESOURCE_GROUPS);
            }
            Set<CloudResourceData.CloudResourceType> expandedResTypes =
                    new HashSet<>();
            log.debug("Configured Resource Types: {}", resourceTypes.toString());

            // Populate expanded types. Do not use flatMap; that alters Set to List
            resourceTypes.forEach(x -> expandedResTypes.addAll(CloudResourceData.EXPANDED_RESOURCE_TYPES.get(x)));
            Map<JobInfo.METADATA_KEY, Object> metadata = new HashMap<JobInfo.METADATA_KEY, Object>() {{
                put(JobInfo.METADATA_KEY.SUBSCRIPTION_ID, subscriptionId);
                put(JobInfo.METADATA_KEY.CUSTOMER_ID, customerId);
                put(JobInfo.METADATA_KEY.CUSTOMER_NAME, customerName);
                put(JobInfo.METADATA_KEY.JOB_CONFIG_ID, orm.getConfigId());
                put(JobInfo.METADATA_KEY.JOB_SCHED_INFO_ID, orm.getSchedularInfoID());
                put(JobInfo.METADATA_KEY.JOB_SITE_ID, orm.getSiteId());
                put(JobInfo.METADATA_KEY.JOB_CLOUD_TYPE, orm.getCloudType());
            }};
            log.info("Discovery data:: Customer: ({}, {}), Config ID: {}, Schedular Info ID: {}, Resource Types: {}",
                    customerName, customerId, orm.getConfigId(), orm.getSchedularInfoID(), expandedResTypes.toString());
            // All cards of one profile share this JobInfo, which carries the expanded types even
            // though each card names only one configured type.
            final JobInfo jobInfo = new JobInfo(metadata, expandedResTypes);
            // Create job cards for the discovered records
            // Each job card should be targeted to only one resource type; do not add them collectively
            for (CloudResourceData.CloudResourceType type : resourceTypes) {
                // Cards follow the configured types, not the expanded ones, and the two middle
                // constructor arguments are passed as null.
                DiscoveryJobCard jobcard = new DiscoveryJobCard(subscriptionId, null, null, type, jobInfo,
                                orm.getSubscriptionProfileId());
                try {
                    // put() blocks while the queue is full
                    discoveryqueue.put(jobcard);
                    log.info("Discovery Job Card: {} with JobInfo ID {}", jobcard.toString(), jobInfo.getJobSchedInfoId());
                } catch (InterruptedException ie) {
                    // An interrupted put leaves this card unqueued; the flag is kept and the
                    // remaining cards of this run are dropped, so a shutdown is not held up.
                    ie.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        log.debug("... discovery task completed for: {} ({})", customerName, customerId);
    }

    /**
     * Synchronized so that the timer and the UDP handler on this instance do not read and reset
     * OnDemandRequired flags at the same time; an on-demand run reads only the flagged rows.
     */
    private synchronized List<CloudConfigMasterOrm> getDiscoveryProfiles(int customerId, boolean ondemand) {
        log.debug("Enter - getDiscoveryProfiles(customerId={})", customerId);
        String sql = String.format("SELECT * from %s WHERE isEnabled=1%s", DbTableNames.CLOUD_CONFIG_MASTER,
                ondemand? " AND OnDemandRequired=1" : "");
        List<CloudConfigMasterOrm> qualified = new ArrayList<>();
        NamedParameterJdbcTemplate template = dbtemplate.getTemplate(customerId);
        if (template == null) {
            log.error("Database template not available for the customerId: {}", customerId);
            // An empty list means no discovery for this customer; if the query fails partway, the
            // profiles already qualified are still returned.
            return qualified;
        }
        try {
            List<CloudConfigMasterOrm> tmp = template.query(sql, new BeanPropertyRowMapper<>(CloudConfigMasterOrm.class));
            for (CloudConfigMasterOrm ccm : tmp) {
                log.debug("CloudConfigMasterOrm: {}", ccm.toString());
                if (ccm.getOnDemandRequired() == 1) {
                    // The flag is cleared as soon as the profile is picked, before any card is
                    // queued, so a profile later skipped for a missing subscription ID is not
                    // retried on demand.
                    sql = String.format("UPDATE %s SET OnDemandRequired=0 WHERE configId=%d", DbTableNames.CLOUD_CONFIG_MASTER,
                            ccm.getConfigId());
                    template.update(sql, Collections.emptyMap());
                    log.debug("OnDemandRequired flag has been reset to 0 for configId {}", ccm.getConfigId());
                    qualified.add(ccm);
                } else if (ccm.getSchedularInfoID() == 0) {
                    if (ccm.getLastSubmittedTime() == null) qualified.add(ccm); // runs only when never submitted before
                } else {
                    // A schedule that was never submitted passes null, and the function starts from
                    // the schedule's start time.
                    sql = String.format("SELECT GetNextScheduleTime(%d,:lastSubmittedTime,%d,%d)", ccm.getSchedularInfoID(),
                            ccm.getCloudType(), ccm.getSiteId());
                    // The last submitted time is bound as its toString text; for SchedularInfoID
                    // 4, CloudType 1 and SiteId 2 the query becomes SELECT
                    // GetNextScheduleTime(4,:lastSubmittedTime,1,2).
                    String o = template.queryForObject(sql, Collections.singletonMap("lastSubmittedTime",
                            ccm.getLastSubmittedTime() == null ? null : ccm.getLastSubmittedTime().toString()), String.class);
                    // The profile qualifies when the result ends with "|0" or "|1"
                    if (o.endsWith("|0") || o.endsWith("|1")) {
                        qualified.add(ccm);
                    }
                }
            }
        } catch (DataAccessException dae) {
            log.error(dae.getMessage());
        }
        log.debug("Exit - getDiscoveryProfiles(customerId={})", customerId);
        return qualified;
    }

    /**
     * Returns the single ProfileValues text of the subscription profile; no row or several rows
     * make queryForObject throw a DataAccessException, which ends as null and makes the caller
     * skip the profile.
     */
    private String getSubscriptionID(int id, int customerId) {
        NamedParameterJdbcTemplate template = dbtemplate.getTemplate(customerId);
        if (template == null) {
            log.error("Database template not available for the customerId: {}", customerId);
            return null;
        }
        String sql = String.format("SELECT ProfileValues FROM %s WHERE ProfileID=%d AND ColumnID=%d", DbTableNames.IMS_PROFILE_VALUES,
                id, COL_ID_OF_SUBSCRIPTION_ID);
        try {
            return template.queryForObject(sql, Collections.emptyMap(), String.class);
        } catch (DataAccessException e) {
            log.error("getSubscriptionID: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Always returns a fresh mutable set because activateDiscovery adds to it; an empty set still
     * yields a subscriptions and resource groups card when the subscription is new in this
     * customer's run, and no card otherwise.
     */
    private Set<CloudResourceData.CloudResourceType> getResourceTypes(int id, int customerId) {
        String sql = String.format("SELECT ProfileValues FROM %s WHERE ProfileID=%d AND ColumnID=%d", DbTableNames.IMS_PROFILE_VALUES,
                id, COL_ID_OF_RESOURCE_TYPE);
        Set<CloudResourceData.CloudResourceType> restypes = new HashSet<>();
        NamedParameterJdbcTemplate template = dbtemplate.getTemplate(customerId);
        if (template == null) {
            log.error("Database template not available for the customerId: {}", customerId);
            return restypes;
        }
        try {
            List<Integer> intlist = template.queryForList(sql, Collections.emptyMap(), Integer.class);
            for (Integer i : intlist) {
                CloudResourceData.CloudResourceType t = RESOURCE_TYPES.get(i);
                if (t != null) {
                    restypes.add(t);
                }
            }
        } catch (DataAccessException e) {
            log.error("getResourceTypes: {}", e.getMessage());
        }
        return restypes;
    }
}
