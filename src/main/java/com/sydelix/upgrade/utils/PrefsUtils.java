/*
 * Stores and reads app settings and counters as key-value pairs. Every method opens the default
 * SharedPreferences for the given Context, so all keys share one file and the class itself holds
 * no state. Most values sit under a fixed key. The scan flags and counts append a caller-supplied
 * type to a prefix, so each type gets its own entry. Setters mostly use apply, which updates
 * memory at once and writes to disk in the background; the device id and SN use commit instead.
 * addAppAdNumber combines the ad counter and the ad timestamp to decide whether an ad may be shown
 * now.
 */
package com.sydelix.upgrade.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import me.goldze.mvvmhabit.utils.KLog;

public class PrefsUtils {

    private static final long ONE_DAY = 12 * 60 * 60 * 1000;

    private static final String FIRST_LAUNCHER = "first_launcher";

    /**
     * Returns true until seFirstLauncher has stored false, because a missing key falls back to
     * true.
     */
    public static boolean isFirstLauncher(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(FIRST_LAUNCHER, true);
    }

    public static void seFirstLauncher(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(FIRST_LAUNCHER, false).apply();
    }

    private static final String ScanStop = "ScanStop";

    /**
     * The key is the prefix followed by type, so type "A" gives "ScanStopA"; a null type becomes
     * "ScanStopnull" through string concatenation.
     */
    public static void setScanDeviceStop(Context context, String type, boolean clickStop) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ScanStop + type, clickStop).apply();
    }

    /**
     * Defaults to false for a type never written, so scanning counts as not stopped.
     */
    public static boolean isScanDeviceStop(Context context, String type) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ScanStop + type, false);
    }

    private static final String ScanCount = "ScanCount";

    /**
     * Uses the same prefix-plus-type key scheme as the stop flag; a type never written reads as 0.
     */
    public static int getScanCount(Context context, String type) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(ScanCount + type, 0);
    }

    public static void setScanCount(Context context, String type, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(ScanCount + type, count).apply();
    }


    private static final String VIP_DEADLINE_REMIND = "vip_deadline";

    /**
     * Reads false until one of the setters below has stored true.
     */
    public static boolean isVipDeadlineRemind(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(VIP_DEADLINE_REMIND, false);
    }

    /**
     * Always stores true; the overload below can also clear the flag.
     */
    public static void setVipDeadlineRemind(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(VIP_DEADLINE_REMIND, true).apply();
    }

    public static void setVipDeadlineRemind(Context context, boolean remind) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(VIP_DEADLINE_REMIND, remind).apply();
    }

    private static final String SIGN_TOAST_INFO = "sign_toast_info";

    public static void setSignToastInfo(Context context, String info) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SIGN_TOAST_INFO, info).apply();
    }

    public static String getSignToastInfo(Context context) {
        // Returns an empty string, not null, when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SIGN_TOAST_INFO, "");
    }

    private static final String POINT_REMIND_DATE = "point_remind";

    private static final String PLAY_POINT_REMIND_DATE = "play_point_remind";

    /**
     * Reads 0 when no time has been stored.
     */
    public static long getPlayPointRemindDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PLAY_POINT_REMIND_DATE, 0);
    }

    public static void setPlayPointRemindDate(Context context, long currentTimeMillis) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PLAY_POINT_REMIND_DATE, currentTimeMillis).apply();
    }

    private static final String VIP_INVALID_HAD_REMIND = "vip_invalid_had_remind_";

    private static final String APP_AD_DATE = "app_ad_date";
    private static final String APP_AD_TIMES = "app_ad_number";

    /**
     * Holds the time of the last counted ad show, which setAppAdNumber writes through
     * setAppAdDate; it reads 0 before any show.
     */
    public static long getAppAdDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(APP_AD_DATE, 0);
    }

    public static void setAppAdDate(Context context, long currentTimeMillis) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(APP_AD_DATE, currentTimeMillis).apply();
    }

    /**
     * Reads the ad-show count, which addAppAdNumber raises by one per call up to a maximum of 3;
     * it reads 0 before the first show.
     */
    public static int getAppAdNumber(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(APP_AD_TIMES, 0);
    }

    private static final String BITSTREAM = "bitstream";
    // 保存清晰度到本地作为默认的清晰度
    private static final String BITSTREAM_DEFINITION = "definition";
    public static int getUserBitstreamDefinition(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(BITSTREAM_DEFINITION,0);
    }

    public static void setUserBitstreamDefinition(Context context,int value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(BITSTREAM_DEFINITION,value).apply();

    }

    private static final String BITSTREAM_LANGUAGEID = "LanguageId";
    public static String getUserBitstreamLanguageId(Context context){
        // Falls back to "-1" when no language id has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(BITSTREAM_LANGUAGEID,"-1");
    }

    public static void setUserBitstreamLanguageId(Context context,String languageId){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(BITSTREAM_LANGUAGEID,languageId).apply();

    }
    private static final String DOLBY_STATE = "dolby_state";
    public static int getUserDolbySetting(Context context){

        return PreferenceManager.getDefaultSharedPreferences(context).getInt(DOLBY_STATE,0);
    }
    public static void setUserDolbySetting(Context context,int value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(DOLBY_STATE,value).apply();
    }

    private static final String MENU_OPRATIONED = "menu_oprationed";
    /**
     * The flag is stored as an int, and only the value 1 written by the setter reads as true;
     * nothing in this class resets it.
     */
    public static boolean getUserMenuOprationState(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(MENU_OPRATIONED,0) == 1;
    }
    public static void setUserMenuOprationState(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(MENU_OPRATIONED,1).apply();
    }

    private static final String FK_OPRATIONED = "4k_oprationed";
    /**
     * Uses the same int-as-flag scheme as the menu state, under its own key.
     */
    public static boolean get4kOprationState(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(FK_OPRATIONED,0) == 1;
    }
    public static void set4kOprationState(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(FK_OPRATIONED,1).apply();
    }


    private static final String NEW_OUT_DAY = "new_out_day";

    // Allows the first three shows freely, afterwards at most once per day
    public static boolean addAppAdNumber(Context context) {
        // While fewer than 3 shows are recorded, each call allows the show and counts it: counts
        // 0, 1 and 2 become 1, 2 and 3, and each of these calls returns true.
        int number = getAppAdNumber(context);

        if (number < 3) {
            setAppAdNumber(context, number + 1);
            KLog.i("show lass than 3times");
            return true;
        } else {
            // Once the count is 3, the decision compares the text DateUtils.getTimeText gives for
            // now with the text it gives for the last stored time; differing text allows the show.
            long currentTimeMillis = System.currentTimeMillis();
            long appAdDate = getAppAdDate(context);
            String date = DateUtils.getTimeText(currentTimeMillis);
            String lastDate = DateUtils.getTimeText(appAdDate);
            if (!TextUtils.equals(date, lastDate)) {
                KLog.i("show more than one day");
                // Rewrites the same count of 3 only so that setAppAdNumber records the current
                // time, which makes later calls with the same text return false.
                setAppAdNumber(context, number);
                return true;
            } else {
                KLog.i("show the same day,ignore it date=" + date + " lastDate=" + lastDate);
                return false;
            }
        }
    }

    /**
     * Every count write also stamps the current time as the ad date, so the first three shows move
     * the date forward too.
     */
    private static void setAppAdNumber(Context context, int number) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(APP_AD_TIMES, number).apply();
        setAppAdDate(context, System.currentTimeMillis());
    }

    private static final String DEVICES_ACTIVITY_TIME = "devices_activity_time";

    /**
     * Reads 0 if no time has been stored.
     */
    public static long getDevicesActivitTime(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(DEVICES_ACTIVITY_TIME,0);
    }

    public static  void setDevicesActivitTime(Context context,long time){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(DEVICES_ACTIVITY_TIME,time).apply();
    }

    private static final String DEVICE_ID = "device_id";

    /**
     * Uses commit, which writes synchronously on the calling thread; its success result is
     * ignored.
     */
    public static void setDeviceId(Context context, String deviceId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(DEVICE_ID, deviceId).commit();
    }

    public static String getDeviceId(Context context) {
        // Returns an empty string when no id has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(DEVICE_ID, "");
    }

    private final static String SN = "sn";

    /**
     * Written with commit, like the device id.
     */
    public static void setSN(Context context, String sn) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SN, sn).commit();
    }

    public static String getSN(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SN, "");
    }

    private static final String ExpireTime115 = "ExpireTime115";

}
