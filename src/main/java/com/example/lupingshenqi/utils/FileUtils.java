/*
 * Copies bundled assets to files, marks an extracted recorder executable, and runs commands either
 * directly or, for screenshots, through RootChecker.execCommand. copy is the shared helper behind
 * extractAsset and applyPermissions and reports any failure as false.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;

import com.example.lupingshenqi.root.RootChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * assets 中可执行文件的释放、命令执行
 */
public class FileUtils {

    /** 把 assets 中的 name 复制到 dir 目录下 */
    public static boolean extractAsset(Context context, String name, String dir) {
        return copy(context, name, new File(dir, name));
    }

    /**
     * 释放录屏程序到 path 并设为可执行：5.0 以上的系统只能运行 PIE 程序，assets 中的 "文件名_pie" 为该版本
     */
    public static boolean applyPermissions(Context context, int sdk, String path) {
        File target = new File(path);
        // The check is on sdk 16 and up: a target named rec with sdk 21 is filled from the asset
        // rec_pie, with sdk 15 from rec.
        String asset = sdk >= 16 ? target.getName() + "_pie" : target.getName();
        // setExecutable runs only if the copy succeeded; ownerOnly false makes the file executable
        // for every user.
        return copy(context, asset, target) && target.setExecutable(true, false);
    }

    private static boolean copy(Context context, String asset, File target) {
        try {
            InputStream in = context.getAssets().open(asset);
            // Parent folders are created before the output is opened; any exception, such as a
            // missing asset, gives false.
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 执行命令，返回其输出；命令无法执行时为 null */
    public static String runCommand(String command) {
        try {
            // Runtime.exec splits the command on whitespace and runs it without a shell, so pipes
            // and redirects are not interpreted.
            Process process = Runtime.getRuntime().exec(command);
            InputStream in = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Only standard output is collected, read to its end before waitFor; the exit code is
            // not checked.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            process.waitFor();
            return out.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** 通过 root 截屏到 path，成功时文件有内容 */
    public static boolean prepareFile(Context context, String path) {
        // Success is judged by the file existing with non-zero length, not by the command's
        // result.
        RootChecker.getInstance().execCommand("screencap -p " + path);
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }
}
