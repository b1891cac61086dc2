/*
 * Tests JobInfo's status bookkeeping, which tracks one subjob per job type and resource type given
 * at construction. Statuses use 0 for pending, 1 for success and -1 for failure. Subjobs are ended
 * through endJob, and the tests check status per subjob, per type and overall, plus the summary
 * strings.
 */
package com.mivivik.cloud.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivivik.cloud.task.CloudResourceData.CloudResourceType;
import com.mivivik.cloud.task.JobInfo.JobType;

import java.util.EnumSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JobInfoTest {

    @Test
    void statusFollowsEverySubjobAndTheFirstResultSticks() {
        JobInfo job = new JobInfo(Map.of(JobInfo.METADATA_KEY.JOB_CONFIG_ID, 4),
                EnumSet.of(CloudResourceType.DISKS, CloudResourceType.VIRTUAL_MACHINES));
        assertEquals(4, job.getJobConfigId());
        // The metadata holds no customer id, so the getter falls back to -1.
        assertEquals(-1, job.getCustomerId());
        assertTrue(job.isJobPending());
        assertEquals(0, job.getJobStatus());

        job.endJob(JobType.Discovery, CloudResourceType.DISKS, false);
        // This later success for DISKS does not replace the earlier failure, because the Discovery
        // status below stays -1.
        job.endJob(JobType.Discovery, CloudResourceType.DISKS, true);
        job.endJob(JobType.Discovery, CloudResourceType.VIRTUAL_MACHINES, true);
        // Not given at construction: ignored
        job.endJob(JobType.Discovery, CloudResourceType.KUBERNETES_PODS, true);
        assertEquals(-1, job.getJobStatus(JobType.Discovery));
        assertEquals(-1, job.getJobStatus(JobType.Discovery, CloudResourceType.KUBERNETES_PODS));
        assertEquals(1, job.getJobStatus(JobType.Discovery, CloudResourceType.VIRTUAL_MACHINES));
        // Types with no ended subjob yet report IN-PROGRESS, and each entry ends in "; ".
        assertEquals("Discovery - FAILED; Database_Update - IN-PROGRESS; Changelog - IN-PROGRESS; ", job.getJobStatusSummaryString());

        for (JobType type : new JobType[] { JobType.Database_Update, JobType.Changelog }) {
            job.endJob(type, CloudResourceType.DISKS, true);
            job.endJob(type, CloudResourceType.VIRTUAL_MACHINES, true);
        }
        assertFalse(job.isJobPending());
        // Nothing is pending now, but the earlier Discovery failure keeps the overall status at
        // -1.
        assertEquals(-1, job.getJobStatus());
        assertEquals("Changelog(DISKS) - OK; ", job.getJobStatusDetailString(JobType.Changelog, CloudResourceType.DISKS));
    }

    @Test
    void aJobWithNoSubjobsIsDone() {
        // A null metadata map is accepted. With no resource types nothing is pending, so the
        // status is 1.
        JobInfo job = new JobInfo(null, EnumSet.noneOf(CloudResourceType.class));
        assertFalse(job.isJobPending());
        assertEquals(1, job.getJobStatus());
    }

    @Test
    void aPendingSubjobOutranksFailedOnesOfEveryOtherJobType() {
        // Each round leaves exactly one job type open and fails every other one. The overall
        // status must stay 0, so pending outranks failed whichever type is left open.
        for (JobType pending : JobType.values()) {
            JobInfo job = new JobInfo(null, EnumSet.of(CloudResourceType.DISKS));
            for (JobType type : JobType.values()) {
                if (type != pending) {
                    job.endJob(type, CloudResourceType.DISKS, false);
                }
            }
            assertEquals(0, job.getJobStatus(), pending.name());
        }
    }
}
