/*
 * JUnit tests for the MVS backup taker, with data sets read from files under the temporary root
 * named by the zos.datasets.root system property. takeBackup writes the data sets, a deploy
 * manifest and a container mapper, then runs the backup on the temporary folder. The tests compare
 * the written deltaDeployed.xml and backupDatasetProperties.xml text exactly and check the
 * backup.zip entries. The property is cleared after each test so it cannot carry over into
 * another.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MvsV2BackupTakerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Data sets hold their own names. */
    private void takeBackup(String containers, String mapping, String... datasets) throws Exception {
        // Set before anything is written or run; a member such as P.L/PGM2 is then the file
        // ds/P.L/PGM2.
        System.setProperty("zos.datasets.root", tmp.getRoot() + "/ds");
        for (String ds : datasets) {
            write("ds/" + ds, ds);
        }
        // The manifest's version 1.0.3 reappears as the version of the deltaManifest root.
        write("packageManifest_deploy.xml", "<manifest version=\"1.0.3\" format=\"2\">" + containers + "</manifest>");
        // An empty mapping maps no container to a different target.
        write("containerMapper.xml", "<m>" + mapping + "</m>");
        MvsV2BackupTaker.takeBackup(tmp.getRoot().getPath());
    }

    private void write(String name, String content) throws Exception {
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
    }

    @After
    public void restore() {
        System.clearProperty("zos.datasets.root");
    }

    /** The last change of a member as recorded in the delta. */
    private String stats(String member) throws Exception {
        // Expected attributes for a member that exists: the file owner in upper case and the last
        // modified time as year/month/day hours:minutes:seconds.
        File file = new File(tmp.getRoot(), "ds/P.L/" + member);
        return " modifiedUser=\"" + Files.getOwner(file.toPath()).getName().toUpperCase() + "\" modifiedTimestamp=\""
                + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(file.lastModified()) + "\"";
    }

    @Test
    public void recordsCreatedUpdatedAndDeletedAndBacksUpWhatExists() throws Exception {
        // P.L is a PDS where PGM1 is new and PGM2 exists with its own deployType DBRM; P.N does
        // not exist; P.S is a sequential data set that exists; the deletions drop OLD, which
        // exists, and GONE, which does not, from P.L.
        takeBackup("<container name=\"P.L\" type=\"PDS\" deployType=\"LOAD\" copyType=\"LOAD\">"
                + "<resource name=\"PGM1\" type=\"PDSMember\"/><resource name=\"PGM2\" type=\"PDSMember\" deployType=\"DBRM\"/>"
                + "</container><container name=\"P.N\" type=\"PDS\" copyType=\"TEXT\"><resource name=\"X\" type=\"PDSMember\"/>"
                + "</container><container name=\"P.S\" type=\"SEQUENTIAL\" copyType=\"TEXT\"/><deletions>"
                + "<container name=\"P.L\" type=\"PDS\" copyType=\"LOAD\"><resource name=\"OLD\" type=\"PDSMember\"/>"
                + "<resource name=\"GONE\" type=\"PDSMember\"/></container></deletions>", "", "P.L/PGM2", "P.L/OLD", "P.S");

        String c = "    <container name=\"P.";
        String r = "      <resource name=\"";
        String end = "\n    </container>\n";
        // PGM1 inherits the container's deployType LOAD; P.N is created and marked missing because
        // the whole data set is absent; PGM2 and P.S go under updated; existing members carry the
        // stats attributes, and GONE is marked missing with no stats.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<deltaManifest version=\"1.0.3\">\n  <created>\n"
                + c + "L\" type=\"PDS\" deployType=\"LOAD\">\n" + r + "PGM1\" type=\"PDSMember\" deployType=\"LOAD\"/>" + end
                + c + "N\" type=\"PDS\" missing=\"true\">\n" + r + "X\" type=\"PDSMember\"/>" + end + "  </created>\n  <updated>\n"
                + c + "L\" type=\"PDS\" deployType=\"LOAD\">\n" + r + "PGM2\" type=\"PDSMember\" deployType=\"DBRM\""
                + stats("PGM2") + "/>" + end + c + "S\" type=\"SEQUENTIAL\"/>\n  </updated>\n  <deleted>\n"
                + c + "L\" type=\"PDS\">\n" + r + "OLD\" type=\"PDSMember\"" + stats("OLD") + "/>\n"
                + r + "GONE\" type=\"PDSMember\" missing=\"true\"/>" + end + "  </deleted>\n</deltaManifest>\n", read("deltaDeployed.xml"));
        // In this fixture copyType LOAD gives cpOption -X and TEXT gives -T; only the existing
        // members PGM2 and OLD are listed, and P.N has no dataset entry.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<backupDatasets>\n"
                + "  <dataset name=\"P.L\" type=\"PDS\" cpOption=\"-X\">\n    <member name=\"PGM2\"/>\n"
                + "    <member name=\"OLD\"/>\n  </dataset>\n  <dataset name=\"P.S\" type=\"SEQUENTIAL\" cpOption=\"-T\"/>\n"
                + "</backupDatasets>\n", read("backupDatasetProperties.xml"));
        try (ZipFile zip = new ZipFile(new File(tmp.getRoot(), "backup.zip"))) {
            // Each entry holds its own name as content, as takeBackup wrote it.
            for (String entry : new String[] {"P.L/PGM2", "P.L/OLD", "P.S"}) {
                assertEquals(entry, new Scanner(zip.getInputStream(zip.getEntry(entry))).next());
            }
            // Exactly three entries, so nothing absent such as PGM1, GONE or P.N was backed up.
            assertEquals(3, zip.size());
        }
    }

    @Test
    public void backsUpAgainAfterADeltaOnlyRunInTheSameProcess() throws Exception {
        write("packageManifest_deploy.xml", "<manifest version=\"1.0.3\" format=\"2\"/>");
        write("containerMapper.xml", "<m/>");
        // A delta-only run comes first in the same process; the full backup that follows must
        // still create backup.zip.
        MvsV2BackupTaker.generateDeltaDeployedXmlFile(tmp.getRoot().getPath());
        takeBackup("<container name=\"P.S\" type=\"SEQUENTIAL\" copyType=\"TEXT\"/>", "", "P.S");
        assertTrue(new File(tmp.getRoot(), "backup.zip").exists());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsASequentialTargetMappedTwice() throws Exception {
        // Two sequential sources mapped to the same target P.S must make the backup throw
        // IllegalArgumentException.
        takeBackup("<container name=\"A.P1\" type=\"SEQUENTIAL\" copyType=\"TEXT\"/>"
                + "<container name=\"A.P2\" type=\"SEQUENTIAL\" copyType=\"TEXT\"/>",
                "<container source=\"A.P1\" target=\"P.S\"/><container source=\"A.P2\" target=\"P.S\"/>", "P.S");
    }
}
