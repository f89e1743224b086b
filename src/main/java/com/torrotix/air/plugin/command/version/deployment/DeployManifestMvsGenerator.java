package com.torrotix.air.plugin.command.version.deployment;

import com.ibm.urbancode.groovy.xml.utils.DatasetContainerRemover;

import java.io.IOException;
import javax.xml.stream.XMLStreamException;

public final class DeployManifestMvsGenerator {
    private DeployManifestMvsGenerator() {
    }

    /**
     * The deploy manifest with its data set containers only, added and deleted: the REXX exec
     * deploys no HFS files.
     */
    public static String generate(String manifestDeployFilePath) throws XMLStreamException, IOException {
        return DatasetContainerRemover.filter(manifestDeployFilePath, DatasetContainerRemover::isDirectory);
    }
}
