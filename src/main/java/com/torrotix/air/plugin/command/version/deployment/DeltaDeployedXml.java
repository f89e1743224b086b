/*
 * Writes indented XML with StAX. from turns a DeltaManifest into a deltaManifest root with a
 * version attribute and three sections, each listing containers with their resources. The
 * package-private helpers start, element, endElement and end are shared with
 * BackupDatasetPropertiesXml and must be called in that order: start first, end last, and every
 * element opened with hasChildren true closed by endElement at the same level with the same flag,
 * because the StAX writer closes whichever element was opened last.
 */
package com.torrotix.air.plugin.command.version.deployment;

import com.ibm.team.enterprise.deployment.common.DeltaManifest;
import com.ibm.urbancode.zos.xml.utils.rollback.RollbackContainer;
import com.ibm.urbancode.zos.xml.utils.rollback.RollbackResource;

import java.io.StringWriter;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * deltaDeployed.xml: the created, updated and deleted sections are always written, as the HFS
 * backup adds its containers to them. Attributes without a value are left out.
 */
public final class DeltaDeployedXml {
    public static String from(DeltaManifest deltaManifest) throws Exception {
        StringWriter out = new StringWriter();
        // The version becomes the root's only attribute and is dropped when null.
        XMLStreamWriter writer = start(out, "deltaManifest", "version", deltaManifest.getVersion());
        writeSection(writer, "created", deltaManifest.getCreatedContainers());
        writeSection(writer, "updated", deltaManifest.getUpdatedContainers());
        writeSection(writer, "deleted", deltaManifest.getDeletedContainers());
        return end(writer, out);
    }

    private static void writeSection(XMLStreamWriter writer, String section, List<RollbackContainer> containers)
            throws XMLStreamException {
        // Each section is opened as having children even when its list is empty, so it always gets
        // separate start and end tags, the end tag on its own indented line.
        element(writer, 1, true, section);
        for (RollbackContainer container : containers) {
            List<RollbackResource> resources = container.getResources();
            // The container type is an enum written by its name; deployType is dropped when null,
            // and missing appears only when true.
            element(writer, 2, !resources.isEmpty(), "container", "name", container.getName(), "type",
                    container.getType().name(), "deployType", container.getDeployType(), "missing", flag(container.isMissing()));
            for (RollbackResource resource : resources) {
                element(writer, 3, false, "resource", "name", resource.getName(), "type", resource.getType(),
                        "deployType", resource.getDeployType(), "modifiedUser", resource.getModifiedUser(),
                        "modifiedTimestamp", resource.getModifiedTimestamp(), "missing", flag(resource.isMissing()));
            }
            // Uses the same emptiness test as the element call above, so a container written
            // self-closed is not closed a second time.
            endElement(writer, 2, !resources.isEmpty());
        }
        endElement(writer, 1, true);
    }

    /**
     * False maps to null, which element omits, so a flag appears only as missing="true" and never
     * as missing="false".
     */
    private static String flag(boolean value) {
        return value ? "true" : null;
    }

    // Starts the document with its root element; end closes both.
    static XMLStreamWriter start(StringWriter out, String root, String... attributes) throws XMLStreamException {
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
        // The declaration names UTF-8 explicitly; the StringWriter holds characters, so the
        // encoding attribute only labels the text.
        writer.writeStartDocument("UTF-8", "1.0");
        // The root at level 0 is preceded by a single newline, which puts it on the line after the
        // declaration.
        element(writer, 0, true, root, attributes);
        return writer;
    }

    static String end(XMLStreamWriter writer, StringWriter out) throws XMLStreamException {
        // Closes the root on its own line; the trailing newline is appended to the buffer after
        // the writer is closed, so the text ends with a line break.
        endElement(writer, 0, true);
        writer.writeEndDocument();
        writer.close();
        return out.append('\n').toString();
    }

    /**
     * An element on a line of its own, indented two blanks a level; attributes come as name, value
     * pairs and a null value is left out. One with children is closed by endElement.
     */
    static void element(XMLStreamWriter writer, int level, boolean hasChildren, String name, String... attributes)
            throws XMLStreamException {
        indent(writer, level);
        if (hasChildren) {
            writer.writeStartElement(name);
        } else {
            writer.writeEmptyElement(name);
        }
        // Attributes are read as name, value pairs, so the array must hold an even count; with an
        // odd count attributes[i + 1] runs past the end and throws.
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                writer.writeAttribute(attributes[i], attributes[i + 1]);
            }
        }
    }

    static void endElement(XMLStreamWriter writer, int level, boolean hasChildren) throws XMLStreamException {
        // An element written as empty has nothing to close, so nothing is written when hasChildren
        // is false.
        if (hasChildren) {
            indent(writer, level);
            writer.writeEndElement();
        }
    }

    private static void indent(XMLStreamWriter writer, int level) throws XMLStreamException {
        // Takes a newline plus two blanks a level from a newline followed by six blanks: level 2
        // gives substring(0, 5), a newline and four blanks; level 3 uses all seven characters, and
        // level 4 would need nine and throw StringIndexOutOfBoundsException.
        writer.writeCharacters("\n      ".substring(0, 1 + 2 * level));
    }
}
