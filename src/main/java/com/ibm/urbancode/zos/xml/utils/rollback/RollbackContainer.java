/*
 * Holds one target container of a rollback delta manifest. Its name and type are fixed at
 * creation; a deploy type is set later, alongside a missing flag and the resources collected for
 * it in the order they are added.
 */
package com.ibm.urbancode.zos.xml.utils.rollback;

import com.ibm.urbancode.zos.xml.utils.common.ContainerType;

import java.util.ArrayList;
import java.util.List;

/**
 * A target container of the delta manifest; missing when it did not exist before the deploy.
 */
public class RollbackContainer {
    private final String name;
    private final ContainerType type;
    private String deployType;
    /**
     * Only setMissing changes it, and only to true, so a container starts as present.
     */
    private boolean missing;
    private final List<RollbackResource> resources = new ArrayList<>();

    public RollbackContainer(String name, ContainerType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ContainerType getType() {
        return type;
    }

    /**
     * Null until setDeployType is called.
     */
    public String getDeployType() {
        return deployType;
    }

    public void setDeployType(String deployType) {
        this.deployType = deployType;
    }

    public boolean isMissing() {
        return missing;
    }

    public void setMissing() {
        missing = true;
    }

    public List<RollbackResource> getResources() {
        return resources;
    }

    public void addResource(RollbackResource resource) {
        resources.add(resource);
    }

    public void addResources(List<RollbackResource> resources) {
        this.resources.addAll(resources);
    }
}
