package com.torrotix.air.plugin.inputs;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The HFS target input: one `source,target` folder pair a line, or (old format) a lone folder.
 */
public final class HfsMappingHelper {
    private HfsMappingHelper() {
    }

    public static boolean hasCommaSeparatedMapping(String hfsTargetDir) {
        return lines(hfsTargetDir).stream().anyMatch(line -> line.matches("[^,]+,[^,]+"));
    }

    /**
     * The mapping with its lines trimmed and blank lines dropped; empty when none was given.
     */
    public static String determineMapping(String hfsTargetDir) {
        return String.join("\n", lines(hfsTargetDir));
    }

    private static List<String> lines(String text) {
        return Arrays.stream(text.split("\\R")).map(String::trim).filter(line -> !line.isEmpty())
                .collect(Collectors.toList());
    }
}
