package com.iflytek.common.util.cache;

import java.io.File;

/**
 * Clears what was cached on the way to a local file.
 */
public final class FileCacheHelper {

    /** Suffix of the partial copy a file is streamed into before it is complete. */
    private static final String TEMP_SUFFIX = ".tmp";

    private FileCacheHelper() {
    }

    /**
     * Deletes the partial copy "&lt;filePath&gt;.tmp" left from streaming the file, once the file
     * itself is in place. Nothing happens when there is none.
     */
    public static void clearCache(String filePath) {
        if (filePath == null) {
            return;
        }
        File temp = new File(filePath + TEMP_SUFFIX);
        if (temp.isFile()) {
            temp.delete();
        }
    }
}
