package com.ibm.team.enterprise.deployment.common;

import com.ibm.urbancode.zos.xml.utils.rollback.RollbackContainer;

public class DeltaManifest {
    public void setVersion(String version) { throw new UnsupportedOperationException("not written yet"); }
    public void addCreatedContainer(RollbackContainer container) { throw new UnsupportedOperationException("not written yet"); }
    public void addUpdatedContainer(RollbackContainer container) { throw new UnsupportedOperationException("not written yet"); }
    public void addDeletedContainer(RollbackContainer container) { throw new UnsupportedOperationException("not written yet"); }
}
