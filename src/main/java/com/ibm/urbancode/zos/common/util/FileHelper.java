/*
 * Static file helpers over java.nio that read and write text as UTF-8. Most throw a checked
 * IOException. createDirectory instead wraps its failure in UncheckedIOException, and
 * emptyDirectory passes that on through its last step.
 */
package com.ibm.urbancode.zos.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public final class FileHelper {
    private FileHelper() {
    }

    public static String getFileContent(String filePath) throws IOException {
        if (!isFileExist(filePath)) {
            // Checking first gives a message naming the path; a directory fails here too, since
            // isFile is false for it.
            throw new FileNotFoundException("File " + filePath + " not found.");
        }
        return new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
    }

    /**
     * A missing file counts as 0 lines.
     */
    public static int getFileLineCount(String filePath) throws IOException {
        // An empty file also gives 0, and "a\nb\n" gives 2.
        return isFileExist(filePath) ? getLines(filePath).size() : 0;
    }

    public static List<String> getLines(String filePath) throws IOException {
        return Files.readAllLines(Paths.get(filePath), StandardCharsets.UTF_8);
    }

    public static boolean isFileExist(String filePath) {
        return new File(filePath).isFile();
    }

    public static boolean isDirectoryNotExist(String dirPath) {
        return !new File(dirPath).isDirectory();
    }

    public static void createDirectory(String dirPath) {
        try {
            // Missing parents are created too, and a folder that already exists is no error.
            Files.createDirectories(Paths.get(dirPath));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Leaves an empty directory at dirPath, creating it when absent.
     */
    public static void emptyDirectory(String dirPath) throws IOException {
        Path dir = Paths.get(dirPath);
        if (Files.isDirectory(dir)) {
            try (Stream<Path> paths = Files.walk(dir)) {
                // Reverse order puts every path before its parent, so each folder is empty when it
                // is deleted: /d/a/f, then /d/a, then /d.
                for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    // The folder itself is kept, so only its contents go.
                    if (!path.equals(dir)) {
                        Files.delete(path);
                    }
                }
            }
        }
        // Creates the folder when it was absent. A regular file at dirPath makes this throw
        // unchecked.
        createDirectory(dirPath);
    }

    public static void copyFile(String source, String target) throws IOException {
        Files.copy(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void writeStringToFile(String content, String filePath) throws IOException {
        // Creates the file, or truncates an existing one before writing.
        Files.write(Paths.get(filePath), content.getBytes(StandardCharsets.UTF_8));
    }
}
