package com.torrotix.air.plugin.command.version.deployment;

import java.io.IOException;
import javax.xml.stream.XMLStreamException;

public final class DatasetsPropertiesXml {
    public static String generate(String manifestDeployFilePath) throws XMLStreamException, IOException { throw new UnsupportedOperationException("not written yet"); }
}
