package com.ibm.urbancode.groovy.xml.utils;

import java.util.Set;

public final class DatasetContainerRemover {
    public static void remove(String manifestPath, Set<String> containerNames) throws Exception { throw new UnsupportedOperationException("not written yet"); }
    public static void removeHfsContainers(String manifestPath) throws Exception { throw new UnsupportedOperationException("not written yet"); }
}
