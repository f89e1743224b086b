package com.torrotix.air.plugin.command.jcl.common.jes;

public class JMConnection {
    public static JMConnection getInstance(JmonInputs jmonInputs) throws Exception { throw new UnsupportedOperationException("not written yet"); }
    public String submitJob(String jcl) throws Exception { throw new UnsupportedOperationException("not written yet"); }
    public boolean isJobFailedWithJclError() throws Exception { throw new UnsupportedOperationException("not written yet"); }
    public boolean isJobCompleted() throws Exception { throw new UnsupportedOperationException("not written yet"); }
    public boolean waitForJob() throws Exception { throw new UnsupportedOperationException("not written yet"); }
    public JESJob getJob() throws Exception { throw new UnsupportedOperationException("not written yet"); }
    public void printJobDetails() throws Exception { throw new UnsupportedOperationException("not written yet"); }
    public void printJobLog() throws Exception { throw new UnsupportedOperationException("not written yet"); }
    public void printOnlyGivenDDs(String[] ddNames) throws Exception { throw new UnsupportedOperationException("not written yet"); }
    public void disconnect() { throw new UnsupportedOperationException("not written yet"); }
}
