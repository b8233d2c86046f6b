package com.iflytek.phoneshow.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs a file or folder into a zip file and unpacks zip files.
 */
public final class ZipUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Packs a file or a folder (with everything below it) into a zip file, replacing it.
     *
     * @param srcPath        the file or folder to pack
     * @param zipPath        the zip file to write
     * @param includeRootDir true to store a folder's entries under the folder's own name, false
     *                       to store them relative to the folder
     */
    public static void zipFileOrFolder(String srcPath, String zipPath, boolean includeRootDir)
            throws IOException {
        File src = new File(srcPath);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipPath)));
        try {
            if (src.isDirectory()) {
                String prefix = includeRootDir ? src.getName() + "/" : "";
                if (includeRootDir) {
                    out.putNextEntry(new ZipEntry(prefix));
                    out.closeEntry();
                }
                addFolder(out, src, prefix);
            } else {
                addFile(out, src, src.getName());
            }
        } finally {
            out.close();
        }
    }

    private static void addFolder(ZipOutputStream out, File folder, String prefix)
            throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                addFolder(out, child, name + "/");
            } else {
                addFile(out, child, name);
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    /**
     * Unpacks a zip file into a folder, creating the folder and sub-folders as needed.
     *
     * @return true if every entry was written, false if there is no zip (a null path, as from a
     *         failed theme build) or it could not be read or written
     */
    public static boolean unzip(String zipPath, String destDir) {
        if (zipPath == null) {
            return false;
        }
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            File dest = new File(destDir);
            dest.mkdirs();
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                }
                in.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
