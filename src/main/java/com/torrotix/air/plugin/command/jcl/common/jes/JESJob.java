package com.torrotix.air.plugin.command.jcl.common.jes;

public class JESJob {
    public boolean isCompleted() { throw new UnsupportedOperationException("not written yet"); }
    public String getReturnCode() { throw new UnsupportedOperationException("not written yet"); }
    public String getReturnInfo() { throw new UnsupportedOperationException("not written yet"); }
    public String getReturnStatus() { throw new UnsupportedOperationException("not written yet"); }
}
