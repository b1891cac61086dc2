/*
 * Records subjob outcomes on a JobInfo. Once none of its subjobs is still running, it writes the
 * job's overall status code and summary text to the cloud_config_master row for its config ID,
 * through the database template of the job's customer. The four-argument complete and both
 * completeRemainingJobs variants all funnel into the five-argument complete, which does the
 * validation, the state change and the update.
 */
package com.mivivik.cloud.task;

import com.mivivik.cloud.config.MultiTenantJdbc;
import com.mivivik.cloud.db.DbTableNames;
import com.mivivik.cloud.task.CloudResourceData.CloudResourceType;
import com.mivivik.cloud.task.JobInfo.JobType;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JobStatusHandler {
  private static final Logger log = LoggerFactory.getLogger(JobStatusHandler.class);
  @Autowired
  private MultiTenantJdbc dbtemplate;
  
  public void complete(JobInfo jobinfo,
      JobType jobtype,
      CloudResourceType restype,
      boolean state,
      String message) {
    /* check if all the params are valid */
    if (jobinfo == null || jobtype == null || restype == null || message == null) {
      // Any null argument rejects the whole call: no cell is marked, and one error line names each
      // null argument.
      log.error("{}{}{}{}",
          jobinfo == null ? "JobInfo is null. " : "",
          jobtype == null ? "JobType is null. " : "",
          restype == null ? "Resource Type is null. " : "",
          message == null ? "message is null. " : "");
    } else {
      jobinfo.endJob(jobtype, restype, state);
      // Every call that finds nothing pending issues the UPDATE, so further calls after the job
      // has settled write the same row again.
      if (!jobinfo.isJobPending()) {
        /* Every subjob represented by JobType has ended
         * UPDATE cloud_config_master
         * */
        NamedParameterJdbcTemplate template = this.dbtemplate.getTemplate(jobinfo.getCustomerId());
        // Without a template the update is skipped, and the computed status and summary are only
        // logged.
        if (template == null) {
          log.error("Unable to retrieve database template for the database associated with the customer Id: {}; Failed to update {} table for schedularinfoID {}: status = {}, errorDesc = {}", jobinfo.getCustomerId(), DbTableNames.CLOUD_CONFIG_MASTER, jobinfo.getJobSchedInfoId(), jobinfo.getJobStatus(), jobinfo.getJobStatusSummaryString());
          return;
        }
        String sql = "UPDATE cloud_config_master SET lastCollectedTime=NOW(), lastSubmittedTime=NOW(), "
            + " status=:status, "
            + " errorDesc=:errorDesc "
            + " WHERE configId=:configId";
        // These are computed once and held final so the anonymous map can capture them, and so the
        // UPDATE and the log lines show the same values.
        final int status = jobinfo.getJobStatus();
        final String errorDesc = jobinfo.getJobStatusSummaryString();

        // Double-brace initialisation creates an anonymous HashMap subclass, which is why the
        // serial warning is suppressed.
        @SuppressWarnings("serial")
        Map<String,Object> params = new HashMap<String,Object>(){{
          put("status",status);
          put("errorDesc",errorDesc);
          put("configId",jobinfo.getJobConfigId());
        }};
        
        try {
          int nrows = template.update(sql, params);
          log.info("Updated {} row in {} table for configId {} and schedularinfoID {}: status = {}, errorDesc = {}", nrows, DbTableNames.CLOUD_CONFIG_MASTER, jobinfo.getJobConfigId(), jobinfo.getJobSchedInfoId(), status, errorDesc);
        } catch (DataAccessException e) {
          // A database failure is logged and swallowed, so the caller is not told that the row was
          // not written.
          log.error("Failed to update {} table for configId {} and schedularinfoID {}: status = {}, errorDesc = {}", DbTableNames.CLOUD_CONFIG_MASTER, jobinfo.getJobConfigId(), jobinfo.getJobSchedInfoId(), status, errorDesc);
        }
      }
    }
  }

  public void complete(JobInfo jobinfo,
      JobType jobtype,
      CloudResourceType restype,
      boolean state) {
     this.complete(jobinfo, jobtype, restype, state, "");
  }

  /*
   * Complete() method will be called sequentially each JobTpye until the
   * last one (Changelog);
   */
  public void completeRemainingJobs(JobInfo jobinfo,
      CloudResourceType restype,
      boolean state) {
    // Job types are completed in declaration order. endJob leaves settled cells alone, so only
    // rows still running for this resource type take the given state, and the UPDATE fires on
    // whichever call leaves nothing pending.
    for (JobType jobtype : JobType.values()) {
      complete(jobinfo, jobtype, restype, state, "");
    }
  }

  /*
   * Complete() method will be called sequentially each JobTpye until the
   * last one (Changelog);
   */
  public void completeRemainingJobs(JobInfo jobinfo,
      CloudResourceType restype,
      boolean state,
      String message) {
    for (JobType jobtype : JobType.values()) {
      complete(jobinfo, jobtype, restype, state, message);
    }
  }
}
