package com.android.tiku.architect.utils.local_log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs log files into one zip for the feedback upload.
 */
public class ZipUtils {

    /**
     * Writes the given files, each under its own name, into zipFile (replacing it). Null entries
     * and files that do not exist are skipped; with none left no zip is written and an old one is
     * removed, so the caller can send the feedback without an attachment.
     */
    public static void compress(File[] files, File zipFile) throws IOException {
        List<File> existing = new ArrayList<File>();
        if (files != null) {
            for (File file : files) {
                if (file != null && file.isFile()) {
                    existing.add(file);
                }
            }
        }
        if (zipFile.exists() && !zipFile.delete()) {
            throw new IOException("cannot replace " + zipFile);
        }
        if (existing.isEmpty()) {
            return;
        }
        File dir = zipFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            List<String> names = new ArrayList<String>();
            for (File file : existing) {
                String name = file.getName();
                // Two files of the same name (from different folders) get distinct entries.
                for (int i = 1; names.contains(name); i++) {
                    name = i + "_" + file.getName();
                }
                names.add(name);
                out.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(file);
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }
}
