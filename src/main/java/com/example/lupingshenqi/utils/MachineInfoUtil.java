/*
 * Collects device, network and app-version facts into the public fields of one instance that is
 * created lazily. The constructor runs initInfo once. It reads telephony ids, the Android id,
 * connection type, version code, CPU ABI, resolution, Build values and the Wi-Fi MAC, and replaces
 * empty results with sixteen zeros. These fields are snapshots taken at construction and are never
 * refreshed. In contrast, getIpAddress, getProp and the static storage helpers query live state on
 * every call. Instance reads use LuPingShenQiApplication.getContext(), so that context must be
 * available before the first getInstance call.
 */
package com.example.lupingshenqi.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.example.lupingshenqi.application.LuPingShenQiApplication;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

/**
 * 用于获取用户手机的环境基本信息
 **/
public class MachineInfoUtil {

    /**
     * These initial values show only when initInfo or initDeviceInfo does not overwrite them.
     */
    public String IMEI = "0000000000000000";
    public String IMSI = "";
    public String MANUFACTURER = "";
    public String MODEL = "";
    public String DEVICE_TYPE = "";
    /**
     * SDK_VERSION 3 and DENSITY 160 remain only if initDeviceInfo throws before assigning them,
     * because its catch leaves later fields untouched.
     */
    public int SDK_VERSION = 3;
    public String SDK_RELEASE;
    public int DENSITY = 160;
    public String CONNECT_TYPE = "";
    public String ANDROID_ID = "";
    public String HARDWARE = "default";
    public String DISPLAY_ID = "unknown";
    public String SDK_VERSION_STR = "unknown";
    public String BUILD_BOARD = "unknown";

    public String RESOLUTION = "";
    public String macAddress;
    public int APP_VERSION_CODE = 0;
    public String CPU_PLATFORM = "";

    private static MachineInfoUtil instance = null;

    private MachineInfoUtil() {
        initInfo();
    }

    /**
     * 获取手机和网络等信息的实例
     **/
    public static MachineInfoUtil getInstance() {
        // The first call pays for every device read in initInfo; later calls return the same
        // snapshot.
        if (instance == null) {
            instance = new MachineInfoUtil();
        }
        return instance;
    }

    /**
     * 获取当前程序的版本号
     **/
    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /*
        * 获取手机的IP,如果没有获取到返回"0"
        */
    public String getIpAddress(Context mContext) {
        // Returns "0" when there is no active network or the type is neither Wi-Fi nor mobile. On
        // Wi-Fi it converts the connection's int address. On mobile it takes the first
        // non-loopback IPv4 of any interface, which can be "".
        String ip = "0";
        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null) {
            return ip;
        }
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            try {
                ip = intToIp(wifiInfo.getIpAddress());
            } catch (Exception e) {
            }
        } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            ip = getLocalIpv4();
        }
        return ip;
    }

    /**
     * @功能: 获取本地设备 IPV4 地址
     */
    private static String getLocalIpv4() {
        // Walks interfaces and their addresses in enumeration order and returns the first
        // non-loopback IPv4. Returns "" when none is found or when the enumeration throws.
        String Ipv4 = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return Ipv4;
    }

    /*
        * 获取ipV4
        */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    private String defaultIfEmpty(String source) {
        // TextUtils.isEmpty treats null as empty, so null inputs also become sixteen zeros.
        return TextUtils.isEmpty(source) ? "0000000000000000" : source;
    }

    private void initInfo() {
        // Each reader below runs once here, and its result is stored in the fields.
        this.IMEI = defaultIfEmpty(readImei());
        this.IMSI = defaultIfEmpty(readImsi());
        this.ANDROID_ID = defaultIfEmpty(readAndroidId());
        int connectType = NetworkUtils.getConnectType(LuPingShenQiApplication.getContext());
        // Anything but wifi, including no connection, is reported as "2g/3g".
        if (connectType == NetworkUtils.TYPE_WIFI) {
            this.CONNECT_TYPE = "wifi";
        } else {
            this.CONNECT_TYPE = "2g/3g";
        }

        this.APP_VERSION_CODE = getVersionCode(LuPingShenQiApplication.getContext());
        // Build.CPU_ABI is the device's primary ABI name.
        this.CPU_PLATFORM = defaultIfEmpty(Build.CPU_ABI);
        // Resolution is height first, as produced by readResolution.
        this.RESOLUTION = defaultIfEmpty(readResolution());
        initDeviceInfo();
        this.macAddress = defaultIfEmpty(readMacAddress());
    }


    private void initDeviceInfo() {
        try {
            // If any line in this block throws, that field and every field after it keep their
            // initial defaults.
            this.DENSITY = LuPingShenQiApplication.getContext().getResources().getDisplayMetrics().densityDpi;
            this.SDK_VERSION = Build.VERSION.SDK_INT;
            this.SDK_RELEASE = Build.VERSION.RELEASE;
            defaultIfEmpty(SDK_RELEASE);
            this.MANUFACTURER = defaultIfEmpty(Build.MANUFACTURER);
            this.MODEL = defaultIfEmpty(Build.MODEL);
            this.DEVICE_TYPE = defaultIfEmpty(Build.DEVICE);

            this.HARDWARE = defaultIfEmpty(Build.HARDWARE);
            this.DISPLAY_ID = defaultIfEmpty(Build.DISPLAY);
            this.SDK_VERSION_STR = defaultIfEmpty(Build.VERSION.RELEASE);
            this.BUILD_BOARD = defaultIfEmpty(defaultIfEmpty(Build.BOARD));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readImei() {
        // Tries the device id first, then the SIM serial number, and finally sixteen zeros.
        TelephonyManager tm = (TelephonyManager) LuPingShenQiApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String uuid = tm.getDeviceId();
        if (StrUtils.isStringEmpty(uuid))
            uuid = tm.getSimSerialNumber();
        if (StrUtils.isStringEmpty(uuid)) {
            uuid = "0000000000000000";
        }
        return uuid;
    }

    private String readImsi() {
        String imsi = ((TelephonyManager) LuPingShenQiApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        // An empty or missing subscriber id becomes "", which initInfo then turns into sixteen
        // zeros.
        if (StrUtils.isStringEmpty(imsi)) {
            imsi = "";
        }
        return imsi;
    }

    private String readAndroidId() {
        return ReflectUtils.getAndroidId();
    }

    /**
     * @fn externalMemoryAvailable
     * @brief 检查是否有SD卡
     */
    public static boolean externalMemoryAvailable() {
        // Only the fully mounted state counts; any other state, such as a read-only mount, returns
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private String readResolution() {
        WindowManager wm = (WindowManager) LuPingShenQiApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);

        StringBuilder stringBuilder = new StringBuilder();
        // Height comes before width; a display 1920 pixels high and 1080 wide gives "1920x1080".
        stringBuilder.append(dm.heightPixels).append("x")
                .append(dm.widthPixels);

        return stringBuilder.toString();
    }

    private String readMacAddress() {
        String macAddress = null;
        WifiManager wifiManager = (WifiManager) LuPingShenQiApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // Returns null when there is no WifiInfo; initInfo replaces that null with sixteen zeros.
        if (wifiInfo != null) {
            macAddress = wifiInfo.getMacAddress();
        }
        return macAddress;
    }

    public static long getAvailableExternalMemorySize() {
        // Returns free bytes as available blocks times block size, or -1 when external storage is
        // not mounted. For example, 1000 blocks of 4096 bytes gives 4096000. The product is
        // computed in long because both values are stored as long first.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }


    public static long getAvailableInternalMemorySize() {
        // The same block arithmetic as the external version, applied to the data directory, with
        // no mounted check.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }


    public String getProp(String propName) {
        String ret = "unknown";
        // Runs "getprop <name>" and splits the output on "\r\n". It returns the only line, or the
        // last line when there are several. It returns "unknown" when the split gives null or no
        // lines.
        List<String> lines = StrUtils.splitStr(FileUtils.runCommand("getprop " + propName), "\r\n", false);
        if (lines != null) {
            if (lines.size() == 1) {
                ret = lines.get(0);
            } else if (lines.size() > 1) {
                ret = lines.get(lines.size() - 1);
            }
        }
        return ret;
    }
}
