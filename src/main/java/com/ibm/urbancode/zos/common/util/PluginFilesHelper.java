package com.ibm.urbancode.zos.common.util;

import java.io.File;

/**
 * Paths of the REXX execs shipped in the rexx folder of the plug-in, found through the
 * PLUGIN_HOME environment variable (the working directory when unset).
 */
public final class PluginFilesHelper {
    private PluginFilesHelper() {
    }

    public static String getDeploymentV1RexxFilePath() {
        return getRexxFilePath("deploy.rexx");
    }

    public static String getDeploymentV2RexxFilePath() {
        return getRexxFilePath("deployV2.rexx");
    }

    public static String getBackupRexxFilePath() {
        return getRexxFilePath("backup.rexx");
    }

    private static String getRexxFilePath(String execName) {
        String pluginHome = System.getenv("PLUGIN_HOME");
        return new File(pluginHome == null ? System.getProperty("user.dir") : pluginHome,
                "rexx" + File.separator + execName).getAbsolutePath();
    }
}
