/*
 * Reports free space on external storage and whether that storage is usable.
 */
package com.iflytek.common.system;

import android.os.Environment;
import android.os.StatFs;

/**
 * 提供本地存储相关功能
 *
 */
public final class StorageUtils {
	
	public static final boolean isExternalStorageAvailable() {
		return android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& StorageUtils.getAvailableSize() > 0;
	}
	
	public static final long getAvailableSize() {
		long result = 0;
		
		try {
			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			long blockSize = statFs.getBlockSize();
			long avaliableBlocks = statFs.getAvailableBlocks();
			// Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes
			// give 4096000.
			result = avaliableBlocks * blockSize;
		} catch (Exception ex) {
			// Any failure is logged and yields 0, which makes the storage count as unavailable.
			ex.printStackTrace();
		}
		
		return result;
	}

}
