/*
 * Writes one zip archive in the version's working folder from a list of data sets. execute opens
 * the archive once, walks each CpDataset and hands each pair of data set name and entry name to
 * copy, which streams that data set's bytes through a JZOS ZFile into the entry it has just
 * opened.
 */
package com.ibm.team.enterprise.automation.v2;

import com.ibm.jzos.ZFile;
import com.ibm.team.enterprise.automation.CpDataset;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Copies the listed data sets into a zip in the working folder: a sequential data set as entry
 * DSN, a PDS member as entry DSN/MEMBER.
 */
public final class V2ScriptExecutor {
    public static void execute(String versionWorkDir, List<CpDataset> cpDatasets, String archiveName) throws IOException {
        // Files.newOutputStream creates the archive or truncates an existing file of the same
        // name.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(Paths.get(versionWorkDir, archiveName)))) {
            for (CpDataset cpDataset : cpDatasets) {
                if (cpDataset.isSequentialDataset()) {
                    copy(cpDataset.getName(), cpDataset.getName(), zip);
                }
                // Members are read for every type, so a data set with no listed members adds no
                // member entries: for A.B with member X, A.B(X) is read into entry A.B/X.
                for (String member : cpDataset.getMembers()) {
                    copy(cpDataset.getName() + "(" + member + ")", cpDataset.getName() + "/" + member, zip);
                }
            }
        }
    }

    private static void copy(String dsn, String entryName, ZipOutputStream zip) throws IOException {
        zip.putNextEntry(new ZipEntry(entryName));
        // The data set is opened in binary read mode, by the quoted, fully qualified name that
        // getSlashSlashQuotedDSN builds.
        ZFile zFile = new ZFile(ZFile.getSlashSlashQuotedDSN(dsn, true), "rb");
        try {
            byte[] buffer = new byte[8192];
            // The loop ends once read returns 0 or -1.
            for (int n; (n = zFile.read(buffer)) > 0;) {
                zip.write(buffer, 0, n);
            }
        } finally {
            zFile.close();
        }
    }
}
