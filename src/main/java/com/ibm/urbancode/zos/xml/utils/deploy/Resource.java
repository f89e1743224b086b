package com.ibm.urbancode.zos.xml.utils.deploy;

/**
 * A member of a PDS container or a file of a DIRECTORY container.
 */
public class Resource {
    private final String name;
    private final String type;
    private final String resourceDeployType;

    public Resource(String name, String type, String resourceDeployType) {
        this.name = name;
        this.type = type;
        this.resourceDeployType = resourceDeployType;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * The resource's own deploy type, or null when it takes its container's.
     */
    public String getResourceDeployType() {
        return resourceDeployType;
    }
}
