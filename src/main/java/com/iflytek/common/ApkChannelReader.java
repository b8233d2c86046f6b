/*
 * Reads a channel name at run time from the app's own installed package file. It opens that file
 * as a zip archive and looks for an entry whose name starts with "c_", either at the root or under
 * META-INF/. The first matching entry in enumeration order wins, and its name is returned with
 * that prefix removed. The method returns null when no entry matches or when the archive cannot be
 * read.
 */
package com.iflytek.common;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 运行时读取渠道号
 */
public final class ApkChannelReader {
    
    /**
     * For example, an entry named "META-INF/c_demo" gives "demo", and an entry named just "c_"
     * gives an empty string.
     */
    public static String getChannelName(Context context) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        String startTag = "c_";// 写入渠道号的时候标记渠道号的起始标记
        ZipFile zipfile = null;
        String entryName = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String name = entry.getName();
                Log.d("fgtian", "entryName: " + name);
                if (name.startsWith(startTag)
                        || name.startsWith("META-INF/" + startTag)) {
                    entryName = name;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The archive is closed and the reference cleared here, so the finally block does not
            // close it a second time.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException el) {
                    el.printStackTrace();
                }
                zipfile = null;
            }
        } finally {
            if (null != zipfile) {
                try {
                    zipfile.close();
                } catch (IOException el) {
                    el.printStackTrace();
                }
                zipfile = null;
            }
        }

        String channelName = null;
        try {
            if (entryName != null) {
                // A root-level name never begins with "META-INF/", so checking the shorter prefix
                // first cannot capture an entry that belongs to the second branch.
                if (entryName.startsWith(startTag)) {
                    channelName = entryName.substring(startTag.length());
                } else if (entryName.startsWith("META-INF/" + startTag)) {
                    channelName = entryName.substring(("META-INF/" + startTag)
                            .length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            channelName = null;
        }

        return channelName;
    }
}
