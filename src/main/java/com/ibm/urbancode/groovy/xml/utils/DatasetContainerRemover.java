package com.ibm.urbancode.groovy.xml.utils;

import com.ibm.urbancode.zos.common.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Rewrites a deploy manifest without some of its containers, in the added part and the deletions.
 */
public final class DatasetContainerRemover {
    private DatasetContainerRemover() {
    }

    /**
     * Drops the data set containers an earlier, stopped run already deployed.
     */
    public static void remove(String manifestPath, Set<String> containerNames) throws Exception {
        FileHelper.writeStringToFile(filter(manifestPath,
                container -> !isDirectory(container) && containerNames.contains(container.getAttribute("name"))),
                manifestPath);
    }

    /**
     * A resumed run deploys data sets only: the HFS files went in with the first run.
     */
    public static void removeHfsContainers(String manifestPath) throws Exception {
        FileHelper.writeStringToFile(filter(manifestPath, DatasetContainerRemover::isDirectory), manifestPath);
    }

    /**
     * The manifest as text without the containers dropped; the predicate may also trim a container.
     */
    public static String filter(String manifestPath, Predicate<Element> dropped) throws IOException {
        Document document = parse(manifestPath);
        for (Element container : list(document.getElementsByTagName("container"))) {
            if (dropped.test(container)) {
                container.getParentNode().removeChild(container);
            }
        }
        try {
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new IOException(e);
        }
    }

    static Document parse(String manifestPath) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(manifestPath));
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    /**
     * A copy of a live node list, so that removing nodes does not shift it.
     */
    static List<Element> list(NodeList nodes) {
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    public static boolean isDirectory(Element container) {
        return "DIRECTORY".equals(container.getAttribute("type"));
    }
}
