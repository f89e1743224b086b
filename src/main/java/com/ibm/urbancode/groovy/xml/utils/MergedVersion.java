package com.ibm.urbancode.groovy.xml.utils;

public class MergedVersion {
    public MergedVersion(String parentManifestPath) { throw new UnsupportedOperationException("not written yet"); }
    public void applyDelta(String childManifestPath) { throw new UnsupportedOperationException("not written yet"); }
}
