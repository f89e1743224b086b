package com.ibm.urbancode.zos.common.util;

/**
 * Step output, as the agent keeps it in stdOut.txt.
 */
public final class Console {
    private Console() {
    }

    public static void printActionTitle(String title) {
        System.out.println("** " + title);
    }

    public static void printProcessOutput(String output) {
        System.out.println("   " + output);
    }
}
