/*
 * Checks whether external storage is mounted and creates folders under its root directory.
 */
package com.ixreno.konshine.util;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储上的文件夹
 */
public class FileUtil {

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 在外部存储下建文件夹（含上级），返回该文件夹 */
    public static File createDir(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        // mkdirs also creates any missing parent folders and leaves an existing folder unchanged.
        dir.mkdirs();
        return dir;
    }
}
