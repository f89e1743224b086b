package com.torrotix.air.plugin.command.jcl.submit;

import java.io.UnsupportedEncodingException;

/**
 * Keeps JCL statements within column 71 after token replacement: a line the replacement changed and
 * made longer is broken after its last comma that fits and continued on a new "//" line.
 */
class JclFormatter {
    private static final int LAST_COLUMN = 71;
    // JCL continuation: "//", blank columns 3 to 15, the rest from column 16.
    private static final String CONTINUATION = "//             ";
    private final String encoding;

    JclFormatter(String encoding) {
        this.encoding = encoding;
    }

    String getFormattedJcl(String originalJcl, String replacedJcl) throws UnsupportedEncodingException {
        String[] originalLines = originalJcl.split("\n", -1);
        String[] lines = replacedJcl.split("\n", -1);
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Unchanged lines stay as they are, even when long (e.g. sequence numbers in 73-80).
            if (i >= originalLines.length || !line.equals(originalLines[i])) {
                // Trailing blanks (a record padded to 80) are not part of the statement.
                line = continueLongLine(line.replaceFirst("\\s+$", ""));
            }
            formatted.append(i > 0 ? "\n" : "").append(line);
        }
        return formatted.toString();
    }

    private String continueLongLine(String line) throws UnsupportedEncodingException {
        StringBuilder lines = new StringBuilder();
        while (columns(line) > LAST_COLUMN) {
            int comma = lastCommaWithinColumns(line);
            if (comma < 0) {
                break;
            }
            lines.append(line, 0, comma + 1).append('\n');
            line = CONTINUATION + line.substring(comma + 1).trim();
        }
        return lines.append(line).toString();
    }

    private int lastCommaWithinColumns(String line) throws UnsupportedEncodingException {
        int last = -1;
        for (int i = line.indexOf(','); i >= 0 && columns(line.substring(0, i + 1)) <= LAST_COLUMN;
                i = line.indexOf(',', i + 1)) {
            last = i;
        }
        return last;
    }

    // Columns are bytes of the encoding the JCL is submitted in.
    private int columns(String text) throws UnsupportedEncodingException {
        return text.getBytes(encoding).length;
    }
}
