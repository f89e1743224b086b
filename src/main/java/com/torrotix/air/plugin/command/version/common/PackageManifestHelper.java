package com.torrotix.air.plugin.command.version.common;

import com.ibm.urbancode.zos.xml.utils.deploy.Container;
import com.ibm.urbancode.zos.xml.utils.deploy.PackageManifest;

import java.util.LinkedHashSet;
import java.util.Set;

public final class PackageManifestHelper {
    private PackageManifestHelper() {
    }

    /**
     * Names of the data set containers, added and deleted, in manifest order; callers change the set.
     */
    public static Set<String> getDatasets(PackageManifest manifest) {
        Set<String> datasets = new LinkedHashSet<>();
        for (Container container : manifest.getContainers()) {
            if (!container.isDirectory()) {
                datasets.add(container.getName());
            }
        }
        return datasets;
    }
}
