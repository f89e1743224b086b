/*
 * Reads a deploy manifest file and writes, for each added container that is not a directory, a
 * dataset element holding its name and one property element per property. It calls the StAX writer
 * directly and writes no indentation characters, unlike the DeltaDeployedXml helpers, so the
 * elements are not split onto separate lines.
 */
package com.torrotix.air.plugin.command.version.deployment;

import com.ibm.urbancode.zos.xml.utils.deploy.Container;
import com.ibm.urbancode.zos.xml.utils.deploy.PackageManifest;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public final class DatasetsPropertiesXml {
    private DatasetsPropertiesXml() {
    }

    /**
     * The allocation properties of each added data set container, which the V2 REXX exec uses
     * to allocate a target that does not exist yet:
     * datasets / dataset name= / property name= value=.
     */
    public static String generate(String manifestDeployFilePath) throws XMLStreamException, IOException {
        StringWriter out = new StringWriter();
        XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
        xml.writeStartDocument();
        xml.writeStartElement("datasets");
        // Only getAddedContainers is iterated, so deleted containers never appear; directories are
        // skipped, leaving data set containers only.
        for (Container container : PackageManifest.from(manifestDeployFilePath).getAddedContainers()) {
            if (container.isDirectory()) {
                continue;
            }
            xml.writeStartElement("dataset");
            xml.writeAttribute("name", container.getName());
            // Each map entry becomes an empty property element holding the key and value as
            // attributes; the order is whatever the map from getProperties iterates in.
            for (Map.Entry<String, String> property : container.getProperties().entrySet()) {
                xml.writeEmptyElement("property");
                xml.writeAttribute("name", property.getKey());
                xml.writeAttribute("value", property.getValue());
            }
            // A container with no properties still gets a start tag and an end tag here.
            xml.writeEndElement();
        }
        // writeEndDocument closes the still open datasets root; close flushes the writer, and only
        // after that is the StringWriter read.
        xml.writeEndDocument();
        xml.close();
        return out.toString();
    }
}
