/*
 * Renders a list of CpDataset entries as an XML string through the shared writer helpers of
 * DeltaDeployedXml. start opens the document with a backupDatasets root, each data set becomes a
 * dataset element carrying name, type and cpOption, its members become nested member elements, and
 * end closes the root and the document.
 */
package com.torrotix.air.plugin.command.version.deployment;

import com.ibm.team.enterprise.automation.CpDataset;

import java.io.StringWriter;
import java.util.List;

import javax.xml.stream.XMLStreamWriter;

/**
 * backupDatasetProperties.xml: how each data set in backup.zip is copied back on a rollback.
 */
public final class BackupDatasetPropertiesXml {
    public static String generate(List<CpDataset> cpDatasets) throws Exception {
        StringWriter out = new StringWriter();
        XMLStreamWriter writer = DeltaDeployedXml.start(out, "backupDatasets");
        for (CpDataset cpDataset : cpDatasets) {
            // A data set without members is written as a self-closed element, so the same flag
            // must reach both element and endElement, or the end tag would close the root instead.
            boolean hasMembers = !cpDataset.getMembers().isEmpty();
            DeltaDeployedXml.element(writer, 1, hasMembers, "dataset", "name", cpDataset.getName(),
                    "type", cpDataset.getType(), "cpOption", cpDataset.getCpOption());
            for (String member : cpDataset.getMembers()) {
                DeltaDeployedXml.element(writer, 2, false, "member", "name", member);
            }
            DeltaDeployedXml.endElement(writer, 1, hasMembers);
        }
        return DeltaDeployedXml.end(writer, out);
    }
}
