package com.ibm.team.enterprise.automation;

import com.ibm.urbancode.zos.xml.utils.common.ContainerType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A data set to back up: a sequential one whole, a PDS by its listed members. The type is a
 * ContainerType name, the cp option that of its copy type.
 */
public class CpDataset {
    private final String name;
    private final String type;
    private final String cpOption;
    private final List<String> members = new ArrayList<>();

    public CpDataset(String name, String type, String cpOption) {
        this.name = name;
        this.type = type;
        this.cpOption = cpOption;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCpOption() {
        return cpOption;
    }

    public boolean isSequentialDataset() {
        return ContainerType.SEQUENTIAL.name().equals(type);
    }

    public List<String> getMembers() {
        return members;
    }

    public void addMember(String member) {
        // A member reached twice (two sources or updated and deleted) is backed up once.
        if (!members.contains(member)) {
            members.add(member);
        }
    }

    public void addMembers(Collection<String> members) {
        members.forEach(this::addMember);
    }
}
