package com.ibm.team.enterprise.automation.v2;

import com.ibm.team.enterprise.automation.CpDataset;
import java.io.IOException;
import java.util.List;

public final class V2ScriptExecutor {
    public static void execute(String versionWorkDir, List<CpDataset> cpDatasets, String archiveName) throws IOException { throw new UnsupportedOperationException("not written yet"); }
}
