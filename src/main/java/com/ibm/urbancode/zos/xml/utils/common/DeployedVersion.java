package com.ibm.urbancode.zos.xml.utils.common;

import java.io.File;
import java.util.Properties;

/**
 * The folder where a deploy keeps what a later rollback of this version needs.
 */
public class DeployedVersion {
    private final String versionDirPath;

    public DeployedVersion(Properties inputProperties) {
        versionDirPath = String.join(File.separator,
                inputProperties.getProperty("deployBasePath").trim(),
                inputProperties.getProperty("environmentId").trim(),
                inputProperties.getProperty("componentId").trim(),
                inputProperties.getProperty("versionId").trim());
    }

    public String getVersionDirPath() {
        return versionDirPath;
    }

    /**
     * True once an earlier deploy of this version stored its backup or rollback manifest.
     */
    public boolean hasBackup() {
        return new File(versionDirPath, "backup.zip").isFile()
                || new File(versionDirPath, "rollbackManifest.xml").isFile();
    }
}
