/*
 * Date text helpers: format millisecond timestamps as date strings, count the whole days left
 * until an expiry given in seconds, and build a per-day key from today's date plus an info string,
 * so a prompt can be matched against a stored value once a day.
 */
package com.sydelix.upgrade.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.goldze.mvvmhabit.utils.KLog;

public class DateUtils {
    /**
     * 获取当前日期,格式：yyyy-MM-dd
     *
     * @return 日期
     */
    public static String getTodayTimeText(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar ca = Calendar.getInstance(Locale.CHINA);
        Date d = ca.getTime();
        return sdf.format(d);//当前日期
    }

    /**
     * 将日期(指定格式)转换成文字(yyyy-MM-dd)
     *
     * @param timeStamp 13位时间戳
     * @return 日期文字
     */
    public static String getTimeText(long timeStamp){
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeStamp));
    }

    /**
     * 将日期(指定格式)转换成文字(格式：yyyy-MM-dd ...)
     *
     * @param timeStamp 13位时间戳
     * @return 日期文字
     */
    public static String getTimeText(long timeStamp,String formatText){
        try {
            // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException, which is
            // caught so the method falls through to "".
            return new SimpleDateFormat(formatText, Locale.CHINA).format(new Date(timeStamp));
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取剩余天数
     */
    public static int getOutDay(long expire_time){
        //当前时间 毫秒
        long nowTime = System.currentTimeMillis();
        // expire_time is in seconds since the epoch, because the current millisecond time is
        // divided by 1000 before subtracting.
        long delta = expire_time -(nowTime/1000);
        int days = 0;

        try {
            if (delta>0){
                days = (int) (delta/(24*60*60));
                // Partial days round up: a delta of 90000 s is 1 day plus 3600 s, giving 2. A
                // delta of zero or less leaves 0.
                if (delta%(24*60*60) > 0){
                    days += 1;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        KLog.i("DateUtils", "getOutDay return:" + days);
        return days;
    }

    public static boolean isTodaySignToast(String info, Context context){
        // True when the value from PrefsUtils.getSignToastInfo equals today's key built from info;
        // the key built here is never null.
        return TextUtils.equals(getTodaySignInfo(info), PrefsUtils.getSignToastInfo(context));
    }

    public static String getTodaySignInfo(String info){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar ca = Calendar.getInstance(Locale.CHINA);
        Date d = ca.getTime();
        String time =  sdf.format(d);
        // Key is the yyyy-MM-dd date, an underscore, then info, so the same info yields a new key
        // each day.
        return time + "_" + info;
    }
}
