/*
 * Reports free bytes on the storage that holds the download directory, as available blocks times
 * block size.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;
import android.os.StatFs;

/**
 * 存储空间
 */
public class StorageUtils {

    /** 下载目录所在存储的可用字节数 */
    public static long getAvailableSize(Context context) {
        StatFs stat = new StatFs(CommonHelper.getStorageRoot(context, false).getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
