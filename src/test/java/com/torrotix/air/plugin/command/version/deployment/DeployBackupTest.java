/*
 * Checks the backup step of a deploy run with doBackup=true. setUp lays out version v1's manifest,
 * container mapper and one existing target member in a temporary folder, and returns the inputs as
 * properties text. The first test deploys in this JVM and expects backup.zip and
 * rollbackManifest.xml in the deployed directory. The second runs Main in a child JVM whose
 * inventory already names v1 as latest, and expects the stored rollback manifest to be reported
 * instead.
 */
package com.torrotix.air.plugin.command.version.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrotix.air.plugin.Main;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Scanner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeployBackupTest {
    /**
     * Built from setUp's deployBasePath base, environmentId env, componentId comp and versionId
     * vid, joined in that order.
     */
    private static final String DEPLOYED = "base/env/comp/vid/";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final String userDir = System.getProperty("user.dir");

    /** Lays out an INCREMENTAL version v1 and its data sets; returns its inputs, with doBackup. */
    private String setUp() throws Exception {
        write("res/v1/packageManifest_deploy.xml", "<manifest format=\"2\"><container name=\"A.L\" type=\"PDS\" copyType=\"LOAD\">"
                + "<resource name=\"PGM1\" type=\"PDSMember\"/><resource name=\"PGM2\" type=\"PDSMember\"/></container></manifest>");
        write("res/v1/containerMapper.xml", "<m><container source=\"A.L\" target=\"PROD.L\"/></m>");
        // The mapped target PROD.L already holds PGM2 but not PGM1, under the data-set root that
        // the tests set.
        write("ds/PROD.L/PGM2", "old");
        // Empty values load as empty strings. ispfGatewayPath is made absolute here, and the first
        // test calls setUp before it moves user.dir.
        return "resourceId=res\ncomponentId=comp\ncomponentName=\nversionName=v1\nversionId=vid\ncurrentVersionName=\n"
                + "currentVersionType=\nversionType=INCREMENTAL\ndeployBasePath=" + tmp.getRoot() + "/base\ntempDsnPrefix=T\n"
                + "pdsMapping=\ncheckAccess=\nallowCreateDataset=\nallowCreateDirectory=\nversionMerge=\n"
                + "printLogs=\ndeleteCurrentContents=\nincrementalMode=RUNTIME\ncontainerFilter=\nhfsTargetDir=\n"
                + "doBackup=true\nenvironmentId=env\nreplacePdsMember=true\nskipDeletes=\nuseDeployTime=\n"
                + "ispfGatewayPath=" + new File("stubs/ispf-gateway").getAbsolutePath();
    }

    private File write(String name, String content) throws Exception {
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    @After
    public void restore() {
        // System properties are JVM-wide, so both are reset here; otherwise later tests would
        // resolve files and data sets inside this deleted folder.
        System.setProperty("user.dir", userDir);
        System.clearProperty("zos.datasets.root");
    }

    @Test
    public void storesBackupAndRollbackManifestOfADeploy() throws Exception {
        Properties props = new Properties();
        props.load(new StringReader(setUp()));
        System.setProperty("user.dir", tmp.getRoot().getPath());
        System.setProperty("zos.datasets.root", tmp.getRoot() + "/ds");

        assertEquals(0, new DeployPackage(props).execute());
        assertTrue(new File(tmp.getRoot(), DEPLOYED + "backup.zip").isFile());
        assertTrue(new File(tmp.getRoot(), DEPLOYED + "rollbackManifest.xml").isFile());
    }

    /** The agent's settings come from the environment, so this deploy runs in a JVM of its own. */
    @Test
    public void takesNoBackupAgainWhenTheInventoryNamesTheVersionLatest() throws Exception {
        write("in.properties", setUp());
        write(DEPLOYED + "rollbackManifest.xml", "<stored/>");
        File inventory = write("inventory.json", "{\"res\": {\"comp\": {\"version\": {\"name\": \"v1\"}}}}");
        // The child starts in the temporary folder, so in.properties and the relative data-set
        // root ds resolve there. Stderr is merged so that out holds all of its output.
        ProcessBuilder java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Dzos.datasets.root=ds", Main.class.getName(),
                "deployPackage", "in.properties", "out.properties").directory(tmp.getRoot()).redirectErrorStream(true);
        // A file: URI, which the stub ResourceClient reads as its inventory.
        java.environment().put("DEPLOY_SERVER_URL", inventory.toURI().toString());
        Process process = java.start();
        // The \\A delimiter makes next() return the whole stream. It is read before waitFor so
        // that the child cannot block on a full pipe.
        String out = new Scanner(process.getInputStream()).useDelimiter("\\A").next();

        assertEquals(out, 0, process.waitFor());
        assertTrue(out, out.contains("A backup is already taken by the previous deploy."));
        // The report prints the rollback manifest written before the run, not a newly made one.
        assertTrue(out, out.contains("Deploy Report:\n   <stored/>"));
        assertFalse(new File(tmp.getRoot(), "res/v1/backup.zip").exists());
    }
}
