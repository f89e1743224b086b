package com.ibm.team.enterprise.deployment.toolkit.manifest;

public class MvsBackupTaker {
    public MvsBackupTaker(boolean isTraceOn, String tempDsnPrefix, String ispfGatewayBinPath) { throw new UnsupportedOperationException("not written yet"); }
    public void takeBackup(String versionWorkDir) throws Exception { throw new UnsupportedOperationException("not written yet"); }
    public void generateDeltaDeployedXmlFile(String versionWorkDir) throws Exception { throw new UnsupportedOperationException("not written yet"); }
}
