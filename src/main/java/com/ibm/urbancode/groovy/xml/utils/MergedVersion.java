package com.ibm.urbancode.groovy.xml.utils;

import com.ibm.urbancode.zos.common.util.FileHelper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The deploy manifest of a merged version: each original version it merges deploys only what
 * this manifest still lists, so a member replaced or deleted by a later version is left alone.
 */
public class MergedVersion {
    private final Set<String> parentEntries = new HashSet<>();

    public MergedVersion(String parentManifestPath) {
        try {
            for (Element container : DatasetContainerRemover.list(
                    DatasetContainerRemover.parse(parentManifestPath).getElementsByTagName("container"))) {
                parentEntries.add(key(container));
                for (Element resource : resources(container)) {
                    parentEntries.add(key(container, resource));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Rewrites the child manifest; a container left without any of its resources goes too.
     */
    public void applyDelta(String childManifestPath) {
        try {
            FileHelper.writeStringToFile(DatasetContainerRemover.filter(childManifestPath, container -> {
                List<Element> resources = resources(container);
                resources.stream().filter(resource -> !parentEntries.contains(key(container, resource)))
                        .forEach(container::removeChild);
                return !parentEntries.contains(key(container))
                        || !resources.isEmpty() && resources(container).isEmpty();
            }), childManifestPath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Element> resources(Element container) {
        return DatasetContainerRemover.list(container.getElementsByTagName("resource"));
    }

    // The part counts: a member deleted by the merge is not deployed from an earlier version.
    private static String key(Element container) {
        return container.getParentNode().getNodeName() + ":" + container.getAttribute("name");
    }

    private static String key(Element container, Element resource) {
        return key(container) + "(" + resource.getAttribute("name") + ")";
    }
}
