/*
 * Stand-in for the AndUn7z library (native 7z extractor, not served by any registry): it hands the
 * archive on to the 7z reader of Apache Commons Compress (Maven Central
 * org.apache.commons:commons-compress, with org.tukaani:xz for LZMA/LZMA2).
 */
package com.hu.andun7z;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Extracts 7z archives.
 */
public class AndUn7z {

    /**
     * Extracts every entry of the 7z archive at archivePath into the folder outPath (made if
     * missing), keeping the entries' relative paths. Returns true when the extraction FAILED
     * (unreadable archive, write error, or an entry pointing outside outPath), false when every
     * entry was written.
     */
    public static boolean extract7zFailed(String archivePath, String outPath) {
        File outDir = new File(outPath);
        SevenZFile archive = null;
        try {
            outDir.mkdirs();
            String root = outDir.getCanonicalPath() + File.separator;
            archive = SevenZFile.builder().setFile(new File(archivePath)).get();
            byte[] buffer = new byte[8192];
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    return true;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    while ((n = archive.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } finally {
            if (archive != null) {
                try {
                    archive.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
