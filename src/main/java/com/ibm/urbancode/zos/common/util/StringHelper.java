package com.ibm.urbancode.zos.common.util;

public final class StringHelper {
    private StringHelper() {
    }

    /**
     * Counts the non-overlapping occurrences of sub in str.
     */
    public static int countMatches(String str, String sub) {
        int count = 0;
        for (int i = str.indexOf(sub); i >= 0 && !sub.isEmpty(); i = str.indexOf(sub, i + sub.length())) {
            count++;
        }
        return count;
    }
}
