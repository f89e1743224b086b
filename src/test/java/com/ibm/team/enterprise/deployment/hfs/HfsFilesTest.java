/*
 * JUnit tests for HFS deployment, each working in a temporary folder. workDir builds a shared
 * fixture: a deploy manifest whose bin directory adds run.sh and new.sh and deletes gone.sh and
 * missing.sh, a mapper pointing bin at a target folder, and old copies of run.sh and gone.sh in
 * that target. The tests run the full DeployPackage step, DeployFilesTask on its own and
 * BackupFilesTask, then check target files, backup.zip entries and the generated XML through
 * XPath.
 */
package com.ibm.team.enterprise.deployment.hfs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrotix.air.plugin.command.version.deployment.DeployPackage;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Scanner;
import java.util.zip.ZipFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.xpath.XPathFactory;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class HfsFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parent folders are created first, so tests can write deep paths into an empty temporary
     * folder.
     */
    private static void write(Path path, String content) throws Exception {
        Files.createDirectories(path.getParent());
        Files.write(path, content.getBytes(UTF_8));
    }

    /**
     * Returns the expression's string value, so count() and concat() results come back as text, as
     * in the "2" count check.
     */
    private static String xpath(Path xml, String expression) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(expression, new InputSource(xml.toString()));
    }

    /**
     * Reads only the first line of one entry; an absent entry name fails the test with an
     * exception instead of an assertion message.
     */
    private static String zipEntry(Path zip, String name) throws Exception {
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            return new Scanner(zipFile.getInputStream(zipFile.getEntry(name))).nextLine();
        }
    }

    private Path path(String name) {
        return tmp.getRoot().toPath().resolve(name);
    }

    // bin (run.sh, new.sh; deletes gone.sh, missing.sh) mapped to target
    private Path workDir(String name, Path target) throws Exception {
        Path work = path(name);
        write(work.resolve("packageManifest_deploy.xml"), "<manifest version=\"1.0.3\" format=\"2\">"
                + "<container name=\"bin\" type=\"DIRECTORY\" copyType=\"BINARY\"><resource name=\"run.sh\" type=\"FILE\"/>"
                + "<resource name=\"new.sh\" type=\"FILE\"/></container><deletions><container name=\"bin\" type=\"DIRECTORY\">"
                + "<resource name=\"gone.sh\" type=\"FILE\"/><resource name=\"missing.sh\" type=\"FILE\"/></container></deletions></manifest>");
        // The target path is absolute and goes into the mapper as is, which is why the backup
        // entries are named HFS followed by that absolute path.
        write(work.resolve("containerMapperHFS.xml"), "<containerMapper><container source=\"bin\" target=\"" + target + "\"/></containerMapper>");
        // run.sh and gone.sh exist before any deploy while new.sh and missing.sh do not; this
        // split decides what is backed up, what is updated and what is marked missing.
        write(target.resolve("run.sh"), "old run.sh");
        write(target.resolve("gone.sh"), "old gone.sh");
        return work;
    }

    @Test
    public void deploysThroughDeployPackage() throws Exception {
        // res/1.0 matches the resourceId and versionName inputs below, from which DeployPackage
        // derives its working folder while user.dir points at the temporary root.
        Path target = path("target/bin");
        Path work = workDir("res/1.0", target);
        // The package file is built as a tar stream, one entry per new file under HFS/bin.
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(Files.newOutputStream(work.resolve("package.zip")))) {
            for (String file : new String[] {"run.sh", "new.sh"}) {
                TarArchiveEntry entry = new TarArchiveEntry("HFS/bin/" + file);
                // The declared size must equal the bytes written: "new " is four bytes plus the
                // name, so run.sh gives 10; with fewer bytes written, closeArchiveEntry throws.
                entry.setSize(file.length() + 4);
                tar.putArchiveEntry(entry);
                tar.write(("new " + file).getBytes(UTF_8));
                tar.closeArchiveEntry();
            }
        }
        Properties props = new Properties();
        // Inputs come as properties text with most values empty; the ones that shape this run are
        // incrementalMode=FULL, doBackup=true and hfsTargetDir in the comma-separated
        // source,target form.
        props.load(new StringReader("resourceId=res\ncomponentId=comp\ncomponentName=c\nversionName=1.0\nversionId=v1\n"
                + "versionType=INCREMENTAL\ncurrentVersionName=\ncurrentVersionType=\ndeployBasePath=" + tmp.getRoot()
                + "/deployed\ntempDsnPrefix=TMP\npdsMapping=\ncheckAccess=\nallowCreateDataset=\nallowCreateDirectory=\n"
                + "versionMerge=\nprintLogs=\ndeleteCurrentContents=\nincrementalMode=FULL\ncontainerFilter=\n"
                + "hfsTargetDir=bin," + target + "\ndoBackup=true\nenvironmentId=env\nreplacePdsMember=true\n"
                + "ispfGatewayPath=gw\nskipDeletes=\nuseDeployTime=\n"));
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", tmp.getRoot().toString());
        // user.dir is restored in finally, so later tests see the real value even if the step
        // throws.
        try {
            // The step returns 0 on success; on failure it prints the message and returns 1, so a
            // wrong result shows only as this count.
            assertEquals(0, new DeployPackage(props).execute());
        } finally {
            System.setProperty("user.dir", userDir);
        }
        // run.sh now holds the tar content, so the package was extracted over the existing file.
        assertEquals("new run.sh", new String(Files.readAllBytes(target.resolve("run.sh")), UTF_8));
        // Deploy records land under deployBasePath, then environmentId, componentId and versionId:
        // deployed/env/comp/v1.
        Path deployed = path("deployed/env/comp/v1");
        // The replaced copy of run.sh was backed up before being overwritten.
        assertEquals("old run.sh", zipEntry(deployed.resolve("backup.zip"), "HFS" + target + "/run.sh"));
        // new.sh is the second file recorded, after run.sh, with its full target path.
        assertEquals(target + "/new.sh", xpath(deployed.resolve("tempFileNewVersion.xml"), "//file[2]/@path"));
    }

    @Test
    public void deploysDeletesAndEmptiesTargets() throws Exception {
        Path target = path("t1");
        Path work = workDir("w1", target);
        write(work.resolve("HFS/bin/run.sh"), "new run.sh");
        write(work.resolve("HFS/bin/new.sh"), "new");
        // stale.sh is in the target but in no manifest, so it shows whether a run empties the
        // target first.
        write(target.resolve("stale.sh"), "");
        String manifest = work + "/packageManifest_deploy.xml", mapper = work + "/containerMapperHFS.xml";
        // With both flags false, manifest deletions are applied but other files in the target are
        // left alone.
        new DeployFilesTask(work + "/HFS", false).execute(manifest, mapper, false);
        assertFalse(Files.exists(target.resolve("gone.sh")));
        assertTrue(Files.exists(target.resolve("stale.sh")));
        // Both added files, run.sh and new.sh, are recorded.
        assertEquals("2", xpath(work.resolve("tempFileNewVersion.xml"), "count(/files/file)"));
        // Removed so the next run can show that it writes no record of its own.
        Files.delete(work.resolve("tempFileNewVersion.xml"));
        // old mapping format: nothing recorded
        new DeployFilesTask(work + "/HFS", true).execute(manifest, mapper, true);
        // With both flags true the stale file is gone while run.sh is present again, so the target
        // was emptied before the copy.
        assertFalse(Files.exists(target.resolve("stale.sh")));
        assertTrue(Files.exists(target.resolve("run.sh")));
        assertFalse(Files.exists(work.resolve("tempFileNewVersion.xml")));
    }

    @Test
    public void backsUpReplacedAndDeletedFiles() throws Exception {
        Path target = path("t2");
        Path work = workDir("w2", target);
        // A delta from the data set backup already exists with one created PDS, so the HFS backup
        // must add its containers to these sections rather than replace them.
        write(work.resolve("deltaDeployed.xml"), "<deltaManifest>\n  <created>\n    <container name=\"PROD.LOAD\" type=\"PDS\"/>\n"
                + "  </created>\n  <updated/>\n  <deleted/>\n</deltaManifest>\n");
        // backup.zip already holds a data set member, which must survive when HFS entries are
        // added.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(work.resolve("backup.zip")))) {
            zip.putNextEntry(new ZipEntry("PROD.LOAD/PGM1"));
            zip.write("pgm".getBytes(UTF_8));
        }
        BackupFilesTask.executeTask(false, work.toString());
        Path delta = work.resolve("deltaDeployed.xml");
        // The concat reads, in order: the existing PDS, the resource of the second created
        // container (new.sh, which had no old copy), the updated container named by the target
        // path (run.sh), the deleted resource that existed (gone.sh) and the one marked missing
        // (missing.sh).
        assertEquals("PROD.LOAD new.sh run.sh gone.sh missing.sh", xpath(delta, "concat(//created/container/@name, ' ', "
                + "//created/container[2]/resource/@name, ' ', //updated/container[@name='" + target + "']/resource/@name, ' ', "
                + "//deleted//resource[not(@missing)]/@name, ' ', //deleted//resource[@missing='true']/@name)"));
        Path zip = work.resolve("backup.zip");
        // The earlier data set entry is still there next to the new HFS entries.
        assertEquals("pgm", zipEntry(zip, "PROD.LOAD/PGM1"));
        assertEquals("old run.sh", zipEntry(zip, "HFS" + target + "/run.sh"));
        assertEquals("old gone.sh", zipEntry(zip, "HFS" + target + "/gone.sh"));
        // the delta alone: no backup
        Path work3 = workDir("w3", path("t3"));
        // Only the delta is written: run.sh, which exists in t3, is listed as updated, and no
        // backup.zip is created.
        BackupFilesTask.generateDeltaDeployedXmlFile(false, work3.toString());
        assertEquals("run.sh", xpath(work3.resolve("deltaDeployed.xml"), "//updated/container/resource/@name"));
        assertFalse(Files.exists(work3.resolve("backup.zip")));
    }
}
