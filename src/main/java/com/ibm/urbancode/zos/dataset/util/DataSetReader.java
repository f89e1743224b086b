/*
 * Reads z/OS data set text into a map from source name to decoded content. getDataSets either
 * reads the whole name once or scans the PDS directory and matches each member name against a
 * pattern. Each single name and each matching member goes through read, which loads the raw bytes
 * and decodes them.
 */
package com.ibm.urbancode.zos.dataset.util;

import com.ibm.jzos.PdsDirectory;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Reads a sequential data set DSN, a member DSN(MEM), or the members matching DSN(PAT*) (* stands for
 * any characters).
 */
public class DataSetReader {
    private final String name;

    public DataSetReader(String name) {
        this.name = name;
    }

    /**
     * @return each source name (DSN or DSN(MEM)) with its text, in name order.
     */
    public Map<String, String> getDataSets() throws IOException {
        Map<String, String> dataSets = new TreeMap<>();
        int paren = name.indexOf('(');
        // Without a parenthesis or without a star, the name is read as one data set. So DSN(MEM)
        // reads that member, and a star outside parentheses is taken literally.
        if (paren < 0 || !name.contains("*")) {
            dataSets.put(name, read(name));
            return dataSets;
        }
        // The member pattern is the text between '(' and the last character, and each * in it
        // becomes \E.*\Q. So PG* compiles to \QPG\E.*\Q\E, which matches PGM1 but not XPG.
        String dsn = name.substring(0, paren);
        // Quoted, so member characters like $ match as themselves.
        Pattern pattern = Pattern.compile(Pattern.quote(name.substring(paren + 1, name.length() - 1))
                .replace("*", "\\E.*\\Q"));
        PdsDirectory directory = new PdsDirectory(ZFile.getSlashSlashQuotedDSN(dsn, true));
        for (Iterator<PdsDirectory.MemberInfo> members = directory.iterator(); members.hasNext();) {
            String member = members.next().getName();
            if (pattern.matcher(member).matches()) {
                String source = dsn + "(" + member + ")";
                dataSets.put(source, read(source));
            }
        }
        directory.close();
        return dataSets;
    }

    private static String read(String dsn) throws IOException {
        ZFile file = new ZFile(ZFile.getSlashSlashQuotedDSN(dsn, true), "rb");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = file.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            file.close();
        }
        return new String(bytes.toByteArray(), ZUtil.getDefaultPlatformEncoding());
    }
}
