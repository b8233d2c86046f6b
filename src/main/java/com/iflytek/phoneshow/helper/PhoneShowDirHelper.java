/*
 * Builds the app's folder path on external storage and creates a download subfolder inside it.
 */
package com.iflytek.phoneshow.helper;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class PhoneShowDirHelper {
	private static String BASE_DIR = null;
	
	private static String getBaseDir(){
		// The root path is computed once and cached for later calls.
		if(!TextUtils.isEmpty(BASE_DIR)){
			return BASE_DIR;
		}
		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// A trailing slash is handled, so "/sdcard" and "/sdcard/" both give "/sdcard/phoneshow/".
		if(!rootPath.endsWith("/")){
			BASE_DIR = rootPath + "/phoneshow/";
		}else{
			BASE_DIR = rootPath + "phoneshow/";
		}
		
		return BASE_DIR;
	}
	
	public static final String getDownloadDir(){
		String dir = getBaseDir();
		dir += "download";
		File file = new File(dir);
		// A plain file at this path is deleted so that mkdirs can create the directory; the
		// returned path has no trailing slash.
		if(file.isFile()){
			file.delete();
		}
		file.mkdirs();
		return dir;
	}
}
