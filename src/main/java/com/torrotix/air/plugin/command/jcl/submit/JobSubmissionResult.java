package com.torrotix.air.plugin.command.jcl.submit;

class JobSubmissionResult {
    JobSubmissionResult(int jobCount, int failedJobCount) { throw new UnsupportedOperationException("not written yet"); }
    int getJobCount() { throw new UnsupportedOperationException("not written yet"); }
    int getFailedJobCount() { throw new UnsupportedOperationException("not written yet"); }
}
