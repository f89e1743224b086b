package com.torrotix.air.plugin.command.version.common;

import com.ibm.urbancode.zos.xml.utils.deploy.PackageManifest;
import java.util.Set;

public final class PackageManifestHelper {
    public static Set<String> getDatasets(PackageManifest manifest) { throw new UnsupportedOperationException("not written yet"); }
}
