package com.torrotix.air.plugin.command.version.deployment;

import java.io.IOException;
import java.util.List;
import javax.xml.stream.XMLStreamException;

public final class PDSChecker {
    public static List<String> getListOfExistingPdsMembers(String manifestPath, String containerMapperPath) throws XMLStreamException, IOException { throw new UnsupportedOperationException("not written yet"); }
}
