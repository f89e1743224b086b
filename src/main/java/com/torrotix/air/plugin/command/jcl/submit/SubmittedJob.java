package com.torrotix.air.plugin.command.jcl.submit;

import com.torrotix.air.plugin.command.jcl.common.jes.JMConnection;

class SubmittedJob {
    SubmittedJob(JMConnection jmConnection, String sourceOfJcl, int jobNumber) { throw new UnsupportedOperationException("not written yet"); }
    JMConnection getJmConnection() { throw new UnsupportedOperationException("not written yet"); }
    String getSourceOfJcl() { throw new UnsupportedOperationException("not written yet"); }
    int getJobNumber() { throw new UnsupportedOperationException("not written yet"); }
}
