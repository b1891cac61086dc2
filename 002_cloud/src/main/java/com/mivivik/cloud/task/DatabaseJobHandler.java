/*
 * Applies database job cards to a customer's database, resolving each resource type to a shared
 * ORM prototype that supplies the table name, primary keys and row class. process runs on the
 * DatabaseExecutor pool and sends each type either to a plain batch INSERT, upsert, UPDATE or
 * DELETE, or to a compare-and-update. The compare-and-update reads the subscription's stored rows,
 * diffs them against the fresh data, deletes the missing ones and upserts the rest. That path then
 * reports the Database_Update status through JobStatusHandler and either closes the Changelog job
 * directly or hands the added and deleted rows to the changelog queue as a ChangelogJobCard. Each
 * batch runs either as plain statements or inside one transaction, as the job card chooses.
 */
package com.mivivik.cloud.task;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mivivik.cloud.config.MultiTenantJdbc;
import com.mivivik.cloud.db.AzContainerGroupsOrm;
import com.mivivik.cloud.db.AzContainerInstancesOrm;
import com.mivivik.cloud.db.AzDisksOrm;
import com.mivivik.cloud.db.AzK8sNodePoolsOrm;
import com.mivivik.cloud.db.AzK8sNodesOrm;
import com.mivivik.cloud.db.AzK8sPodsOrm;
import com.mivivik.cloud.db.AzK8sServicesOrm;
import com.mivivik.cloud.db.AzK8sStorageOrm;
import com.mivivik.cloud.db.AzKubernetesClustersOrm;
import com.mivivik.cloud.db.AzNetworkInterfacesOrm;
import com.mivivik.cloud.db.AzResourceGroupsOrm;
import com.mivivik.cloud.db.AzSubscriptionsOrm;
import com.mivivik.cloud.db.AzVirtualMachinesOrm;
import com.mivivik.cloud.db.AzVmSkuOrm;
import com.mivivik.cloud.db.CloudResourceOrm;
import com.mivivik.cloud.util.DatabaseUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.support.TransactionTemplate;

@Repository
public class DatabaseJobHandler {
    private static final Logger log = LoggerFactory.getLogger(DatabaseJobHandler.class);
    /**
     * Resolves a per-customer NamedParameterJdbcTemplate from the job's customer id; when no
     * template comes back, that resource type is logged and skipped.
     */
    @Autowired
    private MultiTenantJdbc dbtemplate;
    /**
     * Receives ChangelogJobCards from the compare-and-update path; put blocks while the queue has
     * no room.
     */
    @Autowired
    @Qualifier("ChangelogQueue")
    private BlockingQueue<ChangelogJobCard> clogqueue;
    @Autowired
    private JobStatusHandler jobStatHandler;

    /**
     * One ORM instance per type, shared across threads and used only for its table name, primary
     * keys and class. A type with no entry here, such as CONTAINERS or KUBERNETES, yields null,
     * and that type is logged and skipped.
     */
    private static final Map<CloudResourceData.CloudResourceType, CloudResourceOrm> DB_TABLE_CLASS_REF = new HashMap<CloudResourceData.CloudResourceType, CloudResourceOrm>() {{
        put(CloudResourceData.CloudResourceType.CONTAINER_GROUPS, new AzContainerGroupsOrm());
        put(CloudResourceData.CloudResourceType.CONTAINER_INSTANCES, new AzContainerInstancesOrm());
        put(CloudResourceData.CloudResourceType.DISKS, new AzDisksOrm());
        put(CloudResourceData.CloudResourceType.KUBERNETES_CLUSTERS, new AzKubernetesClustersOrm());
        put(CloudResourceData.CloudResourceType.KUBERNETES_NODE_POOLS, new AzK8sNodePoolsOrm());
        put(CloudResourceData.CloudResourceType.KUBERNETES_NODES, new AzK8sNodesOrm());
        put(CloudResourceData.CloudResourceType.KUBERNETES_PODS, new AzK8sPodsOrm());
        put(CloudResourceData.CloudResourceType.KUBERNETES_SERVICES, new AzK8sServicesOrm());
        put(CloudResourceData.CloudResourceType.KUBERNETES_STORAGE, new AzK8sStorageOrm());
        put(CloudResourceData.CloudResourceType.NETWORK_INTERFACES, new AzNetworkInterfacesOrm());
        put(CloudResourceData.CloudResourceType.RESOURCE_GROUPS, new AzResourceGroupsOrm());
        put(CloudResourceData.CloudResourceType.SUBSCRIPTIONS, new AzSubscriptionsOrm());
        put(CloudResourceData.CloudResourceType.VIRTUAL_MACHINES, new AzVirtualMachinesOrm());
        put(CloudResourceData.CloudResourceType.VM_SKU, new AzVmSkuOrm());
    }};

    /**
     * Converts the incoming row maps into ORM objects so they can be diffed against the stored
     * rows.
     */
    private ObjectMapper objmap = new ObjectMapper();

    public DatabaseJobHandler() {
        // Map keys with no matching ORM property are ignored instead of failing the conversion, so
        // extra discovery fields do not abort the compare.
        objmap.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Runs on the DatabaseExecutor pool, so the caller returns at once. Each resource type in the
     * card is handled in list order, and a DataAccessException from a batch is caught inside the
     * per-type method, so later types still run.
     */
    @Async("DatabaseExecutor")
    public void process(DatabaseJobCard jobcard) {
        log.info("Processing database job...");

        if (jobcard == null) {
            log.error("Database job card is null!");
            return;
        }

        for (CloudResourceData.CloudResourceType type : jobcard.getResourceTypes()) {
            // The operation is the same for every resource type of a card; only COMPARE_AND_UPDATE
            // takes the diff path.
            if (jobcard.getOptype() == DatabaseJobCard.DbOperation.COMPARE_AND_UPDATE) {
                // Compare and update database records in the Cloud table
                compareAndUpdateDatabaseOp(type, jobcard);
            }
            else {
                // Performs general database operation of INSERT, UPDATE, and DELETE
                generalDatabaseOp(type, jobcard);
            }
        }

    }

    /**
     * Runs one batch statement for the type over all of its rows. The SQL text is built only from
     * the first row's keys, so every row must carry the same keys as data.get(0) for its named
     * parameters to resolve. An empty list is rejected before that index is read. Failures are
     * logged, and no job status is reported from this method.
     */
    private void generalDatabaseOp(CloudResourceData.CloudResourceType type, DatabaseJobCard jobcard) {

        CloudResourceOrm orm = DB_TABLE_CLASS_REF.get(type);
        List<Map<String, Object>> data = jobcard.getData().get(type);
        NamedParameterJdbcTemplate template = dbtemplate.getTemplate(jobcard.getJobInfo().getCustomerId());

        if (orm == null) {
            log.error("Unable to retrieve CloudResourceOrm data for the type {}", type.name());
            return;
        }
        if (data == null || data.isEmpty()) {
            log.error("No data is available in the jobcard for the type {}", type.name());
            return;
        }
        if (template == null) {
            log.error("Unable to retrieve database template for the database associated with the customer Id: {}", jobcard.getJobInfo().getCustomerId());
            return;
        }

        String sql = null;

        if (jobcard.getOptype() == DatabaseJobCard.DbOperation.INSERT) {
            sql = DatabaseUtil.prepareInsertSqlString(orm.getTableName(), data.get(0));
        }
        else if (jobcard.getOptype() == DatabaseJobCard.DbOperation.INSERT_OR_UPDATE) {
            sql = DatabaseUtil.prepareInsertUpdateSqlString(orm.getTableName(), data.get(0), jobcard.isUpdateTimestamp());
        }
        else if (jobcard.getOptype() == DatabaseJobCard.DbOperation.UPDATE) {
            // UPDATE is the only operation that also passes the card's primary keys for this type
            // to the SQL builder.
            sql = DatabaseUtil.prepareUpdateSqlString(orm.getTableName(), data.get(0), jobcard.getPrimarykeys().get(type), jobcard.isUpdateTimestamp());
        }
        else if (jobcard.getOptype() == DatabaseJobCard.DbOperation.DELETE) {
            sql = DatabaseUtil.prepareDeleteSqlString(orm.getTableName(), data.get(0));
        }
        else {
            log.error("Unsupported database operation {}", jobcard.getOptype());
            return;
        }

        log.debug("Database SQL = {}", sql);

        try {
            // Perform DB batch operation
            if (jobcard.isRollbackOnFailure())
                batchOperationRollbackWithMaps(template, sql, data);
            else
                batchOperationWithMaps(template, sql, data);
        } catch (DataAccessException dae) {
            log.error("Error while handling the resource type {} for the database job card: {}\n{}", type, jobcard.toString(), dae.getMessage());
        }

    }

    /**
     * Synchronises the table with the latest discovered rows for one subscription. Stored rows are
     * mapped by column name onto the ORM class and the fresh maps are converted to the same class.
     * List membership, decided by that class's equals, then sorts rows into deleted and added.
     * Unlike the general path, an empty data list is accepted: every stored row for the
     * subscription then counts as deleted and no upsert runs. Example: stored {A, B} and latest
     * {B, C} give deleted [A] and added [C].
     */
    private void compareAndUpdateDatabaseOp(CloudResourceData.CloudResourceType type, DatabaseJobCard jobcard) {

        CloudResourceOrm orm = DB_TABLE_CLASS_REF.get(type);
        List<Map<String, Object>> data = jobcard.getData().get(type);
        NamedParameterJdbcTemplate template = dbtemplate.getTemplate(jobcard.getJobInfo().getCustomerId());

        if (orm == null) {
            log.error("Unable to retrieve CloudResourceOrm data for the type {}", type.name());
            return;
        }
        if (data == null) {
            log.error("No data is available in the jobcard for the type {}", type.name());
            return;
        }
        if (template == null) {
            log.error("Unable to retrieve database template for the database associated with the customer Id: {}", jobcard.getJobInfo().getCustomerId());
            return;
        }

        // Only rows of the job's subscription are read, so rows belonging to other subscriptions
        // never land in the deleted list.
        String sql = String.format("SELECT * FROM %s WHERE subscriptionId=:subscriptionId", orm.getTableName());
        MapSqlParameterSource params = new MapSqlParameterSource("subscriptionId", jobcard.getJobInfo().getSubscriptionId());

        // Retrieve existing records in the database
        List<CloudResourceOrm> current = template.query(sql, params, new BeanPropertyRowMapper(orm.getClass()));

        // Retrieve latest records
        List<CloudResourceOrm> latest = data.stream().map((e) -> objmap.convertValue(e, orm.getClass())).collect(Collectors.toList());

        // Retrieve records to be deleted and added/updated
        List<CloudResourceOrm> deleted = current.stream().filter((e) -> !latest.contains(e)).collect(Collectors.toList());
        List<CloudResourceOrm> added = latest.stream().filter((e) -> !current.contains(e)).collect(Collectors.toList());

        // Each detected change is logged at info level through the ORM's change-log view before
        // any write happens.
        logData(deleted, "Deleted " + type);
        logData(added, "Added " + type);

        // Set when either batch throws; its negation becomes the Database_Update outcome.
        boolean failed = false;

        // Remove deleted resources
        if (!deleted.isEmpty()) {
            // Deletes are keyed on the ORM's primary keys, whose named parameters are read from
            // the getters of each deleted record; this step runs before the upsert.
            sql = DatabaseUtil.prepareDeleteSqlString(orm.getTableName(), orm.getPrimaryKeys());
            log.debug("Removing deleted resources: {}", sql);
            try {
                // Perform DB batch operation - remove deleted resources
                if (jobcard.isRollbackOnFailure())
                    batchOperationRollbackWithOrm(template, sql, deleted);
                else
                    batchOperationWithOrm(template, sql, deleted);
            } catch (DataAccessException dae) {
                log.error("Error while removing deleted resources: {}", dae.getMessage());
                deleted.clear(); // Clear list as no data was deleted
                failed = true;
            }
        }

        // Add new and/or update existing resources
        if (!data.isEmpty()) {
            // The upsert covers the whole latest list, not just the added rows, so unchanged rows
            // are written again; its SQL again follows the first map's keys.
            sql = DatabaseUtil.prepareInsertUpdateSqlString(orm.getTableName(), data.get(0), jobcard.isUpdateTimestamp());
            log.debug("Adding and/or updating resources: {}", sql);
            try {
                // Perform DB batch operation - add/update resources
                if (jobcard.isRollbackOnFailure())
                    batchOperationRollbackWithMaps(template, sql, data);
                else
                    batchOperationWithMaps(template, sql, data);
            } catch (DataAccessException dae) {
                log.error("Error while adding/updating resources: {}", dae.getMessage());
                added.clear(); // Clear list as no data was added/updated
                failed = true;
            }
        }

        // Update database operation job status
        jobStatHandler.complete(jobcard.getJobInfo(), JobInfo.JobType.Database_Update, type, !failed);

        // Database_Update status is already reported above; an interrupted put closes the
        // Changelog job as failed.
        if (added.isEmpty() && deleted.isEmpty()) {
            // Nothing has changed in the database, no changelog needed
            log.debug("Changelog generation not required for {}", type.name());
            // Also reached when both batches failed, because each failure clears its list.
            jobStatHandler.complete(jobcard.getJobInfo(), JobInfo.JobType.Changelog, type, true);
        }
        else {
            // Publish changed information to the changelog queue
            try {
                // The card carries the lists after any clearing, so a failed delete or upsert
                // contributes no rows to the changelog.
                clogqueue.put(new ChangelogJobCard(orm.getTableName(), type, added, deleted, jobcard.getJobInfo()));
            } catch (InterruptedException ie) {
                log.error("Failed to publish DB updates info of {} to the queue. {}", orm.getTableName(), ie.getMessage());
                // Mark the changelog job as failed
                jobStatHandler.complete(jobcard.getJobInfo(), JobInfo.JobType.Changelog, type, false);
                // Restores the interrupt flag that was cleared when put threw, so the executor
                // thread still sees the interruption.
                Thread.currentThread().interrupt();
            }
        }

    }

    /**
     * Named parameters in the SQL are resolved against each map's keys, one batch entry per map;
     * the returned update counts are only logged.
     */
    private void batchOperationWithMaps(NamedParameterJdbcTemplate template, String sqlStatement, List<Map<String, Object>> resourceList) {
        log.debug("Batch operation on {} entries for the SQL statement {}", resourceList.size(), sqlStatement);
        SqlParameterSource[] batch = SqlParameterSourceUtils.createBatch(resourceList);
        int[] result = template.batchUpdate(sqlStatement, batch);
        log.debug("Batch operation result: {}", Arrays.toString(result));
    }

    /**
     * Runs the batch in one transaction on the customer's DataSource, so a failed row rolls back
     * the rows before it.
     */
    private void batchOperationRollbackWithMaps(NamedParameterJdbcTemplate template, String sqlStatement, List<Map<String, Object>> resourceList) {
        log.debug("Batch operation with roll back");
        // A new transaction manager is built for each call; a runtime exception from the batch
        // triggers the rollback and is rethrown to the caller's catch.
        new TransactionTemplate(new DataSourceTransactionManager(template.getJdbcTemplate().getDataSource()))
                .executeWithoutResult(status -> batchOperationWithMaps(template, sqlStatement, resourceList));
    }

    /**
     * Same as the map variant, but parameters are read from each record's bean properties, which
     * suits the ORM records produced by the diff.
     */
    private void batchOperationWithOrm(NamedParameterJdbcTemplate template, String sqlStatement, List<CloudResourceOrm> resourceList) {
        log.debug("Batch operation on list of CloudResourceOrm with {} entries for the SQL statement {}", resourceList.size(), sqlStatement);
        SqlParameterSource[] batch = SqlParameterSourceUtils.createBatch(resourceList);
        int[] result = template.batchUpdate(sqlStatement, batch);
        log.debug("Batch operation of list of CloudResourceOrm: result: {}", Arrays.toString(result));
    }

    /**
     * Wraps the ORM batch in one transaction on the customer's DataSource, like
     * batchOperationRollbackWithMaps.
     */
    private void batchOperationRollbackWithOrm(NamedParameterJdbcTemplate template, String sqlStatement, List<CloudResourceOrm> resourceList) {
        log.debug("Batch operation on list of CloudResourceOrm with roll back");
        new TransactionTemplate(new DataSourceTransactionManager(template.getJdbcTemplate().getDataSource()))
                .executeWithoutResult(status -> batchOperationWithOrm(template, sqlStatement, resourceList));
    }

    /**
     * Writes one info line per record, numbered from 0 and prefixed by the message, showing the
     * record's change-log data.
     */
    private void logData(List<CloudResourceOrm> resourceList, String message) {
        for (int i=0; i < resourceList.size(); i++) {
            log.info("{} {} = {}", message, i, resourceList.get(i).getChangeLogData().toString());
        }
    }

}
