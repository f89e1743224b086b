/*
 * Parses a package manifest XML with a StAX stream into lists of added and deleted containers, and
 * can annotate them with targets from a container mapper file. While streaming, read keeps two
 * pieces of state: whether it is inside a deletions element, and the container most recently
 * started. Later property and resource elements attach to that container. The two-argument from
 * reads the manifest first, then streams the mapper against the combined list from getContainers.
 */
package com.ibm.urbancode.zos.xml.utils.deploy;

import com.ibm.urbancode.zos.xml.utils.common.ContainerType;
import com.ibm.urbancode.zos.xml.utils.common.CopyType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A package manifest: the containers a version adds or updates, and under deletions those whose
 * resources it removes.
 */
public class PackageManifest {
    private String version;
    private boolean newPackageFormat;
    private boolean linkedVersion;
    private final List<Container> addedContainers = new ArrayList<>();
    private final List<Container> deletedContainers = new ArrayList<>();

    private PackageManifest() {
    }

    public static PackageManifest from(String manifestPath) throws XMLStreamException, IOException {
        PackageManifest manifest = new PackageManifest();
        manifest.read(manifestPath);
        return manifest;
    }

    /**
     * Reads the manifest and gives each container the targets of its source in the mapper file.
     */
    public static PackageManifest from(String manifestPath, String containerMapperPath)
            throws XMLStreamException, IOException {
        // Mapping needs the containers already parsed. Each mapper container element adds its
        // target to every manifest container whose name equals its source, so repeated sources
        // give several targets in file order, and a missing target attribute adds null.
        PackageManifest manifest = from(manifestPath);
        try (InputStream in = Files.newInputStream(Paths.get(containerMapperPath))) {
            XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
            while (reader.hasNext()) {
                if (reader.next() == XMLStreamConstants.START_ELEMENT && "container".equals(reader.getLocalName())) {
                    String source = reader.getAttributeValue(null, "source");
                    for (Container container : manifest.getContainers()) {
                        if (container.getName().equals(source)) {
                            container.addTargetContainer(reader.getAttributeValue(null, "target"));
                        }
                    }
                }
            }
            reader.close();
        }
        return manifest;
    }

    private void read(String manifestPath) throws XMLStreamException, IOException {
        try (InputStream in = Files.newInputStream(Paths.get(manifestPath))) {
            XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
            boolean inDeletions = false;
            Container container = null;
            while (reader.hasNext()) {
                int event = reader.next();
                // The end of deletions is checked before the start-element filter below, which
                // would otherwise skip it. Containers that come after it go back to the added
                // list.
                if (event == XMLStreamConstants.END_ELEMENT && "deletions".equals(reader.getLocalName())) {
                    inDeletions = false;
                }
                if (event != XMLStreamConstants.START_ELEMENT) {
                    continue;
                }
                switch (reader.getLocalName()) {
                case "manifest":
                    version = reader.getAttributeValue(null, "version");
                    // Only format="2" marks the new format, and an absent linked attribute parses
                    // as false.
                    newPackageFormat = "2".equals(reader.getAttributeValue(null, "format"));
                    linkedVersion = Boolean.parseBoolean(reader.getAttributeValue(null, "linked"));
                    break;
                case "deletions":
                    inDeletions = true;
                    break;
                case "container":
                    String copyType = reader.getAttributeValue(null, "copyType");
                    // An absent copyType gives a null CopyType. The type attribute must name a
                    // ContainerType constant, or valueOf throws.
                    container = new Container(reader.getAttributeValue(null, "name"),
                            ContainerType.valueOf(reader.getAttributeValue(null, "type")),
                            reader.getAttributeValue(null, "deployType"),
                            copyType == null ? null : CopyType.valueOf(copyType));
                    (inDeletions ? deletedContainers : addedContainers).add(container);
                    break;
                case "property":
                    // Properties and resources go to the container last started, so they must
                    // follow a container element. A later property with the same name replaces the
                    // earlier value.
                    container.getProperties().put(reader.getAttributeValue(null, "name"),
                            reader.getAttributeValue(null, "value"));
                    break;
                case "resource":
                    container.getResources().add(new Resource(reader.getAttributeValue(null, "name"),
                            reader.getAttributeValue(null, "type"), reader.getAttributeValue(null, "deployType")));
                    break;
                default:
                    break;
                }
            }
            reader.close();
        }
    }

    /**
     * Added and deleted containers together.
     */
    public List<Container> getContainers() {
        // Builds a fresh list on each call, with added containers first, so adding to it does not
        // change the manifest.
        List<Container> containers = new ArrayList<>(addedContainers);
        containers.addAll(deletedContainers);
        return containers;
    }

    /**
     * Unlike getContainers, this returns the live list.
     */
    public List<Container> getAddedContainers() {
        return addedContainers;
    }

    public List<Container> getDeletedContainers() {
        return deletedContainers;
    }

    /**
     * Both checks span added and deleted containers.
     */
    public boolean hasDataset() {
        return getContainers().stream().anyMatch(container -> container.isSequential() || container.isPds());
    }

    public boolean hasHFSFile() {
        return getContainers().stream().anyMatch(Container::isDirectory);
    }

    public boolean isNewPackageFormat() {
        return newPackageFormat;
    }

    public boolean isLinkedVersion() {
        return linkedVersion;
    }

    public String getVersion() {
        return version;
    }
}
