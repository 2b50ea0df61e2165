/*
 * Writes a flat zip archive from a list of files.
 */
package com.tordevio.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /** Packs the files, flat by their names, into the zip file (replacing it). */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        File parent = zipFile.getParentFile();
        if (parent != null) {
            // Missing parent directories are created, and FileOutputStream then truncates any
            // existing zip.
            parent.mkdirs();
        }
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                // Directories and missing paths are skipped, as is the output file itself if the
                // list holds it.
                if (!file.isFile() || file.equals(zipFile)) {
                    continue;
                }
                // Only the base name is stored. Two files with the same name in different
                // directories therefore make ZipOutputStream throw a ZipException for a duplicate
                // entry.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        }
    }
}
