/*
 * Bundles three values fixed at construction: a JMConnection, the JCL source string and the job
 * number, each read back unchanged by its getter.
 */
package com.torrotix.air.plugin.command.jcl.submit;

import com.torrotix.air.plugin.command.jcl.common.jes.JMConnection;

/**
 * A submitted job with the connection that watches it.
 */
class SubmittedJob {
    private final JMConnection jmConnection;
    private final String sourceOfJcl;
    private final int jobNumber;

    /**
     * No argument is checked here, so a null connection or source is stored as given.
     */
    SubmittedJob(JMConnection jmConnection, String sourceOfJcl, int jobNumber) {
        this.jmConnection = jmConnection;
        this.sourceOfJcl = sourceOfJcl;
        this.jobNumber = jobNumber;
    }

    JMConnection getJmConnection() {
        return jmConnection;
    }

    String getSourceOfJcl() {
        return sourceOfJcl;
    }

    int getJobNumber() {
        return jobNumber;
    }
}
