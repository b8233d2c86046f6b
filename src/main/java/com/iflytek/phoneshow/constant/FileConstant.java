package com.iflytek.phoneshow.constant;

import java.io.File;

/**
 * Folders of the SDK's own files, all under the root folder PhoneShowAPIImpl sets at start.
 */
public class FileConstant {
    private static String rootFilePath;

    /**
     * Sets the root folder of the SDK's files.
     */
    public static void setRootFilePath(String path) {
        rootFilePath = path;
    }

    /**
     * The folder of the databases (number-location database); it is created if missing.
     */
    public static String getDbFilePath() {
        String path = rootFilePath + "/db";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * The work folder where ThemeBuilder assembles and zips themes.
     */
    public static String getThemeBuilderWorkFilePath() {
        return rootFilePath + "/themebuilder";
    }
}
