/*
 * Records the HFS part of a deploy for rollback. writeDeltaDeployedXml reads the deploy manifest
 * with the HFS container mapper and merges each DIRECTORY container into deltaDeployed.xml. It
 * starts from the existing file so earlier entries stay, or from an empty skeleton. It also
 * collects the target files that already exist. executeTask then rewrites backup.zip with those
 * files, while generateDeltaDeployedXmlFile runs only the XML step. parse, directories, newElement
 * and write are also used by DeployFilesTask.
 */
package com.ibm.team.enterprise.deployment.hfs;

import com.ibm.urbancode.zos.common.util.Console;
import com.ibm.urbancode.zos.xml.utils.deploy.Container;
import com.ibm.urbancode.zos.xml.utils.deploy.PackageManifest;
import com.ibm.urbancode.zos.xml.utils.deploy.Resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Backs up the target files a deploy of HFS files replaces or deletes, and adds the HFS
 * containers to the delta manifest the data set backup may already have written.
 */
public final class BackupFilesTask {
    /**
     * The order gives the section index used below (0 created, 1 updated, 2 deleted), and the
     * names must match the skeleton's tags.
     */
    private static final String[] SECTIONS = {"created", "updated", "deleted"};

    private BackupFilesTask() {
    }

    public static void executeTask(boolean isOldHfsMappingFormat, String versionWorkDir) throws Exception {
        Map<String, Path> backupFiles = writeDeltaDeployedXml(versionWorkDir);
        // backup.zip is left untouched when no target file exists yet.
        if (!backupFiles.isEmpty()) {
            addToBackupZip(Paths.get(versionWorkDir, "backup.zip"), backupFiles);
        }
    }

    public static void generateDeltaDeployedXmlFile(boolean isOldHfsMappingFormat, String versionWorkDir) throws Exception {
        writeDeltaDeployedXml(versionWorkDir);
    }

    /**
     * Adds the HFS containers to deltaDeployed.xml and returns the existing target files the deploy
     * replaces or deletes, keyed by their backup.zip entry name.
     */
    private static Map<String, Path> writeDeltaDeployedXml(String workDir) throws Exception {
        PackageManifest manifest = PackageManifest.from(workDir + "/packageManifest_deploy.xml",
                workDir + "/containerMapperHFS.xml");
        Path deltaFile = Paths.get(workDir, "deltaDeployed.xml");
        // The version attribute goes only into a new skeleton and is omitted when the manifest has
        // none; an existing file keeps its root as it is.
        String version = manifest.getVersion() == null ? "" : " version=\"" + manifest.getVersion() + "\"";
        Document doc = parse(Files.exists(deltaFile) ? new String(Files.readAllBytes(deltaFile), StandardCharsets.UTF_8)
                : "<deltaManifest" + version + "><created/><updated/><deleted/></deltaManifest>");
        Map<String, Path> existingFiles = new LinkedHashMap<>();
        for (Container container : directories(manifest.getContainers())) {
            boolean isDeleted = manifest.getDeletedContainers().contains(container);
            for (String target : container.getTargetContainers()) {
                // Each target gets one fresh container element per section, and only the ones that
                // receive resources are attached.
                Element[] groups = new Element[SECTIONS.length];
                for (int i = 0; i < groups.length; i++) {
                    groups[i] = newElement(doc, "container", target, container.getType().name());
                }
                for (Resource resource : container.getResources()) {
                    Path file = Paths.get(target, resource.getName());
                    boolean exists = Files.exists(file);
                    Element deltaResource = newElement(doc, "resource", resource.getName(), resource.getType());
                    if (exists) {
                        // The key is the path with its leading slashes stripped and HFS/ put in
                        // front, so /u/app/x becomes HFS/u/app/x. The linked map keeps discovery
                        // order and stores a path reached twice once.
                        existingFiles.put("HFS/" + file.toString().replaceFirst("^/+", ""), file);
                    } else if (isDeleted) {
                        Console.printProcessOutput("File " + file + " does not exist.");
                        deltaResource.setAttribute("missing", "true");
                    }
                    // A deleted container goes to deleted whether the file exists or not.
                    // Otherwise an existing file counts as updated and a new one as created. A
                    // missing file of a deleted container is still listed, marked missing.
                    groups[isDeleted ? 2 : exists ? 1 : 0].appendChild(deltaResource);
                }
                for (int i = 0; i < groups.length; i++) {
                    if (groups[i].hasChildNodes()) {
                        // The document must already hold each section element; the first one found
                        // receives the group.
                        doc.getElementsByTagName(SECTIONS[i]).item(0).appendChild(groups[i]);
                    }
                }
            }
        }
        // The file is written even when no container was added.
        write(doc, deltaFile);
        return existingFiles;
    }

    static Document parse(String xml) throws Exception {
        // Blanks between tags would become blank lines once the Transformer indents again.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.replaceAll(">\\s+<", "><").getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Keeps the manifest's order and drops every container that is not a directory.
     */
    static List<Container> directories(List<Container> containers) {
        return containers.stream().filter(Container::isDirectory).collect(Collectors.toList());
    }

    static Element newElement(Document doc, String tag, String name, String type) {
        Element element = doc.createElement(tag);
        element.setAttribute("name", name);
        element.setAttribute("type", type);
        return element;
    }

    static void write(Document doc, Path path) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        // Written by hand: newer JDKs put no line break after their own declaration.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter xml = new StringWriter().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        transformer.transform(new DOMSource(doc), new StreamResult(xml));
        // The bytes are UTF-8 to match the declaration written by hand, and any existing file is
        // overwritten.
        Files.write(path, xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Rewrites backup.zip: the entries already there (the data set backup's), then the files.
     */
    private static void addToBackupZip(Path zip, Map<String, Path> files) throws Exception {
        Console.printProcessOutput("Taking backup of below files - ");
        // The new archive is built beside the old one and moved over it only once complete, so a
        // failure part way leaves backup.zip as it was.
        Path newZip = Paths.get(zip + ".new");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(newZip))) {
            if (Files.exists(zip)) {
                try (ZipFile oldZip = new ZipFile(zip.toFile())) {
                    for (ZipEntry entry : Collections.list(oldZip.entries())) {
                        // An old entry whose name a new file takes is skipped, so the entry
                        // appears once and holds the file's current content.
                        if (!files.containsKey(entry.getName())) {
                            out.putNextEntry(new ZipEntry(entry.getName()));
                            InputStream in = oldZip.getInputStream(entry);
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0;) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                }
            }
            for (Map.Entry<String, Path> file : files.entrySet()) {
                Console.printProcessOutput(file.getValue().toString());
                out.putNextEntry(new ZipEntry(file.getKey()));
                Files.copy(file.getValue(), out);
            }
        }
        // REPLACE_EXISTING is needed because backup.zip usually exists already.
        Files.move(newZip, zip, StandardCopyOption.REPLACE_EXISTING);
    }
}
