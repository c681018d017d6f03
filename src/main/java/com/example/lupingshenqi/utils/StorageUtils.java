package com.example.lupingshenqi.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * 存储空间
 */
public class StorageUtils {

    /** 下载目录所在存储的可用字节数 */
    public static long getAvailableSize(Context context) {
        String path = MachineInfoUtil.externalMemoryAvailable()
                ? Environment.getExternalStorageDirectory().getPath() : context.getFilesDir().getPath();
        StatFs stat = new StatFs(path);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
