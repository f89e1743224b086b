package com.torrotix.air.plugin.command.version.common;

import com.ibm.urbancode.zos.common.util.Console;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class TarUtil {
    private TarUtil() {
    }

    private static final String UTF_8 = "UTF-8";
    private static final int BUFFER_SIZE = 8192;

    /**
     * Untar a tar file to a destination.
     * @param outputDir Location where tar content will be unarchived into
     * @param zipFilePath Path to the tar file
     */
    public static void untar(String outputDir, String zipFilePath) throws IOException {
        Console.printProcessOutput("Extracting files from " + zipFilePath);

        // Canonical form lets the check below compare paths after ".." and symlinks are resolved.
        Path targetDir = new File(outputDir).getCanonicalFile().toPath();

        try (InputStream inputStream = Files.newInputStream(Paths.get(zipFilePath))) {
            try (TarArchiveInputStream tarIn =
                        new TarArchiveInputStream(inputStream, UTF_8)) {
                TarArchiveEntry entry;
                while ((entry = tarIn.getNextEntry()) != null) {
                    Console.printProcessOutput(entry.getName());

                    // Path.startsWith matches whole name components, so a sibling such as "out2"
                    // does not pass for "out".
                    File outputFile = new File(outputDir, entry.getName());

                    // Reject entries that would resolve outside of the output directory
                    if (!outputFile.getCanonicalFile().toPath().startsWith(targetDir)) {
                        throw new IOException("Entry is outside of the target directory: " + entry.getName());
                    }

                    if (entry.isDirectory()) {
                        // The exists test is needed because mkdirs returns false for a directory
                        // that is already there.
                        if (!outputFile.exists() && !outputFile.mkdirs()) {
                            throw new IOException("Failed to create directory: " + outputFile);
                        }
                    } else {
                        // Ensure parent directories exist before extracting the file
                        File parentDir = outputFile.getParentFile();
                        if (!parentDir.exists() && !parentDir.mkdirs()) {
                            throw new IOException("Failed to create parent directory: " + parentDir);
                        }
                        writeToOutputStream(outputFile, tarIn);
                    }
                }
            }
        }
    }

    /**
     * Write input stream to output stream
     * @param outputFile File to extract into
     * @param tarIn Tar input stream
     */
    private static void writeToOutputStream(File outputFile, TarArchiveInputStream tarIn) throws IOException {
        // An existing file at this path is truncated and overwritten.
        try (OutputStream out = Files.newOutputStream(outputFile.toPath())) {
            int len;
            byte[] buffer = new byte[BUFFER_SIZE];
            // Read returns -1 at the end of the current entry, not the whole archive, so this
            // copies exactly one entry's bytes.
            while ((len = tarIn.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
