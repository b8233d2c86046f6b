package com.iflytek.phoneshow.utils;

import com.iflytek.common.system.CacheDirManager;

import java.io.File;

/**
 * Where downloaded show (theme) packages live: each package is downloaded as
 * {@code <cache download path>/<uuid>.zip} and unpacked into the folder
 * {@code <cache download path>/<uuid>}, which holds a theme.json somewhere inside.
 */
public final class CacheUtil {

    /** Name of the show package folder inside the download folder. */
    private static final String THEME_CACHE_DIR = "theme";

    /** Name of a show package's config file. */
    private static final String THEME_CONFIG_FILE = "theme.json";

    /**
     * Returns the folder that show packages are downloaded to and unpacked in, creating it if
     * needed.
     */
    public static String getCacheDownloadPath() {
        CacheDirManager.getInstance();
        String path = CacheDirManager.getDownloadDir() + File.separator + THEME_CACHE_DIR;
        CacheDirManager.ensureDirectory(path);
        return path;
    }

    /**
     * Returns the folder the package of the given show is unpacked into.
     */
    public static String getThemePath(String uuid) {
        return getCacheDownloadPath() + File.separator + uuid;
    }

    /**
     * Returns the path the package of the given show is downloaded to.
     */
    public static String getResourceZipPath(String uuid) {
        return getCacheDownloadPath() + File.separator + uuid + ".zip";
    }

    /**
     * Returns the show's unpacked folder if it holds a theme.json, else null.
     */
    public static String checkResourceIsExist(String uuid) {
        String themePath = getThemePath(uuid);
        File[] configs = FileUtils.searchFile(new File(themePath), true, true, THEME_CONFIG_FILE,
                true);
        return (configs != null && configs.length > 0) ? themePath : null;
    }
}
