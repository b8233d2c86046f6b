package com.iflytek.phoneshow.task.resmovetask;

import com.iflytek.phoneshow.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the call-show resources out of a cache folder: the show packages, that is folders that
 * hold a theme.json somewhere inside, and downloaded package zips.
 */
public class CallShowResFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            File[] configs = FileUtils.searchFile(file, true, true, "theme.json", true);
            return configs != null && configs.length > 0;
        }
        return file.getName().toLowerCase().endsWith(".zip");
    }
}
