package com.torrotix.air.plugin.command.version.deployment;

import com.ibm.urbancode.zos.common.util.DeploymentFilesHelper;
import com.ibm.urbancode.zos.common.util.FileHelper;
import com.ibm.urbancode.zos.xml.utils.deploy.PackageManifest;
import com.torrotix.air.plugin.inputs.DeployPackageInputs;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;

/**
 * The Deploy Package step: deploys a component version's data sets and HFS files, resuming a
 * deploy that stopped part way when the container tracker of an earlier run is found.
 */
public class DeployPackage {
    private final Properties inputProperties;

    public DeployPackage(Properties inputProperties) {
        this.inputProperties = inputProperties;
    }

    /**
     * @return Int - Status Code for the step (0 - success, 1 - failure).
     */
    public int execute() {
        try {
            DeployPackageInputs inputs = DeployPackageInputs.getValidatedInputs(inputProperties);
            DeploymentHelper deploymentHelper = new DeploymentHelper(inputs);
            String workingDir = DeploymentFilesHelper.getVersionDirPathInWorkingDir(
                    inputs.getVersionName(), inputs.getResourceId());
            String manifestDeployFilePath = workingDir + File.separator + "packageManifest_deploy.xml";
            if (!FileHelper.isFileExist(manifestDeployFilePath)) {
                // A generic version: nothing to deploy on z/OS, only its manifest is recorded.
                deploymentHelper.postDeployForGenericOnly();
                return 0;
            }
            if (PackageManifest.from(manifestDeployFilePath).hasHFSFile()) {
                inputs.validateHFSInputs();
            }
            String trackerFilePath = workingDir + File.separator + "deployContainerTracker.txt";
            if (!FileHelper.isFileExist(trackerFilePath)) {
                // Kept for the summary of a later resumed run, which shrinks the deploy manifest.
                FileHelper.copyFile(manifestDeployFilePath,
                        workingDir + File.separator + "packageManifest_backup_deploy.xml");
                deploymentHelper.performDeployment(Collections.<String>emptySet(), true);
                return 0;
            }
            deploymentHelper.performDeployment(new LinkedHashSet<>(FileHelper.getLines(trackerFilePath)), false);
            return deploymentHelper.printPartialDeployedDatasets() > 0 ? 1 : 0;
        } catch (Exception e) {
            System.out.println(" [Error] " + e.getMessage());
        }
        return 1;
    }
}
