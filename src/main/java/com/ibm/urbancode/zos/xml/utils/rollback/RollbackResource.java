package com.ibm.urbancode.zos.xml.utils.rollback;

public class RollbackResource {
    public RollbackResource(String name, String type) { throw new UnsupportedOperationException("not written yet"); }
    public String getName() { throw new UnsupportedOperationException("not written yet"); }
    public void setDeployType(String deployType) { throw new UnsupportedOperationException("not written yet"); }
    public void setModifiedUser(String user) { throw new UnsupportedOperationException("not written yet"); }
    public void setModifiedTimestamp(String timestamp) { throw new UnsupportedOperationException("not written yet"); }
    public void setMissing() { throw new UnsupportedOperationException("not written yet"); }
}
