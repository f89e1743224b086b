package com.ibm.team.enterprise.deployment.hfs;

public class DeployFilesTask {
    public DeployFilesTask(String artifactsDir, boolean oldVersionIdentifier) { throw new UnsupportedOperationException("not written yet"); }
    public void execute(String manifestDeployFilePath, String containerMapperHfsFilePath, boolean deleteCurrentContents) throws Exception { throw new UnsupportedOperationException("not written yet"); }
}
