package com.iflytek.phoneshow.activity.album;

import java.io.File;
import java.io.Serializable;

/**
 * One photo to prepare: the picked file, the file the prepared copy is written to (in
 * SelectPhotoManager.PROCESS_DIR) and the config to prepare it with.
 */
public class PhotoProcessInfo implements Serializable {

    /** Used when no config is given: quality 80, width 640, square. */
    private static final PhotoProcessConfig DEFAULT_CONFIG = new PhotoProcessConfig(80, 640, 1, 1);

    private final String originalPath;
    private final String destinationPath;
    private final PhotoProcessConfig config;

    /**
     * The photo at originalPath, prepared with the default config.
     */
    public PhotoProcessInfo(String originalPath) {
        this(originalPath, DEFAULT_CONFIG);
    }

    /**
     * The photo at originalPath, prepared with config.
     */
    public PhotoProcessInfo(String originalPath, PhotoProcessConfig config) {
        this.originalPath = originalPath;
        this.config = config;
        // One file per picked photo: the name carries a hash of the whole path, so photos of the
        // same name in different albums do not overwrite each other.
        String name = new File(originalPath).getName();
        this.destinationPath = SelectPhotoManager.PROCESS_DIR + File.separator
                + Integer.toHexString(originalPath.hashCode()) + "_" + name;
    }

    /**
     * The picked file.
     */
    public String getOriginalPath() {
        return originalPath;
    }

    /**
     * The file the prepared copy is written to.
     */
    public String getDestinationPath() {
        return destinationPath;
    }

    /**
     * How the photo is prepared.
     */
    public PhotoProcessConfig getConfig() {
        return config;
    }
}
