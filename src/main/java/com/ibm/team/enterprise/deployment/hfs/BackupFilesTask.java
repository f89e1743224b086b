package com.ibm.team.enterprise.deployment.hfs;

public final class BackupFilesTask {
    public static void executeTask(boolean oldVersionIdentifier, String versionWorkDir) throws Exception { throw new UnsupportedOperationException("not written yet"); }
    public static void generateDeltaDeployedXmlFile(boolean oldVersionIdentifier, String versionWorkDir) throws Exception { throw new UnsupportedOperationException("not written yet"); }
}
