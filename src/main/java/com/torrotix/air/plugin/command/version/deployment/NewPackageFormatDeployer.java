/*
 * Prepares a component version's working directory and runs the version-2 deployment REXX program
 * over it. deploy first writes two XML files derived from packageManifest_deploy.xml. It then
 * unpacks package.zip if that file is present. Finally it builds a quoted argument string and
 * hands it to RexxExecutor along with the gateway path. Every file path is a fixed name under the
 * working directory, computed once in the constructor and shared by deploy and getRexxArguments.
 */
package com.torrotix.air.plugin.command.version.deployment;

import com.ibm.urbancode.zos.common.util.AgentInstalledProperties;
import com.ibm.urbancode.zos.common.util.FileHelper;
import com.ibm.urbancode.zos.common.util.PluginFilesHelper;
import com.ibm.urbancode.zos.dataset.util.TempDsnNameHelper;
import com.ibm.urbancode.zos.rexx.RexxExecutor;
import com.torrotix.air.plugin.command.version.common.TarUtil;

import java.io.File;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;

public class NewPackageFormatDeployer {

    private final static String SPACE = " ";
    private final static String DOUBLE_QUOTE = "\"";

    private final boolean isTraceOn;
    private final String tempDsnPrefix;

    private final String componentVersionWorkingDir;
    private final String manifestDeployFilePath;
    private final String deployManifestMvsPath;
    private final String datasetPropertiesFilePath;
    private final boolean useDeployTime;

    /**
     * useDeployTime is a Boolean unboxed into a primitive field, so passing null throws
     * NullPointerException here. Paths are joined with File.separator, so a working directory of
     * /u/wd gives /u/wd/packageManifest_deploy.xml.
     */
    public NewPackageFormatDeployer(boolean isTraceOn, String tempDsnPrefix, String componentVersionWorkingDir, Boolean useDeployTime) {
        this.isTraceOn = isTraceOn;
        this.tempDsnPrefix = tempDsnPrefix;

        this.componentVersionWorkingDir = componentVersionWorkingDir;
        manifestDeployFilePath = componentVersionWorkingDir + File.separator + "packageManifest_deploy.xml";
        deployManifestMvsPath = componentVersionWorkingDir + File.separator + "DeployManifestMvs.xml";
        datasetPropertiesFilePath = componentVersionWorkingDir + File.separator + "datasetProperties.xml";
        this.useDeployTime = useDeployTime;
    }

    /**
     * Both XML files are written before the REXX call because their paths are among its arguments.
     * If either generation throws, nothing is unpacked and the program is not run.
     */
    public void deploy(String ispfGatewayBinPath) throws Exception {
        createDeployManifestMvsXmlFile();
        createDatasetPropertiesXmlFile();

        String packageZipFilePath = componentVersionWorkingDir + File.separator + "package.zip";
        // When package.zip is absent, unpacking is skipped and the REXX program still runs.
        if (FileHelper.isFileExist(packageZipFilePath)) {
            TarUtil.untar(componentVersionWorkingDir, packageZipFilePath);
        }

        RexxExecutor rexxExecutor = new RexxExecutor(tempDsnPrefix, ispfGatewayBinPath);
        rexxExecutor.execute(PluginFilesHelper.getDeploymentV2RexxFilePath(), getRexxArguments());
    }

    private void createDeployManifestMvsXmlFile() throws XMLStreamException, IOException {
        String xmlString = DeployManifestMvsGenerator.generate(manifestDeployFilePath);
        FileHelper.writeStringToFile(xmlString, deployManifestMvsPath);
    }

    private void createDatasetPropertiesXmlFile() throws XMLStreamException, IOException {
        String datasetPropertiesXml = DatasetsPropertiesXml.generate(manifestDeployFilePath);
        FileHelper.writeStringToFile(datasetPropertiesXml, datasetPropertiesFilePath);
    }

    /**
     * Builds positional arguments: each value is wrapped in double quotes and values are joined by
     * one space, so this order must match what the REXX program reads. Booleans render as "true"
     * or "false". The nine values are DeployManifestMvs.xml, containerMapper.xml,
     * datasetProperties.xml, the trace flag, the receive dataset for the prefix, the working
     * directory, the temp unit, the temp volser and the deploy-time flag.
     */
    private String getRexxArguments() {
        AgentInstalledProperties agentInstalledProperties = AgentInstalledProperties.getInstance();

        String containerMapperFilePath =
                componentVersionWorkingDir + File.separator + "containerMapper.xml";

        return
                DOUBLE_QUOTE + deployManifestMvsPath + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + containerMapperFilePath + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + datasetPropertiesFilePath + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + isTraceOn + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + TempDsnNameHelper.getReceiveDataset(tempDsnPrefix) + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + componentVersionWorkingDir + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + agentInstalledProperties.getTempUnit() + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + agentInstalledProperties.getTempVolser() + DOUBLE_QUOTE + SPACE +
                DOUBLE_QUOTE + useDeployTime + DOUBLE_QUOTE;
    }
}
