package com.ibm.urbancode.zos.common.util;

public final class LogConfigurator {
    public static void addClassesToLoggerMap(String classesWithLogLevel) { throw new UnsupportedOperationException("not written yet"); }
}
