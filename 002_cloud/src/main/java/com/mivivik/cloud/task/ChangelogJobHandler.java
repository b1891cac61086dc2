/*
 * Writes changelog records for the resources a job found deleted or newly added, into the database
 * chosen by the job's customer id. process runs asynchronously and first checks the resource type
 * against CHANGELOG_REF. It then resolves the site, table and system ids with the private lookup
 * helpers. For each resource it calls addChangelogDetails, which inserts one header row through
 * createChangelog and then a batch of detail rows. Every path past the null check ends by
 * reporting success or failure of the Changelog job to JobStatusHandler.complete.
 */
package com.mivivik.cloud.task;

import com.mivivik.cloud.config.MultiTenantJdbc;
import com.mivivik.cloud.db.CloudResourceOrm;
import com.mivivik.cloud.db.DbTableNames;
import com.mivivik.cloud.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Repository;

@Repository
public class ChangelogJobHandler {
    private static final Logger log = LoggerFactory.getLogger(ChangelogJobHandler.class);

    /**
     * Hands out a NamedParameterJdbcTemplate per customer id; process treats a null result as
     * having no database to write to.
     */
    @Autowired
    private MultiTenantJdbc dbtemplate;
    @Autowired
    private JobStatusHandler jobStatHandler;

    // Tells for each resource type whether changelog entries are generated
    private static final Map<CloudResourceData.CloudResourceType, Boolean> CHANGELOG_REF = new HashMap<>() {{
        // Types missing from this map, such as CONTAINERS, KUBERNETES and
        // SUBSCRIPTIONS_AND_RESOURCE_GROUPS, fall to the false default in process and get no
        // changelog.
        put(CloudResourceData.CloudResourceType.CONTAINER_GROUPS, true);
        put(CloudResourceData.CloudResourceType.CONTAINER_INSTANCES, true);
        put(CloudResourceData.CloudResourceType.DISKS, false);
        put(CloudResourceData.CloudResourceType.KUBERNETES_CLUSTERS, true);
        put(CloudResourceData.CloudResourceType.KUBERNETES_NODE_POOLS, true);
        put(CloudResourceData.CloudResourceType.KUBERNETES_NODES, false);
        put(CloudResourceData.CloudResourceType.KUBERNETES_PODS, false);
        put(CloudResourceData.CloudResourceType.KUBERNETES_SERVICES, false);
        put(CloudResourceData.CloudResourceType.KUBERNETES_STORAGE, false);
        put(CloudResourceData.CloudResourceType.NETWORK_INTERFACES, false);
        put(CloudResourceData.CloudResourceType.RESOURCE_GROUPS, false);
        put(CloudResourceData.CloudResourceType.SUBSCRIPTIONS, true);
        put(CloudResourceData.CloudResourceType.VIRTUAL_MACHINES, true);
        put(CloudResourceData.CloudResourceType.VM_SKU, false);
    }};

    /**
     * Runs on the executor bean named ChangelogExecutor, so callers return at once and learn the
     * outcome only through JobStatusHandler; a null card is only logged, and no completion is
     * reported for it.
     */
    @Async("ChangelogExecutor")
    public void process(ChangelogJobCard jobcard) {
        log.info("Processing changelog job...");
        if (jobcard == null) {
            log.error("Changelog job card is null!");
            return;
        }

        // An unlisted type, or one mapped to false, counts as a successful job with nothing to
        // write.
        if (!CHANGELOG_REF.getOrDefault(jobcard.getResourceType(), false)) {
            log.debug("Changelog not needed for {}", jobcard.getResourceType());
            jobStatHandler.complete(jobcard.getJobInfo(), JobInfo.JobType.Changelog, jobcard.getResourceType(), true);
            return;
        }

        NamedParameterJdbcTemplate template = dbtemplate.getTemplate(jobcard.getJobInfo().getCustomerId());
        if (template == null) {
            log.error("Unable to retrieve database template for the database associated with the customer Id: {}", jobcard.getJobInfo().getCustomerId());
            jobStatHandler.complete(jobcard.getJobInfo(), JobInfo.JobType.Changelog, jobcard.getResourceType(), false);
            return;
        }

        // A failed site lookup yields -1, which is not checked here and is written into the rows
        // as it is.
        int siteId = getSiteId(template);
        int tableId = getResourceTableId(template, jobcard.getTable());
        if (tableId == -1) {
            log.error("Table ID not available in the system database for the table {}", jobcard.getTable());
            jobStatHandler.complete(jobcard.getJobInfo(), JobInfo.JobType.Changelog, jobcard.getResourceType(), false);
            return;
        }

        int systemId = getSystemId(template, jobcard.getJobInfo().getSubscriptionId(), tableId);
        // A missing system id is created for later runs, but this run writes no rows and reports
        // success even when the creation fails, so a subscription's first job for a table only
        // registers the pair.
        if (systemId == -1) {
            if (!createSystemId(template, jobcard.getJobInfo().getSubscriptionId(), tableId)) {
                log.error("Failed to create System ID for the subscription {} and table {}", jobcard.getJobInfo().getSubscriptionId(), tableId);
            }

            jobStatHandler.complete(jobcard.getJobInfo(), JobInfo.JobType.Changelog, jobcard.getResourceType(), true);
            return;
        }

        // Every header row is written with IsAlertRequired set to 1.
        int isAlertRequired = 1;
        // A failing resource sets failed but the loops keep going, so the other resources are
        // still written and a single failure marks the whole job failed. Example: 2 deleted and 3
        // added resources with 4 changelog entries each give 5 header rows and 20 detail rows.
        boolean failed = false;
        // Change type 0 marks a deleted resource, 1 a newly added one
        for (CloudResourceOrm orm : jobcard.getDeleted()) {
            if (!addChangelogDetails(template, siteId, systemId, tableId, 0, isAlertRequired, orm.getChangeLogData())) {
                failed = true;
            }
        }

        for (CloudResourceOrm orm : jobcard.getAdded()) {
            if (!addChangelogDetails(template, siteId, systemId, tableId, 1, isAlertRequired, orm.getChangeLogData())) {
                failed = true;
            }
        }

        if (failed) {
            log.error("Changelog generation for {} has FAILED", jobcard.getResourceType().name());
            jobStatHandler.complete(jobcard.getJobInfo(), JobInfo.JobType.Changelog, jobcard.getResourceType(), false);
        } else {
            log.info("Changelog generation for {} is OK", jobcard.getResourceType().name());
            jobStatHandler.complete(jobcard.getJobInfo(), JobInfo.JobType.Changelog, jobcard.getResourceType(), true);
        }
    }

    /**
     * Takes the SiteID of the first row returned from the site detail table. No rows or a query
     * error both end in -1, because Spring's queryForObject reports an empty result as a
     * DataAccessException.
     */
    private int getSiteId(NamedParameterJdbcTemplate template) {
        String sql = String.format("SELECT SiteID FROM %s LIMIT 1", DbTableNames.SITE_DETAIL);
        int siteId = -1;

        try {
            siteId = template.queryForObject(
                    sql,
                    Collections.emptyMap(),
                    Integer.class
            );
        } catch (DataAccessException e) {
            log.error("getSiteID: {}", e.getMessage());
        }

        return siteId;
    }

    /**
     * Maps a table name to its inventory table id; an unknown name, more than one match or a query
     * error all give -1.
     */
    private int getResourceTableId(NamedParameterJdbcTemplate template, String tablename) {
        String sql = String.format("SELECT InventoryTableID FROM %s WHERE InventoryTableName=:tablename", DbTableNames.INVENTORY_TABLES_MASTER);
        int tableId = -1;

        try {
            tableId = template.queryForObject(
                    sql,
                    new MapSqlParameterSource("tablename", tablename),
                    Integer.class
            );
        } catch (DataAccessException e) {
            log.error("getResourceTableId({}): {}", tablename, e.getMessage());
        }

        return tableId;
    }

    /**
     * Looks up the id for a subscription and table pair. A missing row is an expected case on a
     * first run, so it is logged only as a warning and returns -1.
     */
    private int getSystemId(NamedParameterJdbcTemplate template, String subscriptionId, int tableId) {
        String sql = String.format("SELECT id FROM %s WHERE subscriptionId=:subscriptionId AND tableId=:tableId", DbTableNames.AZURE_SYSTEM_ID);
        Map<String, Object> params = new HashMap<>() {{
            put("subscriptionId", subscriptionId);
            put("tableId", tableId);
        }};
        int systemId = -1;

        try {
            systemId = template.queryForObject(
                    sql,
                    params,
                    Integer.class
            );
        } catch (DataAccessException e) {
            log.warn("retrieveSystemId({}): {}", subscriptionId, e.getMessage());
        }

        return systemId;
    }

    /**
     * Inserts the subscription and table pair. The same map is the source for the statement
     * DatabaseUtil builds and also supplies its named values. Returns true only when at least one
     * row was inserted.
     */
    private boolean createSystemId(NamedParameterJdbcTemplate template, String subscriptionId, int tableId) {
        Map<String, Object> params = new HashMap<>() {{
            put("subscriptionId", subscriptionId);
            put("tableId", tableId);
        }};
        String sql = DatabaseUtil.prepareInsertSqlString(DbTableNames.AZURE_SYSTEM_ID, params);

        try {
            int nrows = template.update(sql, params);

            if (nrows != 0) {
                return true;
            } else {
                log.error("Unable to create system id for the subscription {} and table {}", subscriptionId, tableId);
            }
        } catch (DataAccessException e) {
            log.error("Error for '{}' SQL operation: {}", sql, e.getMessage());
        }

        return false;
    }

    /**
     * Inserts one header row and returns its ChangelogId, or -1 if the insert affects no rows or
     * either statement fails.
     */
    private int createChangelog(NamedParameterJdbcTemplate template, int siteId, int systemId, int tableId, int changeType, int alertRequired) {
        Map<String, Object> params = new HashMap<>() {{
            put("SiteID", siteId);
            put("SystemID", systemId);
            put("TableID", tableId);
            put("Alerttype", changeType);
            put("IsAlertRequired", alertRequired);
        }};
        String sql = DatabaseUtil.prepareInsertSqlString(DbTableNames.CHANGELOG, params);

        try {
            int nrows = template.update(sql, params);

            if (nrows == 0) {
                log.error("Unable to insert the record for this SQL operation: {}", sql);
                return -1;
            }
        } catch (DataAccessException e) {
            log.error("Error for '{}' SQL operation: {}", sql, e.getMessage());
            return -1;
        }

        // The new id is recovered by selecting the highest ChangelogId whose columns equal the
        // values just inserted, reusing params for the named values.
        sql = String.format("SELECT ChangelogId FROM %s WHERE SiteID=:SiteID AND SystemID=:SystemID AND TableID=:TableID AND Alerttype=:Alerttype AND IsAlertRequired=:IsAlertRequired ORDER BY ChangelogId DESC LIMIT 1",
                DbTableNames.CHANGELOG);

        try {
            int newid = template.queryForObject(sql, params, Integer.class);
            log.debug("Newly created changelogId is {}", newid);

            return newid;
        } catch (DataAccessException e) {
            log.error("Unable to retrieve newly created changelog id from this SQL operation: {}", sql);
            return -1;
        }
    }

    /**
     * Writes one resource: a header row from createChangelog, then one detail row per entry of
     * params. Each detail row carries the header's id, the site id, the entry's key and value, and
     * status 1. Returns false if the header or the batch fails.
     */
    private boolean addChangelogDetails(NamedParameterJdbcTemplate template, int siteId, int systemId, int tableId, int changeType, int alertRequired, Map<String, Object> params) {
        int changelogId = createChangelog(template, siteId, systemId, tableId, changeType, alertRequired);

        if (changelogId == -1) {
            if (changeType == 0) {
                log.error("Unable to create changelog Id for the deleted resource: {}", params.toString());
            } else {
                log.error("Unable to create changelog Id for the newly added resource: {}", params.toString());
            }
            return false;
        }

        List<Map<String, Object>> paramsList = new ArrayList<>();
        params.forEach((k, v) -> {
            paramsList.add(new HashMap<>() {{
                put("ChangelogId", changelogId);
                put("Siteid", siteId);
                put("ParamName", k);
                put("ParamValue", v);
                put("ChangeLogStatus", 1);
            }});
        });

        // The insert statement is built from the first row's keys, which all rows share. params
        // must therefore hold at least one entry, because an empty map makes get(0) throw
        // IndexOutOfBoundsException.
        String sql = DatabaseUtil.prepareInsertSqlString(DbTableNames.CHANGELOG_DETAILS, paramsList.get(0));
        // createBatch turns each map into a named parameter source, and batchUpdate runs the
        // statement once per row.
        SqlParameterSource[] batch = SqlParameterSourceUtils.createBatch(paramsList);
        int[] result;
        try {
            result = template.batchUpdate(sql, batch);
        } catch (DataAccessException e) {
            log.error("Error for '{}' SQL operation: {}", sql, e.getMessage());
            return false;
        }

        // result holds the per-row update counts the driver reports; they are only logged, never
        // checked.
        log.info("Batch operation on {} for {} resources: result: {}", DbTableNames.CHANGELOG_DETAILS, changeType == 0 ? "deleted" : "newly added", Arrays.toString(result));
        return true;
    }
}
