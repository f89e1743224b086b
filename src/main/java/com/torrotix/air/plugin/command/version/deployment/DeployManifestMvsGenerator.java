package com.torrotix.air.plugin.command.version.deployment;

import java.io.IOException;
import javax.xml.stream.XMLStreamException;

public final class DeployManifestMvsGenerator {
    public static String generate(String manifestDeployFilePath) throws XMLStreamException, IOException { throw new UnsupportedOperationException("not written yet"); }
}
