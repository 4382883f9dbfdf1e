/*
 * Static helpers for an upgrade module. They check upgrade metadata, derive device and network
 * identifiers, read and write Android system properties by reflection, and keep user toggles and
 * upgrade state in SharedPreferences. No in-memory state is kept: every setting lives in a private
 * preferences file, so what a save method commits is what the matching getter reads on a later
 * call, even across restarts. In the upgrade file, saveNewestUpgradeVersion and
 * saveAutoCheckUpgradeVersionPermit store the values that isNewVersionNeedAutoUpgrade later
 * compares against. Most methods catch exceptions and return false, "", 0, null or the given
 * default instead of throwing.
 */
package com.sydelix.upgrade.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.sydelix.upgrade.model.UpgradeAppInfo;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import me.goldze.mvvmhabit.utils.KLog;

public class SystemUtils {
    private static final String TAG = SystemUtils.class.getSimpleName();
    /**
     * Preferences file for upgrade state; it holds the four KEY_ entries below, and each is read
     * and written only through the methods further down.
     */
    private static final String FILE_NAME = "AppUpgrade";
    private static final String KEY_AUTO_UPGRADE = "autoUpgrade";
    private static final String KEY_NEWEST_UPGRADE_VERSION = "newestVersion";
    private static final String KEY_NEWEST_VERSION_PERMIT_ATUO_UPDATE = "newestPermitAutoUpdate";
    private static final String KEY_UPGRADE_VERSION_NAME = "newestVersionName";

    /**
     * Both media keys share one file, MEDIA_WALLPAPER_SET_FILE_NAME. Each later toggle pair uses a
     * file of its own, named by its first constant, with a key named by its second.
     */
    private static final String KEY_POSTER_WALLPAPER_SET = "mediaPosterSetSwitch";
    private static final String KEY_MEDIA_WALLPAPER_SET = "mediaWallpaperSetSwitch";
    private static final String MEDIA_WALLPAPER_SET_FILE_NAME = "MediaWallpaperSetSwitch";

    private static final String DISPLAY_CLEAR_LOGO = "DisplayClearLogoSwitch";
    private static final String KEY_DISPLAY_CLEAR_LOGO = "displayClearLogoSwitch";

    private static final String DISPLAY_FILE_PATH = "DisplayFilePathSwitch";
    private static final String KEY_DISPLAY_FILE_PATH = "displayFilePathSwitch";

    private static final String VOTE_AVERAGE = "VoteAverageSwitch";
    private static final String KEY_VOTE_AVERAGE = "voteAverageSwitch";

    private static final String SUB_SCRIPT = "SubscriptSwitch";
    private static final String KEY_SUB_SCRIPT = "subscriptSwitch";
    private static final String PARENTAL_LOCK = "ParentalLockSwitch";
    private static final String KEY_PARENTAL_LOCK = "parentalLockSwitch";

    private static final String IS_WATCHED = "IsWatchedSwitch";
    private static final String KEY_IS_WATCHED = "isWatchedSwitch";

    /**
     * Android system property names meant for getSystemProperties; KeyProductModel is the one
     * getKeyProductModel reads.
     */
    private final static String KeyDeviceId = "persist.sys.hwconfig.stb_id";
    private final static String KeySerialId = "persist.sys.hwconfig.seq_id";
    private final static String KeyProductModel = "ro.product.model";

    public final static int FORCE_UPGRADE = 1;


    /**
     * Returns true only when the info is non-null and its name, package name, CDN URL and MD5 are
     * all non-empty. TextUtils.isEmpty treats both null and "" as empty, and no value is checked
     * for format.
     */
    public static boolean isValidAppInfo(UpgradeAppInfo appInfo){
        if(appInfo == null){
            return  false;
        }

        if(TextUtils.isEmpty(appInfo.getName())){
            return false;
        }

        if(TextUtils.isEmpty(appInfo.getPackageName())){
            return false;
        }

        if(TextUtils.isEmpty(appInfo.getApkCdnUrl())){
            return false;
        }

        if(TextUtils.isEmpty(appInfo.getApkMd5())){
            return false;
        }
        return true;
    }

    /**
     * The argument is ignored; every call returns the same fixed value.
     */
    public static String getDeviceTypeId(String deviceID){
        return "9999";
    }

    /**
     * Takes the five characters at indexes 6 through 10. Null and IDs of 11 characters or fewer
     * yield "", so the substring never runs past the end; for example "aaaaaaBBBBBc" (12
     * characters) gives "BBBBB".
     */
    public static String getCustomerid(String deviceID){
        if(deviceID == null || deviceID.length() <= 11){
            return "";
        }
        String customerId = deviceID.substring(6, 11);
        return customerId;
    }


    /**
     * Both identifier getters return an empty string on every device, so callers receive "" as the
     * normal result.
     */
    public static String getSerialId(){
        return "";
    }

    public static String getDeviceId(){
        return "";
    }



    /**
     * Compares the package of the top activity in the first running task against the packages that
     * answer the launcher HOME intent; returns false when no home package is found.
     */
    public static boolean isHome(Activity activity) {
        ActivityManager activityManager = (ActivityManager)activity.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(1);
        List<String> homes = getHomes(activity);
        if (homes != null && homes.size() > 0){
            return homes.contains(rti.get(0).topActivity.getPackageName());
        }
        return false;
    }
    /**
     * Collects the package names of activities that resolve ACTION_MAIN with CATEGORY_HOME, and
     * MATCH_DEFAULT_ONLY keeps only those that also declare CATEGORY_DEFAULT. A package with
     * several home activities appears more than once, which does not change the contains check in
     * isHome.
     */
    private static List<String> getHomes(Activity activity) {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo){
            names.add(ri.activityInfo.packageName);
            KLog.i(TAG, "packageName ="+ri.activityInfo.packageName );
        }
        return names;
    }

    /**
     * Returns the process name of the first entry the ActivityManager reports; a null or empty
     * list, or any exception, yields "".
     */
    public static String getTopProcessName(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = manager.getRunningAppProcesses();
            if (runningAppProcessInfos != null && runningAppProcessInfos.size() > 0) {
                return runningAppProcessInfos.get(0).processName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Ensures a directory named upgradeDownloadDir under the app's private files directory and
     * returns its absolute path, or "" when it still does not exist after the attempt to create
     * it.
     */
    public static String getDownloadDirectoryPath(Context context){
        File fileDir = context.getFilesDir();
        File downloadDirectory = new File(fileDir, "upgradeDownloadDir");
        // Permissions are adjusted only when the directory is created here; an existing directory
        // is returned as it is.
        if(!downloadDirectory.exists()){
            Log.w(TAG, "getDownloadDirectoryPath directory not exits, try make it. path: " + downloadDirectory.getAbsolutePath());
            // mkdirs also creates missing parents. Its boolean result is not used; the exists
            // check further down decides the return value.
            downloadDirectory.mkdirs();
            File dir = downloadDirectory;
            // Walks upward from the new directory until it reaches the files directory, marking
            // each level readable and searchable by all users (ownerOnly is false). The lines
            // after the loop then do the same for the files directory itself, so other users can
            // traverse down to the downloads. Because downloadDirectory is a direct child, the
            // loop body runs once.
            while(!TextUtils.equals(dir.getAbsolutePath(), fileDir.getAbsolutePath())){
                dir.setExecutable(true, false);
                dir.setReadable(true, false);
                dir = dir.getParentFile();
            }
            fileDir.setExecutable(true, false);
            fileDir.setReadable(true, false);
        }
        // Creation can fail without throwing, so existence is checked again rather than assumed.
        if(!downloadDirectory.exists()){
            return "";
        }
        return  downloadDirectory.getAbsolutePath();
    }


    /**
     * Finds the interface that owns the address from getLocalInetAddress and formats its hardware
     * address as uppercase hex with no separators. If any lookup throws or yields null, the
     * exception is caught, logged, and null is returned.
     */
    public static String getMacAddress() {
        String macAddress = null;
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(getLocalInetAddress());
            byte[] mac = networkInterface.getHardwareAddress();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                // Masking with 0xFF stops sign extension of negative bytes, and one-digit results
                // get a leading zero, so each byte adds exactly two characters; bytes 0x0A and
                // 0xFF give "0AFF".
                String s = Integer.toHexString(mac[i] & 0xFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                stringBuffer.append(s);
            }
            macAddress = stringBuffer.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("MAC", "getMacAddress=" + macAddress);
        return macAddress;
    }

    /**
     * Prefers the wired interface eth0 and tries wlan0 only when that gives null or an empty
     * string; returns null if neither has a usable IPv4 address.
     */
    public static String getIpAddress() {
        String address = SystemUtils.getIpAddress("eth0");
        if (TextUtils.isEmpty(address)){
            address = SystemUtils.getIpAddress("wlan0");
        }
        Log.d(TAG,"getIpAddress return:" + address);
        return address;
    }

    /**
     * Scans every interface for the one whose name equals the argument and returns its first IPv4
     * address other than 127.0.0.1. Returns null when there is none or when enumeration throws.
     */
    private static String getIpAddress(String name) {
        String hostIp = null;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface networkInterface = nis.nextElement();
                Log.e(TAG, "getIpAddress: ip="+ networkInterface.getName());
                if(networkInterface.getName().equals(name)){
                    Enumeration<InetAddress> ias = networkInterface.getInetAddresses();
                    while (ias.hasMoreElements()) {
                        ia = ias.nextElement();
                        // IPv6 addresses are skipped, so any non-null result is a dotted IPv4
                        // string.
                        if (ia instanceof Inet6Address) {
                            continue;// skip ipv6
                        }
                        String ip = ia.getHostAddress();
                        // 过滤掉127.0.0.1
                        if (!"127.0.0.1".equals(ip)) {
                            hostIp = ia.getHostAddress();
                            // The break ends only the address loop. The outer loop keeps checking
                            // interface names, which leaves hostIp as found unless another
                            // interface has the same name.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getIpAddress(" + name +") return:" + hostIp);
        return hostIp;
    }


    /**
     * Returns the first address, in the system's enumeration order, that is not loopback and has
     * no colon in its text form, which keeps IPv4 only. Returns null when nothing qualifies or
     * when listing the interfaces throws SocketException.
     */
    protected static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            //列举wlan0、eth0、lo等所有网络接口
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while(en_netInterface.hasMoreElements()){//是否还有元素

                NetworkInterface ni = en_netInterface.nextElement();//得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到一个ip地址的列举
                while(en_ip.hasMoreElements()){
                    ip = en_ip.nextElement();
                    if(!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":")==-1)
                        break;
                    else
                        ip = null;
                }
                // ip is reset to null for every rejected address, so an inner loop without a match
                // leaves this check false. Scanning then continues with the next interface instead
                // of returning a rejected address.
                if(ip != null){
                    break;
                }

            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return ip;
    }


    /**
     * 获取设备型号，从系统属性中获取ro.product.model信息
     * 字符串型
     *
     * @return 天空盒以外的设备默认返回3407
     */
    public static String getKeyProductModel() {
        // isSkyBox returns true in this class, so the model is read from the system property with
        // "" as the default.
        if (isSkyBox()) {
            return getSystemProperties(KeyProductModel, "");
        } else {
            return "3407";
        }
    }

    /**
     * 布尔型 获取系统属性中特定字段的信息
     *
     * @param key      属性名
     * @return property value
     */
    public static boolean getSystemBooleanProperties(String key) {
        // First tries getBoolean(String) on an instance made with newInstance. If the class
        // lookup, method lookup, construction or call throws, the fallback below runs instead.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (boolean) c.getDeclaredMethod("getBoolean", String.class).invoke(c.newInstance(), key);
        } catch (Exception e) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                // The fallback calls the public static method, which takes a default, with false.
                // The receiver is ignored for a static call, so passing the Class object works. If
                // both attempts fail, the method returns false.
                return (boolean) c.getMethod("getBoolean", String.class, boolean.class).invoke(c, key, false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 布尔型 获取系统属性中特定字段的信息
     *
     * @param key      属性名
     * @param defValue 默认值
     * @return property value
     */
    public static boolean getSystemBooleanProperties(String key, boolean defValue) {
        // Uses the same two-step lookup as the one-argument overload, but defValue is passed to
        // getBoolean and is also the result when both reflective attempts fail.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (boolean) c.getDeclaredMethod("getBoolean", String.class,
                    boolean.class).invoke(c.newInstance(), key, defValue);
        } catch (Exception e) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                return (boolean) c.getMethod("getBoolean", String.class, boolean.class).invoke(c, key, defValue);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return defValue;
    }

    /**
     * 字符串型 获取系统属性中特定字段的信息
     *
     * @param key      属性名
     * @return property value
     */
    public static String getSystemProperties(String key) {
        // Tries get(String) on a new instance, then the public static method with the class as
        // receiver; "" is returned when both throw.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getDeclaredMethod("get", String.class).invoke(c.newInstance(), key);
        } catch (Exception e) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                return (String) c.getMethod("get", String.class).invoke(c, key);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 字符串型 获取系统属性中特定字段的信息
     *
     * @param key      属性名
     * @param defValue 默认值
     * @return property value
     */
    public static String getSystemProperties(String key, String defValue) {
        // Follows the same two-step lookup as the one-argument overload; defValue is handed to get
        // and is returned if both attempts throw.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getDeclaredMethod("get", String.class,
                    String.class).invoke(c.newInstance(), key, defValue);
        } catch (Exception e) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                return (String) c.getMethod("get", String.class, String.class).invoke(c, key, defValue);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return defValue;
    }

    /**
     * Invokes the static set method with the class as receiver, first found by getDeclaredMethod,
     * then by getMethod. Exceptions from either attempt are only logged, so a caller cannot tell
     * whether the property changed.
     */
    public static void setSystemProperties(String key, String value) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            c.getDeclaredMethod("set", String.class, String.class).invoke(c, key, value);
        } catch (Exception e) {
            KLog.w(TAG, "setSystemProperties Exception-e1:" + e);
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                c.getMethod("set", String.class, String.class).invoke(c, key, value);
            } catch (Exception e1) {
                KLog.w(TAG, "setSystemProperties Exception-e2:" + e1);
            }
        }
    }


    /**
     * 获取是否自动检查软件升级
     */
    public static boolean isAutoCheckUpgrade(Context mContext) {
        // Defaults to true when the key has never been saved, but returns false if reading the
        // preferences throws.
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            boolean isSet = preferences.getBoolean(KEY_AUTO_UPGRADE, true);
            KLog.d(TAG,"isAutoCheckUpgrade return:" + isSet);
            return isSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * commit writes to disk on the calling thread, and its boolean result is ignored.
     */
    public static void saveAutoCheckUpgrade(Context mContext, boolean autoCheck) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(KEY_AUTO_UPGRADE, autoCheck);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 is returned both when no version has been stored and when reading throws.
     */
    public static int getNewestUpgradeVersion(Context mContext) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            int versionCode = preferences.getInt(KEY_NEWEST_UPGRADE_VERSION, 0);
            KLog.d(TAG,"getNewestUpgradeVersion return:" + versionCode);
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getNewestUpgradeVerName(Context mContext) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            String versionName = preferences.getString(KEY_UPGRADE_VERSION_NAME, "");
            KLog.d(TAG,"getNewestUpgradeVerName return:" + versionName);
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Version code and name go into one commit, so getNewestUpgradeVersion and
     * getNewestUpgradeVerName see them change together.
     */
    public static void saveNewestUpgradeVersion(Context mContext, int versionCode, String versionName) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(KEY_NEWEST_UPGRADE_VERSION, versionCode);
                editor.putString(KEY_UPGRADE_VERSION_NAME, versionName);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to false, so until saveAutoCheckUpgradeVersionPermit stores true, a version equal
     * to the stored one is not auto-upgraded.
     */
    public static boolean isNewestVersionPermitAutoUpdate(Context mContext) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            boolean isAutoCheckupdate = preferences.getBoolean(KEY_NEWEST_VERSION_PERMIT_ATUO_UPDATE, false);
            KLog.d(TAG,"isNewestVersionPermitAutoUpdate return:" + isAutoCheckupdate);
            return isAutoCheckupdate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any version code that differs from the stored one needs an upgrade; for the stored code, the
     * saved permit flag decides. With 12 stored and the permit false, offering 12 returns false
     * and offering 13 returns true.
     */
    public static boolean isNewVersionNeedAutoUpgrade(Context mContext, int newestVersionCode, String newVersionName) {
        boolean needUpgrade = true;
        // getNewestUpgradeVersion gives 0 before any save, so until then a code of 0 is the one
        // value that consults the permit flag.
        if(newestVersionCode == SystemUtils.getNewestUpgradeVersion(mContext)){
            needUpgrade = isNewestVersionPermitAutoUpdate(mContext);
        }
        KLog.d(TAG,"isNewVersionNeedAutoUpgrade newVersion:"+ newestVersionCode + " need:" + needUpgrade);
        return needUpgrade;
    }

    /**
     * Writes the flag read by isNewestVersionPermitAutoUpdate. It is stored apart from the version
     * code, so it applies to whatever code is stored when the check runs.
     */
    public static void saveAutoCheckUpgradeVersionPermit(Context mContext, boolean autoCheckPermit) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(KEY_NEWEST_VERSION_PERMIT_ATUO_UPDATE, autoCheckPermit);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取是否开启媒体背景播放设置
     */
    public static boolean isMediaWallpaperSet(Context mContext) {
        // Defaults to true when unset. It shares its file with the poster flag, whose default is
        // false.
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(MEDIA_WALLPAPER_SET_FILE_NAME, Context.MODE_PRIVATE);
            boolean isSet = preferences.getBoolean(KEY_MEDIA_WALLPAPER_SET, true);
            KLog.d(TAG,"isMediaWallpaperSet return:" + isSet);
            return isSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The autoCheck argument is the wallpaper switch value to store under KEY_MEDIA_WALLPAPER_SET.
     */
    public static void saveMediaWallpaperSet(Context mContext, boolean autoCheck) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(MEDIA_WALLPAPER_SET_FILE_NAME, Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(KEY_MEDIA_WALLPAPER_SET, autoCheck);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取是否开启媒体海报播放设置
     */
    public static boolean isMediaPosterSet(Context mContext) {
        // Reads KEY_POSTER_WALLPAPER_SET from the wallpaper file; it defaults to false, unlike the
        // wallpaper flag beside it.
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(MEDIA_WALLPAPER_SET_FILE_NAME, Context.MODE_PRIVATE);
            boolean isSet = preferences.getBoolean(KEY_POSTER_WALLPAPER_SET, false);
            KLog.d(TAG,"isMediaPosterSet return:" + isSet);
            return isSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the poster entry is put before commit, so the wallpaper entry in the same file keeps
     * its value.
     */
    public static void saveMediaPosterSet(Context mContext, boolean autoCheck) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(MEDIA_WALLPAPER_SET_FILE_NAME, Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(KEY_POSTER_WALLPAPER_SET, autoCheck);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each display toggle below follows one pattern: a getter with a default for the unset case
     * and false on exception, and a saver that commits one boolean to the toggle's own file. Clear
     * logo defaults to true.
     */
    public static boolean isDisplayClearLogo(Context mContext) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(DISPLAY_CLEAR_LOGO, Context.MODE_PRIVATE);
            boolean isSet = preferences.getBoolean(KEY_DISPLAY_CLEAR_LOGO, true);
            KLog.d(TAG,"isDisplayClearLogo return:" + isSet);
            return isSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void saveDisplayClearLogo(Context mContext, boolean display) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(DISPLAY_CLEAR_LOGO, Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(KEY_DISPLAY_CLEAR_LOGO, display);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Defaults to true when never saved; an exception while reading yields false.
     */
    public static boolean isDisplayFilePath(Context mContext) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(DISPLAY_FILE_PATH, Context.MODE_PRIVATE);
            boolean isSet = preferences.getBoolean(KEY_DISPLAY_FILE_PATH, true);
            KLog.d(TAG,"isDisplayClearLogo return:" + isSet);
            return isSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void saveDisplayFilePath(Context mContext, boolean display) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(DISPLAY_FILE_PATH, Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(KEY_DISPLAY_FILE_PATH, display);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Defaults to true when never saved; an exception while reading yields false.
     */
    public static boolean isVoteAverage(Context mContext) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(VOTE_AVERAGE, Context.MODE_PRIVATE);
            boolean isSet = preferences.getBoolean(KEY_VOTE_AVERAGE, true);
            KLog.d(TAG,"isVoteAverage return:" + isSet);
            return isSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void saveVoteAverage(Context mContext, boolean voteAverage) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(VOTE_AVERAGE, Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(KEY_VOTE_AVERAGE, voteAverage);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to true when never saved; an exception while reading yields false.
     */
    public static boolean isSubscript(Context mContext) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(SUB_SCRIPT, Context.MODE_PRIVATE);
            boolean isSet = preferences.getBoolean(KEY_SUB_SCRIPT, true);
            KLog.d(TAG,"isSubscript return:" + isSet);
            return isSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void saveSubscript(Context mContext, boolean subscript) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(SUB_SCRIPT, Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(KEY_SUB_SCRIPT, subscript);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to false, so the lock is off until saveParentalLock stores true.
     */
    public static boolean isParentalLock(Context mContext) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(PARENTAL_LOCK, Context.MODE_PRIVATE);
            boolean isSet = preferences.getBoolean(KEY_PARENTAL_LOCK, false);
            KLog.d(TAG,"isParentalLock return:" + isSet);
            return isSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void saveParentalLock(Context mContext, boolean parentalLock) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(PARENTAL_LOCK, Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(KEY_PARENTAL_LOCK, parentalLock);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Defaults to false when never saved or when reading throws.
     */
    public static boolean isWatched(Context mContext) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(IS_WATCHED, Context.MODE_PRIVATE);
            boolean isSet = preferences.getBoolean(KEY_IS_WATCHED, false);
            KLog.d(TAG,"isWatched return:" + isSet);
            return isSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void saveIsWatched(Context mContext, boolean watched) {
        try {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(IS_WATCHED, Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(KEY_IS_WATCHED, watched);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed device-type answers: isSkyBox always returns true and isPaiBox always returns false,
     * which fixes the branch taken in getKeyProductModel.
     */
    public static boolean isSkyBox(){
        return true;
    }

    public static boolean isPaiBox(){
        return false;
    }

    /**
     * Reports whether a file exists at a fixed path; any exception from the check yields false.
     */
    public static boolean isSupportCD2(){
        try {
            File f = new File("/data/xpclouddrive/CloudDrive2/device_token.txt");
            return f.exists();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always returns false, and saveOpenTestModel stores nothing, so no saved value is read back.
     */
    public static boolean isOpenTestModel(Context mContext){
        return false;
    }

    public static void saveOpenTestModel(Context mContext, boolean isOpen) {}
}
