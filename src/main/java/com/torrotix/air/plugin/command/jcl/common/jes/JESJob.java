package com.torrotix.air.plugin.command.jcl.common.jes;

/**
 * A job as the JES job monitor reports it: "<jobname> <status> [<return info>]", the return info
 * (e.g. "CC 0000", "ABEND S806", "JCL ERROR") given once the job is in OUTPUT.
 */
public class JESJob {
    private final String name;
    private final String status;
    private final String info;

    JESJob(String statusLine) {
        String[] fields = statusLine.split(" ", 3);
        this.name = fields[0];
        this.status = fields[1];
        this.info = fields.length > 2 ? fields[2] : null;
    }

    String getName() {
        return name;
    }

    public boolean isCompleted() {
        return "OUTPUT".equals(status);
    }

    /**
     * E.g. 0000 or S806; null before completion and for a JCL error, which has no code.
     */
    public String getReturnCode() {
        return info == null || info.equals("JCL ERROR") ? null : info.substring(info.indexOf(' ') + 1);
    }

    public String getReturnInfo() {
        return info;
    }

    /**
     * INPUT, ACTIVE or OUTPUT.
     */
    public String getReturnStatus() {
        return status;
    }
}
