/*
 * Runs the version-1 deployment REXX program for a component version. deploy derives
 * DeployManifestMvs.xml from the given manifest and unpacks package.zip in the working directory
 * if present. executeRexxProgram then builds the quoted argument string and passes it with the V1
 * script path to RexxExecutor. The manifest, container mapper and working directory arrive with
 * each call. The trace flag, prefix, gateway path and deploy-time flag are fixed at construction.
 */
package com.torrotix.air.plugin.command.version.deployment;

import com.ibm.urbancode.zos.common.util.AgentInstalledProperties;
import com.ibm.urbancode.zos.common.util.FileHelper;
import com.ibm.urbancode.zos.common.util.PluginFilesHelper;
import com.ibm.urbancode.zos.dataset.util.TempDsnNameHelper;
import com.ibm.urbancode.zos.rexx.RexxExecutor;
import com.torrotix.air.plugin.command.version.common.TarUtil;

import java.io.File;

public class OldPackageFormatDeployer {

    private final static String SPACE = " ";
    private final static String DOUBLE_QUOTE = "\"";

    private final boolean isTraceOn;
    private final String tempDsnPrefix;
    private final String ispfGatewayBinPath;
    private final boolean useDeployTime;

    /**
     * useDeployTime is unboxed into a primitive field, so a null Boolean throws
     * NullPointerException.
     */
    public OldPackageFormatDeployer(
            boolean isTraceOn,
            String tempDsnPrefix,
            String ispfGatewayPath, Boolean useDeployTime) {
        this.isTraceOn = isTraceOn;
        this.tempDsnPrefix = tempDsnPrefix;
        this.ispfGatewayBinPath = ispfGatewayPath;
        this.useDeployTime = useDeployTime;
    }

    public void deploy(String manifestDeployFilePath,
            String containerMapperFilePath,
            String componentVersionWorkingDir) throws Exception {

        // The generated file is written before unpacking and the REXX call, because the first REXX
        // argument is its path and not the input manifest path.
        String xmlString = DeployManifestMvsGenerator.generate(manifestDeployFilePath);
        String deployManifestMvsPath = componentVersionWorkingDir + File.separator + "DeployManifestMvs.xml";
        FileHelper.writeStringToFile(xmlString, deployManifestMvsPath);

        String packageZipFilePath = componentVersionWorkingDir + File.separator + "package.zip";
        if (FileHelper.isFileExist(packageZipFilePath)) {
            TarUtil.untar(componentVersionWorkingDir, packageZipFilePath);
        }

        executeRexxProgram(deployManifestMvsPath, containerMapperFilePath,
                componentVersionWorkingDir);
    }

    private void executeRexxProgram(String manifestFilePath,
            String containerMapperFilePath,
            String componentVersionWorkingDir) throws Exception {
        RexxExecutor rexxExecutor = new RexxExecutor(tempDsnPrefix, ispfGatewayBinPath);
        String rexxArguments = getRexxArguments(manifestFilePath,
                containerMapperFilePath,
                componentVersionWorkingDir);
        rexxExecutor.execute(PluginFilesHelper.getDeploymentV1RexxFilePath(), rexxArguments);
    }

    /**
     * Nine double-quoted, space-separated positional values in this order: generated manifest,
     * container mapper, trace flag, receive dataset for the prefix, working directory, sysout
     * class, temp unit, temp volser and deploy-time flag. Booleans appear as "true" or "false".
     * Unlike the version-2 arguments, the sysout class is passed and no dataset properties file
     * is.
     */
    private String getRexxArguments(String manifestFilePath,
            String containerMapperFilePath,
            String componentVersionWorkingDir) {
        AgentInstalledProperties agentInstalledProperties = AgentInstalledProperties.getInstance();
        return
                DOUBLE_QUOTE + manifestFilePath + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + containerMapperFilePath + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + isTraceOn + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + TempDsnNameHelper.getReceiveDataset(tempDsnPrefix) + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + componentVersionWorkingDir + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + agentInstalledProperties.getSysoutClass() + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + agentInstalledProperties.getTempUnit() + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + agentInstalledProperties.getTempVolser() + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + useDeployTime + DOUBLE_QUOTE;
    }
}
