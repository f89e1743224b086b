package com.ibm.team.enterprise.deployment.toolkit.manifest;

import com.ibm.urbancode.zos.common.util.FileHelper;
import com.ibm.urbancode.zos.common.util.PluginFilesHelper;
import com.ibm.urbancode.zos.rexx.RexxExecutor;
import com.torrotix.air.plugin.command.version.deployment.DeployManifestMvsGenerator;

import java.io.File;

/**
 * Backup of an old format version (containers without a copy type): the backup REXX exec on z/OS
 * writes backup.zip (unless told not to) and deltaDeployed.xml in the working folder.
 */
public class MvsBackupTaker {
    private final boolean isTraceOn;
    private final String tempDsnPrefix;
    private final String ispfGatewayBinPath;

    public MvsBackupTaker(boolean isTraceOn, String tempDsnPrefix, String ispfGatewayBinPath) {
        this.isTraceOn = isTraceOn;
        this.tempDsnPrefix = tempDsnPrefix;
        this.ispfGatewayBinPath = ispfGatewayBinPath;
    }

    public void takeBackup(String versionWorkDir) throws Exception {
        runBackupExec(versionWorkDir, true);
    }

    public void generateDeltaDeployedXmlFile(String versionWorkDir) throws Exception {
        runBackupExec(versionWorkDir, false);
    }

    private void runBackupExec(String workDir, boolean doBackup) throws Exception {
        // The exec reads the data set containers in the form the V1 deploy exec reads.
        String deployManifestMvsPath = workDir + File.separator + "DeployManifestMvs.xml";
        FileHelper.writeStringToFile(DeployManifestMvsGenerator.generate(
                workDir + File.separator + "packageManifest_deploy.xml"), deployManifestMvsPath);
        String arguments = "\"" + String.join("\" \"", deployManifestMvsPath,
                workDir + File.separator + "containerMapper.xml", String.valueOf(isTraceOn), workDir,
                String.valueOf(doBackup)) + "\"";
        new RexxExecutor(tempDsnPrefix, ispfGatewayBinPath).execute(PluginFilesHelper.getBackupRexxFilePath(), arguments);
    }
}
