package com.torrotix.air.plugin.command.version.deployment;

import com.ibm.team.enterprise.automation.CpDataset;
import java.util.List;

public final class BackupDatasetPropertiesXml {
    public static String generate(List<CpDataset> cpDatasets) throws Exception { throw new UnsupportedOperationException("not written yet"); }
}
