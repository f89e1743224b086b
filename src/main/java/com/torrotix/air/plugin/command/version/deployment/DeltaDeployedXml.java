package com.torrotix.air.plugin.command.version.deployment;

import com.ibm.team.enterprise.deployment.common.DeltaManifest;

public final class DeltaDeployedXml {
    public static String from(DeltaManifest deltaManifest) throws Exception { throw new UnsupportedOperationException("not written yet"); }
}
