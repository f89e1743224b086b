/*
 * Deploys one component version from files kept in a per-version working directory: it reads the
 * deploy manifest, can back up targets, deploys data sets and HFS files, then copies result files
 * into the deployed version's directory. performDeployment is the main entry; on a first-time
 * partial deploy it runs backup, deploy and post-deploy in that order, otherwise it removes HFS
 * containers from the manifest and deploys data sets only. Two flags set by earlier steps are read
 * by postDeploy: isVersionSameAsLastVersionInEnvironment from createBackup and
 * isPackageManifestEmpty from deploy, so a postDeploy call made before those steps sees both as
 * false. Other public methods run a generic-only post-deploy or print a partial deployment
 * summary.
 */
package com.torrotix.air.plugin.command.version.deployment;

import com.ibm.team.enterprise.automation.common.VersionType;
import com.ibm.team.enterprise.deployment.hfs.BackupFilesTask;
import com.ibm.team.enterprise.deployment.hfs.DeployFilesTask;
import com.ibm.team.enterprise.deployment.toolkit.manifest.MvsBackupTaker;
import com.ibm.team.enterprise.deployment.toolkit.manifest.MvsV2BackupTaker;
import com.ibm.urbancode.groovy.xml.utils.DatasetContainerRemover;
import com.ibm.urbancode.groovy.xml.utils.MergedVersion;
import com.ibm.urbancode.zos.common.util.Console;
import com.ibm.urbancode.zos.common.util.DeploymentFilesHelper;
import com.ibm.urbancode.zos.common.util.FileHelper;
import com.ibm.urbancode.zos.common.util.UdClientHelper;
import com.ibm.urbancode.zos.xml.utils.common.DeployedVersion;
import com.ibm.urbancode.zos.xml.utils.deploy.PackageManifest;
import com.torrotix.air.plugin.command.version.common.PackageManifestHelper;
import com.torrotix.air.plugin.command.version.common.TarUtil;
import com.torrotix.air.plugin.inputs.DeployPackageInputs;

import com.torrotix.ud.client.ResourceClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLStreamException;

import org.codehaus.jettison.json.JSONObject;

/**
 * Each instance is bound to one version's working directory; the only state that changes after
 * construction is the two flags and the lazily built mergedVersion.
 */
public class DeploymentHelper {

    /**
     * Chunk size in bytes used by extractFileFromZip when copying a zip entry to disk.
     */
    private static final int BUFFER_SIZE = 2048;

    private final String tempDsnPrefix;
    private final String resourceId;
    private final String componentId;
    private final String versionName;
    private final String versionType;
    private final boolean isBackupEnabled;
    private final boolean isMergedVersion;
    private final boolean isOldHfsMappingFormat;
    private final boolean deleteCurrentContents;
    private final boolean isTraceOn;
    private final String componentVersionWorkingDir;
    private final boolean isReplacePdsMemberDisabled;
    private final String ispfGatewayBinPath;
    private final String manifestDeployFilePath;
    private final String containerMapperFilePath;
    /**
     * Supplies the target directory for stored results and rollback manifests, and tells
     * isVersionSameAsLastDeployedVersion whether a backup already exists.
     */
    private final DeployedVersion deployedVersion;
    private final boolean isIncrementalModeFull;
    private final boolean isLinkedVersion;
    private final boolean useDeployTime;
    /**
     * Built on the first compareWithParentAndKeepDeltasOnlyInChild call and reused for every later
     * child manifest, so the parent manifest path is read only once.
     */
    private MergedVersion mergedVersion;

    /**
     * Written by createBackup and read by postDeploy to pick the rollback manifest over
     * deltaDeployed.xml as the report.
     */
    private boolean isVersionSameAsLastVersionInEnvironment = false;
    /**
     * Set by deploy when the manifest has no containers; postDeploy then does nothing.
     */
    private boolean isPackageManifestEmpty = false;

    /**
     * All file paths derive from the working directory, which comes from version name and resource
     * id; for a working directory W the manifest is W/packageManifest_deploy.xml and the mapper
     * W/containerMapper.xml.
     */
    public DeploymentHelper(final DeployPackageInputs pluginInputs) throws IOException {
        this.tempDsnPrefix = pluginInputs.getTempDsnPrefix();

        this.resourceId = pluginInputs.getResourceId();
        this.componentId = pluginInputs.getComponentId();
        this.versionName = pluginInputs.getVersionName();
        this.versionType = pluginInputs.getVersionType();

        this.isBackupEnabled = pluginInputs.isBackupEnabled();

        this.isMergedVersion = pluginInputs.isMergedVersion();
        this.isOldHfsMappingFormat = pluginInputs.isOldHfsMappingFormat();
        this.deleteCurrentContents = pluginInputs.isDeleteCurrentContentsEnabled();
        this.isTraceOn = pluginInputs.isPrintLogsEnabled();
        this.isReplacePdsMemberDisabled = pluginInputs.isReplacePdsMemberDisabled();
        this.componentVersionWorkingDir = DeploymentFilesHelper.getVersionDirPathInWorkingDir(versionName, resourceId);
        this.ispfGatewayBinPath = pluginInputs.getIspfGatewayBinPath();
        this.manifestDeployFilePath = componentVersionWorkingDir + File.separator + "packageManifest_deploy.xml";
        this.containerMapperFilePath = componentVersionWorkingDir + File.separator + "containerMapper.xml";
        this.deployedVersion = pluginInputs.getDeployedVersion();
        this.isIncrementalModeFull = pluginInputs.incrementalModeIsFull();
        this.isLinkedVersion = pluginInputs.isLinkedVersion();
        this.useDeployTime = pluginInputs.useDeployTime();
    }

    /**
     * The order matters: backup must read the manifest before container removal rewrites it, and
     * postDeploy relies on flags set by createBackup and deploy.
     */
    public void performDeployment(final Set<String> containersDSListToRemove, final boolean isFirstTimePartialDeploy) throws Exception {
        if (isFirstTimePartialDeploy) {
            createBackup();
        }
        // An empty set skips the rewrite entirely, leaving the manifest file untouched.
        if (!containersDSListToRemove.isEmpty()) {
            DatasetContainerRemover.remove(manifestDeployFilePath, containersDSListToRemove);
        }
        // Later runs drop HFS containers because deploy only deploys HFS files on a first-time
        // partial deploy.
        if (!isFirstTimePartialDeploy) {
            DatasetContainerRemover.removeHfsContainers(manifestDeployFilePath);
        }
        deploy(isFirstTimePartialDeploy);
        if (isFirstTimePartialDeploy) {
            postDeploy();
        }
    }

    private void createBackup() throws Exception {
        Console.printActionTitle("Backup:");

        // Checked first so a redeploy of the same version never overwrites the backup taken by the
        // earlier deploy.
        isVersionSameAsLastVersionInEnvironment = isVersionSameAsLastDeployedVersion();
        if (isVersionSameAsLastVersionInEnvironment) {
            Console.printProcessOutput("Backup is skipped since the current version is same as the"
                    + " last deployed version in the environment.");
            return;
        }
       // Skipping the backup does not end the method: the delta deployed XML is still produced
       // below so a rollback manifest can be stored.
       boolean skipBackup = false;
       if (!isBackupEnabled || isVersionFullOrLinked()) {
             Console.printProcessOutput("Backup is skipped. ");
             skipBackup = true;
       }
        // An empty container list returns before any files are copied, so no backup.zip or
        // rollback manifest is stored for this version.
        PackageManifest packageManifestDeployXml = PackageManifest.from(manifestDeployFilePath);
        if (packageManifestDeployXml.getContainers().isEmpty()) {
            Console.printProcessOutput("Backup is skipped since there is no container to deploy.");
            return;
        }

        if(skipBackup) {
            generateDeltaDeployedXml(packageManifestDeployXml);
        } else {
            performBackup(packageManifestDeployXml);
        }

        // The target directory is created first because the copies below require it; each copy is
        // skipped when its source file is absent, so a run without backup stores only the rollback
        // manifest.
        createVersionDeployBaseDirectory();
        copyFileToVersionDeployDirectory("backup.zip");
        copyDeltaDeployedXmlAsRollbackManifestXmlToDeployDirectory();
        System.out.println();
    }

    /**
     * Example: a versionType of "full" or "Full" matches VersionType.FULL case-insensitively; a
     * linked version counts regardless of its type.
     */
    private boolean isVersionFullOrLinked() {
        return versionType.equalsIgnoreCase(VersionType.FULL.name()) || isLinkedVersion;
    }

    /**
     * Data sets and HFS files are handled independently, so a manifest holding both gets both
     * delta files generated.
     */
    private void generateDeltaDeployedXml(PackageManifest packageManifestDeployXml) throws Exception {
        if (packageManifestDeployXml.hasDataset()) {
            createMvsDeltaDeployedXml(packageManifestDeployXml);
        }
        if (packageManifestDeployXml.hasHFSFile()) {
            BackupFilesTask.generateDeltaDeployedXmlFile(isOldHfsMappingFormat, componentVersionWorkingDir);
        }
    }

    private void performBackup(PackageManifest packageManifestDeployXml) throws Exception {
        if (packageManifestDeployXml.hasDataset()) {
            takeMVSBackup(packageManifestDeployXml);
        }
        if (packageManifestDeployXml.hasHFSFile()) {
            BackupFilesTask.executeTask(isOldHfsMappingFormat,  componentVersionWorkingDir);
        }
    }

    /**
     * Unlike takeMVSBackup, a linked manifest alone selects the V2 path here; otherwise V2 needs
     * the new format with a copy type on every container, and all other manifests use the legacy
     * taker built from trace flag, temp prefix and gateway path.
     */
    private void createMvsDeltaDeployedXml(PackageManifest packageManifestDeployXml) throws Exception {
        if (packageManifestDeployXml.isLinkedVersion()
                || (packageManifestDeployXml.isNewPackageFormat() && allContainersHaveCopyType(packageManifestDeployXml))) {
            MvsV2BackupTaker.generateDeltaDeployedXmlFile(componentVersionWorkingDir);
        } else {
            final MvsBackupTaker mvsBackupTaker = new MvsBackupTaker(isTraceOn, tempDsnPrefix, ispfGatewayBinPath);
            mvsBackupTaker.generateDeltaDeployedXmlFile(componentVersionWorkingDir);
        }
    }

    private void takeMVSBackup(PackageManifest packageManifestDeployXml) throws Exception {
        if (packageManifestDeployXml.isNewPackageFormat() && allContainersHaveCopyType(packageManifestDeployXml)) {
            // New format with new method
            MvsV2BackupTaker.takeBackup(componentVersionWorkingDir);
        } else {
            // in case of old format in which the COPYTYPE is not specified for all containers
            final MvsBackupTaker mvsBackupTaker = new MvsBackupTaker(isTraceOn, tempDsnPrefix, ispfGatewayBinPath);
            mvsBackupTaker.takeBackup(componentVersionWorkingDir);
        }
    }

    /**
     * Example: three containers with one null copy type gives false; an empty list gives true,
     * because noneMatch holds on an empty stream.
     */
    private boolean allContainersHaveCopyType(PackageManifest packageManifestDeployXml) {
        return packageManifestDeployXml.getContainers().stream()
                .noneMatch(container -> container.getCopyType() == null);
    }

    private void deploy(boolean isFirstTimePartialDeploy) throws Exception {
        Console.printActionTitle("Deploy:");
        System.out.println();
        final String packageZipFilePath = componentVersionWorkingDir + File.separator + "package.zip";
        // Read again from disk because performDeployment may have rewritten the manifest through
        // DatasetContainerRemover.
        final PackageManifest manifestDeployXml = PackageManifest.from(manifestDeployFilePath);
        if (manifestDeployXml.getContainers().isEmpty()) {
            Console.printProcessOutput("No containers to deploy.");
            isPackageManifestEmpty = true;
            return;
        }
        if (manifestDeployXml.hasDataset()) {
                deployDatasets(manifestDeployXml, packageZipFilePath);
        }

        // HFS files are deployed only on a first-time partial deploy; later runs deploy data sets
        // alone.
        if (isFirstTimePartialDeploy && manifestDeployXml.hasHFSFile()) {
            deployHFSFiles(packageZipFilePath);
        }

    }

    private void deployDatasets(PackageManifest manifestDeployXml, String packageZipFilePath) throws Exception {
        // This check runs before any data set is written, and it can terminate the process.
        if (isReplacePdsMemberDisabled) {
            checkForAnyExistingPdsMembers();
        }

        Console.printActionTitle("Deploy data sets:");

        // Linked versions take the new-format deployer even when the manifest is not in the new
        // format.
        if (manifestDeployXml.isNewPackageFormat() || isLinkedVersion) {
            NewPackageFormatDeployer newPackageFormatDeployer = new NewPackageFormatDeployer(
                        isTraceOn, tempDsnPrefix, componentVersionWorkingDir, useDeployTime);
             newPackageFormatDeployer.deploy(ispfGatewayBinPath);
        } else { // The package is in old format.
            OldPackageFormatDeployer oldPackageFormatDeployer = new OldPackageFormatDeployer(
                    isTraceOn, tempDsnPrefix, ispfGatewayBinPath, useDeployTime);
            // A merged old-format version is deployed as its original versions one at a time, each
            // from its own subdirectory.
            if (isMergedVersion) {
                deployMergedDatasetPackagesInOldFormat(packageZipFilePath, oldPackageFormatDeployer);
            } else {
                oldPackageFormatDeployer.deploy(manifestDeployFilePath, containerMapperFilePath,
                        componentVersionWorkingDir);
            }
        }
    }

    /**
     * For each entry named packageManifest_<id>.xml it makes W/<id>, extracts package_<id>.zip
     * when present and that manifest, reduces the child manifest to its delta unless incremental
     * mode is full, and deploys it only if data sets remain. Example: entry
     * packageManifest_123.xml yields id 123, directory W/123 and inner package package_123.zip.
     */
    private void deployMergedDatasetPackagesInOldFormat(String packageZipFilePath,
                                                        OldPackageFormatDeployer oldPackageFormatDeployer)
                                                                throws Exception {
        try (ZipFile zipFile = new ZipFile(packageZipFilePath)) {

            for (Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries(); zipFileEntries.hasMoreElements();) {
                ZipEntry zipEntry = zipFileEntries.nextElement();
                // matches needs the whole name to fit, so entries inside subfolders are ignored,
                // and at least one character must sit between the prefix and ".xml".
                if (zipEntry.getName().matches("packageManifest_.+\\.xml")) {
                    final String versionId = getVersionId(zipEntry.getName());
                    final String innerComponentVersionWorkingDir = componentVersionWorkingDir + File.separator + versionId;
                    FileHelper.createDirectory(innerComponentVersionWorkingDir);

                    Console.printProcessOutput("Deploying data sets from original version : " + versionId);
                    final String innerPackageZipPath = innerComponentVersionWorkingDir + File.separator + "package.zip";
                    // A missing inner package is tolerated; the manifest entry looked up below has
                    // the name just matched, so it exists.
                    ZipEntry packageZipEntry = zipFile.getEntry("package_" + versionId + ".zip");
                    if (packageZipEntry != null) {
                        extractFileFromZip(zipFile, packageZipEntry, innerPackageZipPath);
                    }

                    final ZipEntry packageManifestEntry = zipFile.getEntry("packageManifest_" + versionId + ".xml");
                    final String innerManifestFilePath = innerComponentVersionWorkingDir + File.separator + "packageManifest.xml";
                    extractFileFromZip(zipFile, packageManifestEntry, innerManifestFilePath);

                        /*if the incremental mode is 'full',
                        we are not removing any data set containers from package
                        and we are deploying the packages of all the merged versions in full mode*/
                    if (!isIncrementalModeFull) {
                        compareWithParentAndKeepDeltasOnlyInChild(manifestDeployFilePath, innerManifestFilePath);
                    }

                    // Parsed after applyDelta so the dataset check sees the reduced child
                    // manifest.
                    PackageManifest innerManifestXml = PackageManifest.from(innerManifestFilePath);
                    if (innerManifestXml.hasDataset()) {
                        oldPackageFormatDeployer.deploy(innerManifestFilePath, containerMapperFilePath,
                                innerComponentVersionWorkingDir);
                    } else {
                        Console.printProcessOutput("Nothing to deploy from original version : " + versionId);
                    }
                }
            }
        }
    }

    /**
     * The parent is always the deploy manifest here; since mergedVersion is created once, a
     * different parent path on a later call would be ignored.
     */
    private void compareWithParentAndKeepDeltasOnlyInChild(final String parentManifestFilePath, final String childManifestFilePath) {
        if (mergedVersion == null) {
            mergedVersion = new MergedVersion(parentManifestFilePath);
        }
        mergedVersion.applyDelta(childManifestFilePath);
    }

    /**
     * Cuts between the fixed prefix and the first ".xml". Example: "packageManifest_v1.2.xml"
     * gives start 16 and end 20, so "v1.2"; a name like "packageManifest_a.xml.b.xml" yields "a".
     */
    private String getVersionId(String packageManifestName) {
        final int endPos = packageManifestName.indexOf(".xml");
        final int startPos = "packageManifest_".length();
        return packageManifestName.substring(startPos, endPos);
    }

    /**
     * The output file is created or truncated, and its parent directory must already exist, which
     * the caller ensures; both streams close even if the copy fails.
     */
    private void extractFileFromZip(ZipFile zipFile, ZipEntry zipEntry,
                                    final String outputFilePath) throws IOException {
        try (InputStream input = zipFile.getInputStream(zipEntry);
                BufferedOutputStream output = new BufferedOutputStream(Files.newOutputStream(Paths.get(outputFilePath)));) {

            byte[] data = new byte[BUFFER_SIZE];
            int currentByte;
            // read returns the number of bytes filled, not a byte value, so only that many are
            // written; -1 marks the end of the entry.
            while ((currentByte = input.read(data, 0, BUFFER_SIZE)) != -1){
                output.write(data, 0, currentByte);
            }
        }
    }

    /**
     * Linked versions deploy from W/HFS directly; other versions clear W/unpacked first so files
     * left from an earlier run cannot mix with this package.
     */
    private void deployHFSFiles(String packageZipFilePath) throws Exception {
        Console.printActionTitle("Deploy HFS files:");
        final String containerMapperHFSFilePath = componentVersionWorkingDir + File.separator + "containerMapperHFS.xml";

        String artifactsDir;
        if (isLinkedVersion) {
            artifactsDir = componentVersionWorkingDir + File.separator + "HFS";
        } else {
            final String unpackDir = componentVersionWorkingDir + File.separator + "unpacked";
            FileHelper.emptyDirectory(unpackDir);
            extractZipFile(unpackDir, packageZipFilePath);
            artifactsDir = unpackDir + File.separator + "HFS";
        }

        DeployFilesTask deployFilesTask = new DeployFilesTask(artifactsDir, isOldHfsMappingFormat);
        deployFilesTask.execute(manifestDeployFilePath, containerMapperHFSFilePath, deleteCurrentContents);
        System.out.println();
    }

    /**
     * processed_package.zip takes precedence over package.zip; when neither exists nothing is
     * extracted and the unpack directory stays empty. Both are unpacked with TarUtil.untar.
     */
    private void extractZipFile(String unpackDir, String packageZipFilePath) throws IOException {
        final String processedPackageZipFilePath = componentVersionWorkingDir + File.separator + "processed_package.zip";
        if (FileHelper.isFileExist(processedPackageZipFilePath)) {
            TarUtil.untar(unpackDir, processedPackageZipFilePath);
        } else {
            if (FileHelper.isFileExist(packageZipFilePath)) {
                TarUtil.untar(unpackDir, packageZipFilePath);
            }
        }
    }

    /**
     * Any existing target member is listed and the JVM exits with status 8, so nothing is
     * deployed; an empty list lets deployment continue.
     */
    private void checkForAnyExistingPdsMembers() throws XMLStreamException, IOException {
        Console.printActionTitle("Checking for target PDS members:");
        System.out.println();

        List<String> existingPDSMembers = PDSChecker.getListOfExistingPdsMembers(manifestDeployFilePath, containerMapperFilePath);

        if(!existingPDSMembers.isEmpty()) {
            Console.printProcessOutput("Exiting with non-zero return code as following PDS members already exist "
                    + "and input 'Replace PDS member' is set to 'FALSE'");
            System.out.println();
            for (String pdsMember : existingPDSMembers) {
                Console.printProcessOutput(pdsMember);
            }
            System.exit(8);
        }

        Console.printProcessOutput("No existing PDS members found on target datasets.");
    }

    /**
     * Public so it can also be called on its own; it depends on createBackup and deploy having run
     * first for its flags to be meaningful.
     */
    public void postDeploy() throws IOException {
        if (isPackageManifestEmpty) {
            return; //if deployment package (PackageManifest_Deploy.xml) is empty
        }

        Console.printActionTitle("PostDeploy:");

        // For a repeated version no new delta exists, so the rollback manifest stored by the
        // earlier deploy is shown instead.
        if (isVersionSameAsLastVersionInEnvironment) {
            printRollbackXml();
        } else {
            printDeltaDeployedXml();
        }
        storeDeploymentFiles();
    }

    private void storeDeploymentFiles() throws IOException {
        createVersionDeployBaseDirectory();
        System.out.println();
        Console.printActionTitle("Store deploy results:");
        copyFilesToVersionDeployBasePath();
        System.out.println();
    }


    /**
     * Each copy is skipped when its source is missing, so a run that produced no HFS or backup
     * files still succeeds.
     */
    private void copyFilesToVersionDeployBasePath() throws IOException {
        copyFileToVersionDeployDirectory("packageManifest.xml");
        copyFileToVersionDeployDirectory("containerMapper.xml");
        copyFileToVersionDeployDirectory("dataSetListFile");
        copyFileToVersionDeployDirectory("backupDatasetProperties.xml");
        copyFileToVersionDeployDirectory("containerMapperHFS.xml");

        // tempFileNewVersion.xml is kept only with the new HFS mapping format.
        if (!isOldHfsMappingFormat) {
            copyFileToVersionDeployDirectory("tempFileNewVersion.xml");
        }
    }

    private void printDeltaDeployedXml() throws IOException {
        final String deltaDeployedFilePath = componentVersionWorkingDir + File.separator + "deltaDeployed.xml";
        if (FileHelper.isFileExist(deltaDeployedFilePath)) {
            Console.printActionTitle("Deploy Report:");
            Console.printProcessOutput(FileHelper.getFileContent(deltaDeployedFilePath));
        }
    }

    /**
     * Read from the deployed version directory, where an earlier createBackup stored it, not from
     * the working directory.
     */
    private void printRollbackXml() throws IOException {
        String rollbackManifestFilePath = deployedVersion.getVersionDirPath() + File.separator
                + "rollbackManifest.xml";

        if (FileHelper.isFileExist(rollbackManifestFilePath)) {
            Console.printActionTitle("Deploy Report:");
            Console.printProcessOutput(FileHelper.getFileContent(rollbackManifestFilePath));
        }
    }

    /**
     * Stores only the package manifest; no backup, report or mapper files are involved.
     */
    public void postDeployForGenericOnly() throws IOException {
        Console.printActionTitle("PostDeploy:");
        createVersionDeployBaseDirectory();
        copyFileToVersionDeployDirectory("packageManifest.xml");
        System.out.println();
    }

    /**
     * A missing source is silently skipped; the target directory must exist, which every caller
     * ensures by calling createVersionDeployBaseDirectory first.
     */
    private void copyFileToVersionDeployDirectory(String fileName) throws IOException {
        String src = componentVersionWorkingDir + File.separator + fileName;
        String target = deployedVersion.getVersionDirPath() + File.separator + fileName;
        if (FileHelper.isFileExist(src)) {
            FileHelper.copyFile(src, target);
        }
    }

    /**
     * Stores this run's deltaDeployed.xml under the name rollbackManifest.xml, the file
     * printRollbackXml reads on a later redeploy.
     */
    private void copyDeltaDeployedXmlAsRollbackManifestXmlToDeployDirectory() throws IOException {

        String src = componentVersionWorkingDir + File.separator + "deltaDeployed.xml";
        String target = deployedVersion.getVersionDirPath() + File.separator + "rollbackManifest.xml";
        if (FileHelper.isFileExist(src)) {
            FileHelper.copyFile(src, target);
        }
    }

    /**
     * Returns the count of package data sets not yet processed. Example: package A, B, C and
     * tracker A, B prints 2 processed and C as remaining, returning 1; tracker names absent from
     * the package still count as processed.
     */
    public int printPartialDeployedDatasets() throws IOException, XMLStreamException {
        Console.printActionTitle("Partial Deployment Summary: ");
        Set<String> processedDatasets = getProcessedDatasets();
        Console.printActionTitle("\n\tDatasets processed (Total - "+ (processedDatasets.size())+"): \n");
        for (String dsName: processedDatasets) {
            System.out.println("\t\t" + dsName);
        }

        Set<String> packageDatasets = getPackageDatasets();
        packageDatasets.removeAll(processedDatasets);
        Console.printActionTitle("\n\tDatasets remaining (Total - "+ packageDatasets.size()+"): \n");
        for (String dsName: packageDatasets) {
            System.out.println("\t\t" + dsName);
        }
        return packageDatasets.size();
    }

    /**
     * Each tracker line is one data set name; duplicates collapse in the set, and a missing
     * tracker file gives an empty set.
     */
    private Set<String> getProcessedDatasets() throws IOException {
        String trackerFilePath = componentVersionWorkingDir + File.separator + "deployContainerTracker.txt";
        Set<String> datasets = new HashSet<String>();
        if (FileHelper.isFileExist(trackerFilePath)) {
            datasets.addAll(FileHelper.getLines(trackerFilePath));
        }
        return datasets;
    }

    /**
     * Uses packageManifest_backup_deploy.xml rather than the deploy manifest as the full list of
     * package data sets.
     */
    private Set<String> getPackageDatasets() throws XMLStreamException, IOException {
        final String deployManifestFilePath = componentVersionWorkingDir + File.separator +
                "packageManifest_backup_deploy.xml";
        PackageManifest packageManifestDeploy = PackageManifest.from(deployManifestFilePath);
        return PackageManifestHelper.getDatasets(packageManifestDeploy);
    }

    /**
     * Only consulted when a backup exists. It returns true only if the server's latest version for
     * this resource and component, after trimming, equals versionName exactly and
     * case-sensitively; a missing field or any exception returns false, so the backup then
     * proceeds.
     */
    private boolean isVersionSameAsLastDeployedVersion() {
        if (deployedVersion.hasBackup()) {
            Console.printActionTitle("Check last deployed version:");
            try {
                ResourceClient resourceClient = UdClientHelper.getResourceClient();

                JSONObject latestVersionJson = resourceClient
                        .getLatestVersionByResourceAndComponent(resourceId, componentId);
                if (null == latestVersionJson || false == latestVersionJson.has("version")) {
                    return false;
                }
                latestVersionJson = latestVersionJson.getJSONObject("version");

                if (null == latestVersionJson || false == latestVersionJson.has("name")) {
                    return false;
                }

                String latestVersionName = latestVersionJson.getString("name");
                if (latestVersionName == null || !(latestVersionName.trim()).equals(versionName)) {
                    return false;
                }

                Console.printProcessOutput("A backup is already taken by the previous deploy.");
                Console.printProcessOutput("");
                return true;
            } catch (Exception e) {
                Console.printProcessOutput("Warning: check last deployed version failed.");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Creates the deployed version directory only when absent, so repeated calls from backup and
     * post-deploy are harmless.
     */
    private void createVersionDeployBaseDirectory() {
        if(FileHelper.isDirectoryNotExist(deployedVersion.getVersionDirPath())) {
            FileHelper.createDirectory(deployedVersion.getVersionDirPath());
        }
    }
}
