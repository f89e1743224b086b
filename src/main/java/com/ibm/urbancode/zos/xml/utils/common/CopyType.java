package com.ibm.urbancode.zos.xml.utils.common;

/**
 * How a container's content is copied, with the matching option of the z/OS cp command.
 */
public enum CopyType {
    LOAD("-X"), TEXT("-T"), BINARY("-B");

    private final String cpOption;

    CopyType(String cpOption) {
        this.cpOption = cpOption;
    }

    public String getCpOption() {
        return cpOption;
    }
}
