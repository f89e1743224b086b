package com.ibm.urbancode.zos.xml.utils.deploy;

import com.ibm.urbancode.zos.xml.utils.common.ContainerType;
import com.ibm.urbancode.zos.xml.utils.common.CopyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A data set or directory of a package manifest, with its resources, allocation properties and
 * the target containers the container mapper gives it.
 */
public class Container {
    private final String name;
    private final ContainerType type;
    private final String deployType;
    private final CopyType copyType;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final List<Resource> resources = new ArrayList<>();
    private final List<String> targetContainers = new ArrayList<>();

    public Container(String name, ContainerType type, String deployType, CopyType copyType) {
        this.name = name;
        this.type = type;
        this.deployType = deployType;
        this.copyType = copyType;
    }

    public String getName() {
        return name;
    }

    public ContainerType getType() {
        return type;
    }

    public String getDeployType() {
        return deployType;
    }

    /**
     * Null for an old format container that names no copy type.
     */
    public CopyType getCopyType() {
        return copyType;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public List<Resource> getResources() {
        return resources;
    }

    /**
     * The mapped targets; the container's own name when the mapper names none.
     */
    public List<String> getTargetContainers() {
        return targetContainers.isEmpty() ? Collections.singletonList(name) : targetContainers;
    }

    void addTargetContainer(String target) {
        targetContainers.add(target);
    }

    public boolean isSequential() {
        return type == ContainerType.SEQUENTIAL;
    }

    public boolean isPds() {
        return type == ContainerType.PDS;
    }

    public boolean isDirectory() {
        return type == ContainerType.DIRECTORY;
    }
}
