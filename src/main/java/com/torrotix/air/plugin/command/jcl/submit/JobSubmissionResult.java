/*
 * An immutable pair of counts, a job count and a failed-job count, each set once in the
 * constructor and read only through getters.
 */
package com.torrotix.air.plugin.command.jcl.submit;

class JobSubmissionResult {
    private final int jobCount;
    private final int failedJobCount;

    JobSubmissionResult(int jobCount, int failedJobCount) {
        this.jobCount = jobCount;
        this.failedJobCount = failedJobCount;
    }

    int getJobCount() {
        return jobCount;
    }

    int getFailedJobCount() {
        return failedJobCount;
    }
}
