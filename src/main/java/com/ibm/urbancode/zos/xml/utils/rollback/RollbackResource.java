/*
 * Holds one member of a rollback delta manifest. Its name and type are fixed at creation, and its
 * deploy type, last-change user and timestamp are set afterwards.
 */
package com.ibm.urbancode.zos.xml.utils.rollback;

/**
 * A member of the delta manifest, with the user and time of its last change when it existed.
 */
public class RollbackResource {
    private final String name;
    private final String type;
    private String deployType;
    /**
     * The deploy type and both modification fields stay null until their setters run. The
     * timestamp is kept as unparsed text.
     */
    private String modifiedUser;
    private String modifiedTimestamp;
    private boolean missing;

    public RollbackResource(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDeployType() {
        return deployType;
    }

    public void setDeployType(String deployType) {
        this.deployType = deployType;
    }

    public String getModifiedUser() {
        return modifiedUser;
    }

    public void setModifiedUser(String user) {
        modifiedUser = user;
    }

    public String getModifiedTimestamp() {
        return modifiedTimestamp;
    }

    public void setModifiedTimestamp(String timestamp) {
        modifiedTimestamp = timestamp;
    }

    public boolean isMissing() {
        return missing;
    }

    /**
     * One-way flag: nothing resets it to false.
     */
    public void setMissing() {
        missing = true;
    }
}
