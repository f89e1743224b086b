/*
 * Reads the manifest together with a container mapper file and, for each added PDS container,
 * crosses each of its target containers with each of its resources. Each resulting TARGET(MEMBER)
 * name is checked for existence one at a time, and the names that exist are collected in the order
 * visited.
 */
package com.torrotix.air.plugin.command.version.deployment;

import com.ibm.urbancode.zos.dataset.util.DatasetHelper;
import com.ibm.urbancode.zos.xml.utils.deploy.Container;
import com.ibm.urbancode.zos.xml.utils.deploy.PackageManifest;
import com.ibm.urbancode.zos.xml.utils.deploy.Resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.xml.stream.XMLStreamException;

public final class PDSChecker {
    private PDSChecker() {
    }

    /**
     * The target members, TARGET(MEMBER), that the deploy of the added PDS containers would replace.
     */
    public static List<String> getListOfExistingPdsMembers(String manifestPath, String containerMapperPath)
            throws XMLStreamException, IOException {
        List<String> existingMembers = new ArrayList<>();
        // Non-PDS containers, sequential data sets and directories alike, are skipped.
        for (Container container : PackageManifest.from(manifestPath, containerMapperPath).getAddedContainers()) {
            if (!container.isPds()) {
                continue;
            }
            // Every target is paired with every resource: two targets and three resources mean six
            // existence checks, and the list is ordered by target, then by resource.
            for (String target : container.getTargetContainers()) {
                for (Resource resource : container.getResources()) {
                    String member = target + "(" + resource.getName() + ")";
                    // A name such as PROD.LOAD(PGM1) is passed as a data set name, so each
                    // existing member costs one call.
                    if (DatasetHelper.isDatasetExist(member)) {
                        existingMembers.add(member);
                    }
                }
            }
        }
        // Empty when nothing would be replaced, never null.
        return existingMembers;
    }
}
