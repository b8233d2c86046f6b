/*
 * Reports the free bytes on the primary external storage as the number of available blocks times
 * the block size.
 */
package com.iflytek.common;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public final class StorageUtil {
    
    /**
     * 获取可用外部存储大小
     * 出错时返回0
     */
    public static final long getAvailableStorageBytes() {
        long avail = 0;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Before API level 18 only the int getters exist; from 18 on, the long versions are
            // used.
            long blockSize = Build.VERSION.SDK_INT < 18 ? stat.getBlockSize() : stat.getBlockSizeLong();
            long availableBlocks = Build.VERSION.SDK_INT < 18 ? stat.getAvailableBlocks() : stat.getAvailableBlocksLong();
            // Both factors are long, so the product does not wrap at int range.
            avail = availableBlocks * blockSize;
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return avail;
    }

}
