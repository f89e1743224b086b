/*
 * Exercises the deploy command and the manifest helpers it relies on. Each test works in a
 * temporary folder that pointAtTemp makes both the working directory and the stub data-set root,
 * and restore puts every system property back afterwards. run builds the full input set, lets a
 * test override any value, calls DeployPackage.execute with System.out captured, and returns the
 * output followed by the return code. The other tests feed the shared MANIFEST to the manifest
 * reader, the existing-member check, the container removers, the merge and the MVS manifest
 * generator.
 */
package com.torrotix.air.plugin.command.version.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.urbancode.groovy.xml.utils.DatasetContainerRemover;
import com.ibm.urbancode.groovy.xml.utils.MergedVersion;
import com.ibm.urbancode.zos.xml.utils.deploy.Container;
import com.ibm.urbancode.zos.xml.utils.deploy.PackageManifest;
import com.torrotix.air.plugin.command.version.common.PackageManifestHelper;
import com.torrotix.air.plugin.inputs.HfsMappingHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeployPackageTest {
    /**
     * Two data-set containers: APP.LOAD, a PDS with RECFM=U and members PGM1 and PGM2, and
     * APP.PARMS, a sequential data set with no resources.
     */
    private static final String LOAD = "<container name='APP.LOAD' type='PDS' deployType='LOAD' copyType='LOAD'>"
            + "<property name='RECFM' value='U'/><resource name='PGM1' type='PDSMember'/>"
            + "<resource name='PGM2' type='PDSMember'/></container>"
            + "<container name='APP.PARMS' type='SEQUENTIAL' copyType='TEXT'/>";
    /**
     * Adds the LOAD containers plus an HFS directory bin holding run.sh, and deletes member OLDPGM
     * from APP.LOAD.
     */
    private static final String MANIFEST = "<manifest version='1' format='2' linked='false'>" + LOAD
            + "<container name='bin' type='DIRECTORY' copyType='BINARY'><resource name='run.sh' type='FILE'/></container>"
            + "<deletions><container name='APP.LOAD' type='PDS' copyType='LOAD'>"
            + "<resource name='OLDPGM' type='PDSMember'/></container></deletions></manifest>";

    // resolved before a test moves user.dir
    private static final String GATEWAY = new File("stubs/ispf-gateway").getAbsolutePath();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Properties saved = new Properties();

    @Before
    public void pointAtTemp() {
        // Copied into a separate object, because restore hands this copy back as the whole
        // property set; that drops zos.datasets.root and resets user.dir.
        saved.putAll(System.getProperties());
        System.setProperty("user.dir", tmp.getRoot().getPath());
        System.setProperty("zos.datasets.root", tmp.getRoot() + "/ds");
    }

    @After
    public void restore() {
        System.setProperties(saved);
    }

    @Test
    public void deploysNewFormatVersion() throws Exception {
        // res1/1.0 matches run's resourceId and versionName, so the deploy looks for the version's
        // files here.
        File work = tmp.newFolder("res1", "1.0");
        String manifest = "<manifest version='1' format='2'>" + LOAD + "</manifest>";
        write(work, "packageManifest.xml", manifest);
        write(work, "packageManifest_deploy.xml", manifest);
        write(work, "containerMapper.xml", "<containerMapper><container source='APP.LOAD' target='PROD.LOAD'/></containerMapper>");
        // Written as a tar despite the .zip name, holding one one-byte entry APP.LOAD/PGM1.
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new FileOutputStream(new File(work, "package.zip")))) {
            TarArchiveEntry entry = new TarArchiveEntry("APP.LOAD/PGM1");
            // The size must be set before putArchiveEntry, because TarArchiveOutputStream fails on
            // close when the bytes written differ from it.
            entry.setSize(1);
            tar.putArchiveEntry(entry);
            tar.write('x');
            tar.closeArchiveEntry();
        }
        String out = run();
        assertTrue(out, out.endsWith("rc=0"));
        // The gateway call names deployV2.rexx and passes the generated DeployManifestMvs.xml and
        // the mapper as adjacent quoted paths.
        assertTrue(out.contains("deployV2.rexx") && out.contains(work + "/DeployManifestMvs.xml\" \"" + work + "/containerMapper.xml\""));
        assertTrue(new File(work, "APP.LOAD/PGM1").isFile());
        // Container properties such as APP.LOAD's RECFM=U are carried into datasetProperties.xml.
        assertTrue(read(new File(work, "datasetProperties.xml")).contains("<dataset name=\"APP.LOAD\"><property name=\"RECFM\" value=\"U\"/>"));
        // deployed/e1/c1/v1 is deployBasePath plus environmentId e1, componentId c1 and versionId
        // v1.
        assertTrue(new File(tmp.getRoot(), "deployed/e1/c1/v1/packageManifest.xml").isFile());
    }

    @Test
    public void readsManifestWithMapper() throws Exception {
        File work = tmp.newFolder();
        File manifest = write(work, "m.xml", MANIFEST);
        // APP.LOAD maps to two targets, so its resources are checked in both PROD.LOAD and
        // TEST.LOAD.
        File mapper = write(work, "map.xml", "<containerMapper><container source='APP.LOAD' target='PROD.LOAD'/>"
                + "<container source='APP.LOAD' target='TEST.LOAD'/><container source='APP.PARMS' target='PROD.PARMS'/></containerMapper>");
        // Only PROD.LOAD gets a folder, holding PGM1 and OLDPGM; TEST.LOAD does not exist.
        tmp.newFolder("ds", "PROD.LOAD");
        write(new File(tmp.getRoot(), "ds/PROD.LOAD"), "PGM1", "x");
        write(new File(tmp.getRoot(), "ds/PROD.LOAD"), "OLDPGM", "x");
        List<Container> added = PackageManifest.from(manifest.getPath(), mapper.getPath()).getAddedContainers();
        // Added containers come in manifest order (APP.LOAD, APP.PARMS, bin), with targets in
        // mapper order.
        assertEquals(Arrays.asList("PROD.LOAD", "TEST.LOAD"), added.get(0).getTargetContainers());
        // bin has no mapper entry, so its own name is its only target.
        assertEquals(Arrays.asList("bin"), added.get(2).getTargetContainers());
        // only added members of existing targets count; the deleted OLDPGM does not
        assertEquals(Arrays.asList("PROD.LOAD(PGM1)"), PDSChecker.getListOfExistingPdsMembers(manifest.getPath(), mapper.getPath()));
        // The directory bin is left out: only the two data-set containers are listed.
        assertEquals("[APP.LOAD, APP.PARMS]", PackageManifestHelper.getDatasets(PackageManifest.from(manifest.getPath())).toString());
        String mvs = DeployManifestMvsGenerator.generate(manifest.getPath());
        // The MVS manifest keeps deletions and data sets but leaves out the HFS resource run.sh.
        assertTrue(mvs.contains("OLDPGM") && mvs.contains("APP.PARMS") && !mvs.contains("run.sh"));
    }

    @Test
    public void removesContainersForResumedRun() throws Exception {
        File manifest = write(tmp.getRoot(), "m.xml", MANIFEST);
        // Both named data-set containers go, including APP.LOAD under deletions, but the named
        // directory bin stays.
        DatasetContainerRemover.remove(manifest.getPath(), new HashSet<>(Arrays.asList("APP.LOAD", "bin")));
        assertEquals("[APP.PARMS, bin][]", names(manifest));
        // This call removes the HFS container that remove left in place.
        DatasetContainerRemover.removeHfsContainers(manifest.getPath());
        assertEquals("[APP.PARMS][]", names(manifest));
    }

    @Test
    public void keepsOnlyWhatMergedVersionLists() throws Exception {
        File parent = write(tmp.getRoot(), "parent.xml", MANIFEST);
        File child = write(tmp.getRoot(), "child.xml", "<manifest><container name='APP.LOAD' type='PDS'>"
                + "<resource name='PGM1' type='PDSMember'/><resource name='PGM3' type='PDSMember'/></container>"
                + "<container name='APP.OTHER' type='SEQUENTIAL'/><deletions><container name='APP.LOAD' type='PDS'>"
                + "<resource name='PGM2' type='PDSMember'/></container></deletions></manifest>");
        // The child file is rewritten in place. PGM1, which the parent also lists, is kept; PGM3
        // and APP.OTHER, which the parent lacks, are dropped.
        new MergedVersion(parent.getPath()).applyDelta(child.getPath());
        // PGM2 is added, not deleted, by the merge: its deletion goes with its emptied container
        assertEquals("[APP.LOAD][]", names(child));
        assertEquals("PGM1", PackageManifest.from(child.getPath()).getAddedContainers().get(0).getResources().get(0).getName());
        assertEquals(1, PackageManifest.from(child.getPath()).getAddedContainers().get(0).getResources().size());
    }

    @Test
    public void refusesBadInputs() throws Exception {
        // Each pair is an override and the error text expected for it. ABCDEFGH.IJKLMNOPQ has
        // 8+1+9 = 18 characters, one over the limit of 17.
        String[][] cases = {{"versionType=PARTIAL", "Invalid version type - PARTIAL"},
            {"incrementalMode=full", "Invalid delta deploy - full"},
            {"tempDsnPrefix=ABCDEFGH.IJKLMNOPQ", "'ABCDEFGH.IJKLMNOPQ' is more than 17 characters."},
            {"versionMerge=true;containerFilter=APP.*", "Container Filters is not supported for a merged version"}};
        for (String[] bad : cases) {
            String out = run(bad[0]);
            // A refused input prints an " [Error] " line and makes execute return 1.
            assertTrue(out, out.contains(" [Error] ") && out.contains(bad[1]) && out.endsWith("rc=1"));
        }
        assertTrue(HfsMappingHelper.hasCommaSeparatedMapping("/u/a\n bin , /u/b "));
        // A comma with nothing after it does not make a comma-separated mapping.
        assertFalse(HfsMappingHelper.hasCommaSeparatedMapping(" /u/t ,"));
        // Each line is trimmed and blank lines and carriage returns are dropped, while the spaces
        // around the inner comma stay.
        assertEquals("/u/a\nbin , /u/b", HfsMappingHelper.determineMapping(" /u/a \r\n\n bin , /u/b \n"));
    }

    private String run(String... overrides) throws Exception {
        Properties in = new Properties();
        // Overrides come after the defaults, and Properties.load keeps the last value for a
        // repeated key, so an override replaces its default.
        in.load(new StringReader(("resourceId=res1;componentId=c1;componentName=comp;versionName=1.0;versionId=v1;"
                + "versionType=INCREMENTAL;deployBasePath=" + tmp.getRoot() + "/deployed;tempDsnPrefix=TMP;pdsMapping=;"
                + "checkAccess=;allowCreateDataset=;allowCreateDirectory=;versionMerge=false;printLogs=false;"
                + "deleteCurrentContents=false;incrementalMode=RUNTIME;containerFilter=;hfsTargetDir=;doBackup=false;"
                + "environmentId=e1;replacePdsMember=true;ispfGatewayPath=" + GATEWAY
                + ";currentVersionName=;currentVersionType=;skipDeletes=false;useDeployTime=false;"
                + String.join(";", overrides)).replace(';', '\n')));
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush, so the captured bytes are complete when execute returns; the original stream
        // is put back in finally even if execute throws.
        System.setOut(new PrintStream(out, true));
        try {
            int rc = new DeployPackage(in).execute();
            // The return code is appended last, which is why tests check the output's end for rc=0
            // or rc=1.
            return out + "rc=" + rc;
        } finally {
            System.setOut(console);
        }
    }

    private static String names(File manifest) throws Exception {
        PackageManifest read = PackageManifest.from(manifest.getPath());
        // Added names followed by deleted names, for example "[APP.PARMS, bin][]" when no
        // deletions remain.
        return names(read.getAddedContainers()) + names(read.getDeletedContainers());
    }

    private static String names(List<Container> containers) {
        return containers.stream().map(Container::getName).collect(Collectors.toList()).toString();
    }

    /**
     * Creates no parent folders, unlike DeployBackupTest's write, so callers make the folder
     * first, as the test does at tmp.newFolder("ds", "PROD.LOAD").
     */
    private static File write(File dir, String name, String content) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
