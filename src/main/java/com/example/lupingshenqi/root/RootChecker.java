/*
 * A singleton that works through the device's su binary. findSu checks a fixed list of paths in
 * order. requestRoot runs su, sends it id and exit, and caches whether the first output line shows
 * uid=0. isRootAvailable returns that cached result, which is false until a request succeeds.
 * execCommand finds su again and runs one command through su -c whatever the cached result is,
 * counting exit code 0 as success.
 */
package com.example.lupingshenqi.root;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 通过设备上的 su 申请 root 并以 root 身份执行命令；找不到 su 即没有 root
 */
public class RootChecker {
    /**
     * Checked in this order; the first path that exists is used.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/su/bin/su", "/system/sbin/su", "/vendor/bin/su"};
    private static RootChecker instance;
    private boolean rootGranted = false;

    public static synchronized RootChecker getInstance() {
        if (instance == null) {
            instance = new RootChecker();
        }
        return instance;
    }

    /** 设备上 su 的路径，没有时为 null */
    public static String findSu() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    /** 申请 root：以 su 执行 id，输出 uid=0 即已授权 */
    public synchronized boolean requestRoot() {
        String su = findSu();
        // Reset first so a failed request clears an earlier grant.
        rootGranted = false;
        if (su != null) {
            try {
                Process process = Runtime.getRuntime().exec(su);
                DataOutputStream out = new DataOutputStream(process.getOutputStream());
                // exit follows id so the root shell ends and waitFor can return.
                out.writeBytes("id\nexit\n");
                out.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // Blocks until su prints a line or closes its output; a closed stream gives null.
                String line = reader.readLine();
                // A line like uid=0(root) gid=0(root) sets the flag; one starting uid=10123 clears
                // it.
                rootGranted = line != null && line.contains("uid=0");
                process.waitFor();
            } catch (Exception e) {
                rootGranted = false;
            }
        }
        return rootGranted;
    }

    public boolean isRootAvailable() {
        // Not synchronized; it returns the result of the last completed requestRoot.
        return rootGranted;
    }

    /** 以 root 执行命令，返回是否执行成功 */
    public boolean execCommand(String command) {
        String su = findSu();
        if (su == null) {
            return false;
        }
        try {
            // The array form passes the command to su as one argument, so a command with spaces
            // reaches -c intact.
            Process process = Runtime.getRuntime().exec(new String[]{su, "-c", command});
            // A nonzero exit, an interrupted wait or a failed exec all return false.
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
