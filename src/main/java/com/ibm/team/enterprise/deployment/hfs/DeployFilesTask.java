/*
 * Deploys the HFS part of a version. execute reads the deploy manifest with the HFS container
 * mapper and can empty each target folder first. It copies every resource of each added DIRECTORY
 * container from artifactsDir/containerName/resourceName into each of that container's targets,
 * then deletes the files of the deleted DIRECTORY containers. Each copied file is recorded in a
 * files document, which is written as tempFileNewVersion.xml beside the manifest unless the old
 * mapping format is in use.
 */
package com.ibm.team.enterprise.deployment.hfs;

import com.ibm.urbancode.zos.common.util.Console;
import com.ibm.urbancode.zos.common.util.FileHelper;
import com.ibm.urbancode.zos.xml.utils.deploy.Container;
import com.ibm.urbancode.zos.xml.utils.deploy.PackageManifest;
import com.ibm.urbancode.zos.xml.utils.deploy.Resource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Copies the files of each DIRECTORY container of a deploy manifest from the unpacked artifacts
 * to the target folders its HFS container mapper gives, and removes the deleted files.
 */
public class DeployFilesTask {
    private final String artifactsDir;
    private final boolean isOldHfsMappingFormat;

    public DeployFilesTask(String artifactsDir, boolean isOldHfsMappingFormat) {
        this.artifactsDir = artifactsDir;
        this.isOldHfsMappingFormat = isOldHfsMappingFormat;
    }

    public void execute(String manifestDeployFilePath, String containerMapperHfsFilePath, boolean deleteCurrentContents) throws Exception {
        PackageManifest manifest = PackageManifest.from(manifestDeployFilePath, containerMapperHfsFilePath);
        // Only directory containers are handled here; data set containers are left out.
        List<Container> added = BackupFilesTask.directories(manifest.getAddedContainers());
        if (deleteCurrentContents) {
            // All targets are emptied before any copy: a folder two containers map to keeps both.
            for (Container container : added) {
                for (String target : container.getTargetContainers()) {
                    Console.printProcessOutput("Deleting the contents of " + target);
                    FileHelper.emptyDirectory(target);
                }
            }
        }
        Document placed = BackupFilesTask.parse("<files/>");
        Element files = placed.getDocumentElement();
        for (Container container : added) {
            for (String target : container.getTargetContainers()) {
                for (Resource resource : container.getResources()) {
                    Path file = Paths.get(target, resource.getName());
                    // Resource names may hold subfolders: lib/a.jar under /u/t needs /u/t/lib to
                    // exist before the copy.
                    FileHelper.createDirectory(file.getParent().toString());
                    // An existing target file is overwritten. A container with two targets gets
                    // each resource copied twice, and each copy is recorded.
                    Files.copy(Paths.get(artifactsDir, container.getName(), resource.getName()), file,
                            StandardCopyOption.REPLACE_EXISTING);
                    Console.printProcessOutput("Copied " + resource.getName() + " to " + file);
                    Element placedFile = (Element) files.appendChild(placed.createElement("file"));
                    placedFile.setAttribute("container", container.getName());
                    placedFile.setAttribute("path", file.toString());
                }
            }
        }
        // Deletions run after all copies, so a path that is both copied and deleted ends up
        // removed.
        for (Container container : BackupFilesTask.directories(manifest.getDeletedContainers())) {
            for (String target : container.getTargetContainers()) {
                for (Resource resource : container.getResources()) {
                    Path file = Paths.get(target, resource.getName());
                    // A file already gone is only reported and does not stop the run.
                    Console.printProcessOutput((Files.deleteIfExists(file) ? "Deleted " : "Not found for deletion: ") + file);
                }
            }
        }
        if (!isOldHfsMappingFormat) {
            // resolveSibling puts the record in the manifest's folder.
            BackupFilesTask.write(placed, Paths.get(manifestDeployFilePath).resolveSibling("tempFileNewVersion.xml"));
        }
    }
}
