package com.ibm.urbancode.zos.xml.utils.rollback;

import com.ibm.urbancode.zos.xml.utils.common.ContainerType;
import java.util.List;

public class RollbackContainer {
    public RollbackContainer(String name, ContainerType type) { throw new UnsupportedOperationException("not written yet"); }
    public String getName() { throw new UnsupportedOperationException("not written yet"); }
    public ContainerType getType() { throw new UnsupportedOperationException("not written yet"); }
    public void setDeployType(String deployType) { throw new UnsupportedOperationException("not written yet"); }
    public void setMissing() { throw new UnsupportedOperationException("not written yet"); }
    public void addResource(RollbackResource resource) { throw new UnsupportedOperationException("not written yet"); }
    public void addResources(List<RollbackResource> resources) { throw new UnsupportedOperationException("not written yet"); }
}
