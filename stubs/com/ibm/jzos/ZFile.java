/*
 * Stand-in for the z/OS Java library's ZFile, which no registry serves. Data sets are files
 * under the folder named by the system property zos.datasets.root (default ./datasets): a
 * sequential data set is a file named by its DSN, a PDS is a folder with one file a member.
 * Names are given as //'DSN' or //'DSN(MEMBER)'.
 */
package com.ibm.jzos;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class ZFile {
    private final InputStream in;

    /**
     * Opens a sequential data set or a member for reading; options are accepted as given.
     */
    public ZFile(String name, String options) throws ZFileException {
        File file = toFile(name);
        if (!file.isFile()) {
            throw new ZFileException("Data set " + name + " not found or not readable.");
        }
        try {
            in = Files.newInputStream(file.toPath());
        } catch (IOException e) {
            throw new ZFileException(e.getMessage());
        }
    }

    /**
     * @return the number of bytes read, or -1 at the end of the data set.
     */
    public int read(byte[] buffer) throws ZFileException {
        try {
            return in.read(buffer);
        } catch (IOException e) {
            throw new ZFileException(e.getMessage());
        }
    }

    public void close() throws ZFileException {
        try {
            in.close();
        } catch (IOException e) {
            throw new ZFileException(e.getMessage());
        }
    }

    /**
     * The high-level qualifier of the user running the JVM.
     */
    public static String getDefaultHLQ() {
        return System.getProperty("user.name").toUpperCase();
    }

    /**
     * A fully qualified name is quoted as //'DSN'; otherwise the default HLQ is put before it.
     */
    public static String getSlashSlashQuotedDSN(String dsn, boolean fullyQualified) {
        String name = dsn.replace("'", "");
        return "//'" + (fullyQualified ? name : getDefaultHLQ() + "." + name) + "'";
    }

    public static boolean dsExists(String slashSlashName) throws ZFileException {
        return toFile(slashSlashName).exists();
    }

    static File toFile(String slashSlashName) throws ZFileException {
        String name = slashSlashName.replaceFirst("^//", "").replace("'", "").trim().toUpperCase();
        if (!name.matches("[A-Z0-9$#@.\\-]+(\\([A-Z0-9$#@]+\\))?")) {
            throw new ZFileException("Invalid data set name: " + slashSlashName);
        }
        File root = new File(System.getProperty("zos.datasets.root", "datasets"));
        int paren = name.indexOf('(');
        if (paren < 0) {
            return new File(root, name);
        }
        return new File(new File(root, name.substring(0, paren)), name.substring(paren + 1, name.length() - 1));
    }
}
