package com.torrotix.air.plugin.inputs;

public final class HfsMappingHelper {
    public static boolean hasCommaSeparatedMapping(String hfsTargetDir) { throw new UnsupportedOperationException("not written yet"); }
    public static String determineMapping(String hfsTargetDir) { throw new UnsupportedOperationException("not written yet"); }
}
