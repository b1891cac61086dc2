/*
 * Tracks one cloud job as a grid of subjob states, one cell per job type and resource type,
 * alongside a metadata map of job identifiers. The constructor starts every cell as IN_PROGRESS.
 * endJob settles a cell once, and isJobPending reports whether any cell is still running. The
 * getJobStatus and string methods fold the cells into a numeric code or readable text, while the
 * typed getters read metadata and fall back to -1 or null when a key is absent.
 */
package com.mivivik.cloud.task;

import com.mivivik.cloud.task.CloudResourceData.CloudResourceType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JobInfo {
  /**
   * Keys for the metadata map; the typed getters cast their values, so ID and cloud-type entries
   * must be stored as Integer and provider, subscription and customer name as String.
   */
  public static enum METADATA_KEY {
    CLOUD_SERVICE_PROVIDER,
    SUBSCRIPTION_ID,
    JOB_CONFIG_ID,
    JOB_SCHED_INFO_ID,
    JOB_SITE_ID,
    CUSTOMER_ID,
    CUSTOMER_NAME,
    JOB_CLOUD_TYPE;
  }

  /**
   * The constructor gives every constant its own row of subjobs, so a job stays pending until all
   * three types have settled for every resource type.
   */
  public static enum JobType {
    Discovery,
    Database_Update,
    Changelog;
  }
  /*
   * - metadata will contain various pieces of information about the associated job
   * - JobType enum defines the various type of jobs that needs to be executed, so they need to
   * finish before marking the whole Job as complete.
   * - Map for each JobType, which will further have a Map for each CloudResourceType
   * holding the state of that subjob.
   */
  private Map<JobType, Map<CloudResourceType, JobState>> jobstate;

  /*
   * Map to store any metadata info about JobInfo with pre-defined key
   */
  private Map<METADATA_KEY, Object> metadata;

  /**
   * The metadata map is kept by reference, not copied. An empty restypes set leaves every row
   * empty, so isJobPending is false at once and getJobStatus reports SUCCESS.
   */
  public JobInfo(Map<METADATA_KEY, Object> metadata, Set<CloudResourceType> restypes) {
    if (metadata != null) {
      this.metadata = metadata;
    } else {
      this.metadata = new HashMap<>();
    }
    this.jobstate = new ConcurrentHashMap<>();
    for (JobType type : JobType.values()) {
      Map<CloudResourceType, JobState> subjob = new ConcurrentHashMap<>();
      /* add each resource type to the respective subjobs */
      restypes.forEach(x -> {
        subjob.put(x, new JobState());
      });
      /* add all the subjobs to each JobType */
      jobstate.put(type, subjob);
    }
  }

  public Object getMetadata(METADATA_KEY key) {
    return metadata.get(key);
  }

  public String getProvider() {
    Object o = metadata.get(METADATA_KEY.CLOUD_SERVICE_PROVIDER);
    if (o != null)
      return (String) o;
    return null;
  }

  public String getSubscriptionId() {
    Object o = metadata.get(METADATA_KEY.SUBSCRIPTION_ID);
    if (o != null)
      return (String) o;
    return null;
  }

  /**
   * Unboxes the stored Integer; a missing key yields -1, the same absent value the other int
   * getters use.
   */
  public int getJobConfigId() {
    Object o = metadata.get(METADATA_KEY.JOB_CONFIG_ID);
    if (o != null)
      return (int) o;
    return -1;
  }

  public int getJobSchedInfoId() {
    Object o = metadata.get(METADATA_KEY.JOB_SCHED_INFO_ID);
    if (o != null)
      return (int) o;
    return -1;
  }

  public int getJobSiteId() {
    Object o = metadata.get(METADATA_KEY.JOB_SITE_ID);
    if (o != null)
      return (int) o;
    return -1;
  }

  public int getCustomerId() {
    Object o = metadata.get(METADATA_KEY.CUSTOMER_ID);
    if (o != null)
      return (int) o;
    return -1;
  }

  public String getCustomerName() {
    Object o = metadata.get(METADATA_KEY.CUSTOMER_NAME);
    if (o != null)
      return (String) o;
    return null;
  }

  public int getJobCloudType() {
    Object o = metadata.get(METADATA_KEY.JOB_CLOUD_TYPE);
    if (o != null)
      return (int) o;
    return -1;
  }

  /**
   * Only an IN_PROGRESS cell changes, so the first reported outcome sticks; a later call for a
   * settled cell, or for a resource type not given to the constructor, does nothing.
   */
  public void endJob(JobType jobtype, CloudResourceType restype, boolean state) {
    JobState j = jobstate.get(jobtype).get(restype);
    if (j != null && j.state == RunningState.IN_PROGRESS) {
      j.state = state ? RunningState.SUCCESS : RunningState.FAILURE;
    }
  }

  public boolean isJobPending() {
    for (Map<CloudResourceType, JobState> subjobs : jobstate.values()) {
      for (JobState j : subjobs.values()) {
        if (j.state == RunningState.IN_PROGRESS) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns 1 when all chosen cells succeeded, -1 when none is running and at least one failed,
   * and 0 when any is still running. A null jobtype scans all rows, a null restype alone scans one
   * row, and otherwise one cell is read. For example, a row of OK, FAILED, IN-PROGRESS gives 0,
   * while OK, FAILED gives -1.
   */
  public int getJobStatus(JobType jobtype, CloudResourceType restype) {
    RunningState rs = RunningState.SUCCESS;
    if (jobtype == null) {
      // A pending subjob of any job type outranks every failed one.
      for (Map<CloudResourceType, JobState> subjobs : jobstate.values()) {
        for (JobState j : subjobs.values()) {
          if (j.state == RunningState.IN_PROGRESS) {
            return RunningState.IN_PROGRESS.code;
          } else if (j.state == RunningState.FAILURE) {
            rs = RunningState.FAILURE;
          }
        }
      }
    } else if (restype == null) {
      for (JobState j : jobstate.get(jobtype).values()) {
        if (j.state == RunningState.IN_PROGRESS) {
          rs = RunningState.IN_PROGRESS;
          break;
        } else if (j.state == RunningState.FAILURE) {
          rs = RunningState.FAILURE;
        }
      }
    } else {
      JobState j = jobstate.get(jobtype).get(restype);
      // A resource type absent from the row counts as a failure, code -1.
      rs = j != null ? j.state : RunningState.FAILURE;
    }
    return rs.code;
  }

  public int getJobStatus(JobType jobtype) {
    return getJobStatus(jobtype, null);
  }

  public int getJobStatus() {
    return getJobStatus(null, null);
  }

  /**
   * Uses the same per-row folding as getJobStatus, with job types in declaration order, for
   * example "Discovery - OK; Database_Update - IN-PROGRESS; Changelog - FAILED; ".
   */
  public String getJobStatusSummaryString() {
    StringBuilder sb = new StringBuilder();
    for (JobType jobtype : JobType.values()) {
      RunningState rs = RunningState.SUCCESS;
      for (JobState j : jobstate.get(jobtype).values()) {
        if (j.state == RunningState.IN_PROGRESS) {
          rs = RunningState.IN_PROGRESS;
          break;
        } else if (j.state == RunningState.FAILURE) {
          rs = RunningState.FAILURE;
        }
      }
      sb.append(jobtype.toString()).append(" - ").append(rs.text).append("; ");
    }
    return sb.toString();
  }

  /**
   * Emits "Type(resource) - state; " entries for all rows, one row or one cell depending on which
   * arguments are null; within a row the order follows map iteration.
   */
  public String getJobStatusDetailString(JobType jobtype, CloudResourceType restype) {
    StringBuilder sb = new StringBuilder();
    if (jobtype == null) {
      /* Print all for all JobTypes and all associated ResourceTypes */
      for (JobType type : JobType.values()) {
        jobstate.get(type)
            .forEach((k, v) -> sb.append(type.toString())
                .append("(")
                .append(k.toString())
                .append(") - ")
                .append(v.state.text)
                .append("; "));
      }
    } else {
      /* JobType is not null */
      if (restype == null) {
        /* Loop through all ResourceTypes for given JobType */
        jobstate.get(jobtype)
            .forEach((k, v) -> sb.append(jobtype.toString())
                .append("(")
                .append(k.toString())
                .append(") - ")
                .append(v.state.text)
                .append("; "));
      } else {
        /* Print for given JobType and CloudResourceType */
        sb.append(jobtype.toString())
            .append("(")
            .append(restype.toString())
            .append(") - ")
            .append(jobstate.get(jobtype).get(restype).state.text)
            .append("; ");
      }
    }
    return sb.toString();
  }

  public String getJobStatusDetailString(JobType jobtype) {
    return getJobStatusDetailString(jobtype, null);
  }

  public String getJobStatusDetailString() {
    return getJobStatusDetailString(null, null);
  }

  /* private enum represents state of each associated tasks or subjobs */
  private enum RunningState {
    /**
     * The codes 0, 1 and -1 are what getJobStatus returns and what JobStatusHandler writes to the
     * status column.
     */
    IN_PROGRESS(0, "IN-PROGRESS"),
    SUCCESS(1, "OK"),
    FAILURE(-1, "FAILED");
    private final int code;
    private final String text;

    private RunningState(int code, String text) {
      this.code = code;
      this.text = text;
    }
  }

  /**
   * One grid cell; it starts IN_PROGRESS, and endJob is the only method here that changes its
   * state.
   */
  private class JobState {
    RunningState state;
    StringBuilder message;

    public JobState() {
      state = RunningState.IN_PROGRESS;
      message = new StringBuilder();
    }
  }
}
