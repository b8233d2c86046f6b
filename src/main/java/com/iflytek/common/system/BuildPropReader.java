/*
 * Loads the system build.prop once per instance and answers key lookups from it.
 */
package com.iflytek.common.system;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * build.prop文件读取帮助类
 */
public final class BuildPropReader {
	private Properties properties = null;

    /**
     * Throws IOException when the file cannot be opened or read; the stream is closed either way.
     */
    public BuildPropReader() throws IOException {
    	if(properties == null) {
    		properties = new Properties();
    		FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
    		try {
    			properties.load(in);
    		} finally {
    			in.close();
    		}
    	}
    }

    public final String getProperty(final String key) {
    	// Returns null for a key the file does not define.
    	return properties.getProperty(key);
    }
}
