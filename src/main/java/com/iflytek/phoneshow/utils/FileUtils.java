package com.iflytek.phoneshow.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File and folder helpers: copy, delete, search and query files.
 */
public final class FileUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Copies a file, creating the target's folder if needed and replacing the target.
     */
    public static void copy(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out;
        try {
            out = new FileOutputStream(dst);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        copy(in, out);
    }

    /**
     * Copies everything from in to out, then closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    /**
     * Copies a file, creating the target's folder if needed.
     *
     * @param src          the file to copy
     * @param dst          the copy
     * @param overwrite    whether an existing target is replaced; if false an existing target
     *                     is kept and counts as success
     * @param keepModified whether the copy gets the source's last-modified time
     * @return true if the target holds the file afterwards
     */
    public static boolean copyFile(File src, File dst, boolean overwrite, boolean keepModified) {
        if (src == null || !src.isFile() || !src.canRead()) {
            return false;
        }
        if (dst.exists()) {
            if (!overwrite) {
                return true;
            }
            dst.delete();
        }
        try {
            copy(src, dst);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (keepModified) {
            dst.setLastModified(src.lastModified());
        }
        return true;
    }

    /**
     * Same as {@link #copyFile(File, File, boolean, boolean)}, without the result.
     */
    public static void copyfile(File src, File dst, boolean overwrite, boolean keepModified) {
        copyFile(src, dst, overwrite, keepModified);
    }

    /**
     * Copies a file into a folder under a new name.
     *
     * @param overwrite whether an existing file of that name is replaced
     * @return the path of the file in the folder, or null if it could not be copied
     */
    public static String copyToFolder(File src, File folder, String name, boolean overwrite) {
        File dst = new File(folder, name);
        return copyFile(src, dst, overwrite, false) ? dst.getAbsolutePath() : null;
    }

    /**
     * Copies a file, or a folder with everything below it, to the target path.
     *
     * @param overwrite    whether existing target files are replaced
     * @param keepModified whether copies get their source's last-modified time
     * @throws IOException if a file could not be copied
     */
    public static void copyDirectory(File src, File dst, boolean overwrite, boolean keepModified)
            throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists() && !dst.mkdirs()) {
                throw new IOException("Cannot create " + dst);
            }
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyDirectory(child, new File(dst, child.getName()), overwrite, keepModified);
                }
            }
        } else if (!copyFile(src, dst, overwrite, keepModified)) {
            throw new IOException("Cannot copy " + src + " to " + dst);
        }
    }

    /**
     * Creates a folder and its missing parents.
     *
     * @return true if the folder exists afterwards
     */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Same as {@link #createDirectory(String)}.
     */
    public static boolean ensureDirExist(String path) {
        return createDirectory(path);
    }

    /**
     * Whether a file or folder exists at the path.
     */
    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes a file, or an empty folder.
     *
     * @return true if it was deleted
     */
    public static boolean delFile(String path) {
        return delFile(new File(path));
    }

    /**
     * Deletes a file, or an empty folder.
     *
     * @return true if it was deleted
     */
    public static boolean delFile(File file) {
        return file.delete();
    }

    /**
     * Deletes everything inside a folder, keeping the folder.
     *
     * @return true if the folder exists and is empty afterwards
     */
    public static boolean delAllFile(String path) {
        return delAllFile(path, new ArrayList<String>());
    }

    /**
     * Deletes everything inside a folder except the entries whose absolute path is in keep,
     * keeping the folder.
     *
     * @return true if the folder exists and everything not kept was deleted
     */
    public static boolean delAllFile(String path, List<String> keep) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return false;
        }
        boolean result = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (keep.contains(child.getAbsolutePath())) {
                    continue;
                }
                result &= deleteTree(child);
            }
        }
        return result;
    }

    /**
     * Deletes a folder with everything inside it (or a single file).
     *
     * @return true if it no longer exists
     */
    public static boolean delFolder(String path) {
        File file = new File(path);
        return !file.exists() || deleteTree(file);
    }

    private static boolean deleteTree(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteTree(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Searches a folder for entries with the given name.
     *
     * @param dir        the folder to search
     * @param recursive  whether sub-folders are searched too
     * @param filesOnly  whether only files (not folders) are found
     * @param name       the name to find
     * @param ignoreCase whether the name is compared ignoring case
     * @return the entries found, in search order; empty if none
     */
    public static File[] searchFile(File dir, boolean recursive, boolean filesOnly, String name,
            boolean ignoreCase) {
        List<File> found = new ArrayList<File>();
        searchFile(dir, recursive, filesOnly, name, ignoreCase, found);
        return found.toArray(new File[found.size()]);
    }

    private static void searchFile(File dir, boolean recursive, boolean filesOnly, String name,
            boolean ignoreCase, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            boolean nameMatches = ignoreCase ? child.getName().equalsIgnoreCase(name)
                    : child.getName().equals(name);
            if (nameMatches && (!filesOnly || child.isFile())) {
                found.add(child);
            }
        }
        if (recursive) {
            for (File child : children) {
                if (child.isDirectory()) {
                    searchFile(child, true, filesOnly, name, ignoreCase, found);
                }
            }
        }
    }

    /**
     * Reads a whole file into memory.
     *
     * @return the file's bytes; empty if it cannot be read
     */
    public static ByteArrayOutputStream file2Stream(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(new FileInputStream(file), out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Returns the last-modified time of a file in milliseconds since the epoch, 0 if it does not
     * exist.
     */
    public static long getFileLastModifyDate(String path) {
        return new File(path).lastModified();
    }

    /**
     * Returns the size of a file in bytes, 0 if it does not exist.
     */
    public static long getFileSize(String path) {
        return new File(path).length();
    }
}
