/*
 * Holds the rollback record of a deploy: a version and three lists of RollbackContainer. Callers
 * fill it through the add methods and read it back through the getters. The getters return the
 * live lists, so adding through them changes this object too.
 */
package com.ibm.team.enterprise.deployment.common;

import com.ibm.urbancode.zos.xml.utils.rollback.RollbackContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The containers a deploy creates, updates and deletes: deltaDeployed.xml, the rollback manifest.
 */
public class DeltaManifest {
    /**
     * Null until setVersion is called.
     */
    private String version;
    /**
     * Each list keeps its containers in the order they were added, and duplicates are kept.
     */
    private final List<RollbackContainer> createdContainers = new ArrayList<>();
    private final List<RollbackContainer> updatedContainers = new ArrayList<>();
    private final List<RollbackContainer> deletedContainers = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<RollbackContainer> getCreatedContainers() {
        return createdContainers;
    }

    public List<RollbackContainer> getUpdatedContainers() {
        return updatedContainers;
    }

    public List<RollbackContainer> getDeletedContainers() {
        return deletedContainers;
    }

    public void addCreatedContainer(RollbackContainer container) {
        createdContainers.add(container);
    }

    public void addUpdatedContainer(RollbackContainer container) {
        updatedContainers.add(container);
    }

    public void addDeletedContainer(RollbackContainer container) {
        deletedContainers.add(container);
    }
}
