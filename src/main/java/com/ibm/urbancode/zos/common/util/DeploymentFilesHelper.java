package com.ibm.urbancode.zos.common.util;

import java.io.File;

public final class DeploymentFilesHelper {
    private DeploymentFilesHelper() {
    }

    /**
     * The folder where the agent's artifact download laid the version's files:
     * current directory / resource id / version name.
     */
    public static String getVersionDirPathInWorkingDir(String versionName, String resourceId) {
        return new File(System.getProperty("user.dir"), resourceId + File.separator + versionName).getAbsolutePath();
    }
}
