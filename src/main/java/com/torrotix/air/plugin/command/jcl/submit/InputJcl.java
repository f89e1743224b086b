package com.torrotix.air.plugin.command.jcl.submit;

/**
 * One JCL to submit and where it came from (a data set, a file or the step's own JCL).
 */
class InputJcl {
    private final String source;
    private final String value;

    InputJcl(String source, String value) {
        this.source = source;
        this.value = value;
    }

    String getSource() {
        return source;
    }

    String getValue() {
        return value;
    }
}
