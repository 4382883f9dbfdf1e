/*
 * Collects static text helpers: reading a stream into one string, formatting millisecond
 * durations, hex MD5 digests, blank checks and null-tolerant equality, joining arrays with a
 * separator, and looking up raw resource ids by name. The methods keep no state and do not call
 * one another, except that the short join overload delegates to the ranged one with the full
 * array.
 */
package com.sydelix.upgrade.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class StringUtils {

    public static final String RAW_TYPE = "raw";

    public static String convertStreamToString(InputStream is) {
        // Decodes as UTF-8. readLine strips line terminators, so lines are concatenated without
        // breaks: "a\nb" yields "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // A read error is only logged, so the text read up to that point is returned.
            e.printStackTrace();
        } finally {
            try {
                // Closes the caller's stream whether or not reading failed.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private static final int SECOND = 60;
    private final static int MILLISECOND = 1000;

    /**
     * 时间格式 "Ns" 或 "NmN"
     */
    public static String getTimeString(int duration) {
        // Counts whole seconds only. 75999 ms becomes 75 s and gives "1m15"; 120000 ms gives "2m"
        // because a zero second part is left out; 59999 ms gives "59s".
        duration /= MILLISECOND;
        if (duration < SECOND) {
            return String.valueOf(duration) + "s";
        } else {
            int minute = duration / SECOND;
            int second = duration % SECOND;
            String timeStr = String.valueOf(minute) + "m";
            if (second > 0) {
                timeStr += String.valueOf(second);
            }
            return timeStr;
        }
    }

    /**
     * 时间 00:00:00
     */
    public static String getPlaybackTimeString(int duration) {
        // For 3725000 ms: 3725 s, then minute 62 and second 5, then hour 1 and minute 2, giving
        // "01:02:05". Hours are not capped, so 100 hours prints as "100".
        int totalSeconds = duration / MILLISECOND;
        int minute = totalSeconds / SECOND;
        int second = 0;
        if (minute > 0) {
            second = totalSeconds % SECOND;
        } else {
            second = totalSeconds;
        }
        int hour = minute / SECOND;
        if (hour > 0) {
            minute = minute % SECOND;
        }
        return String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
    }

    public static String getStringMd5(String text) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            // Returns an empty string when the MD5 algorithm is unavailable.
            return "";
        }
        // Each char is narrowed to its low 8 bits, so the digest matches one over the string's
        // UTF-8 bytes only for ASCII text. A null text throws NullPointerException here.
        char[] charArray = text.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++)
            byteArray[i] = (byte) charArray[i];
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            // Pads bytes below 16 with a leading zero so each byte gives two hex digits (0x0a
            // gives "0a"); the result is always 32 lowercase chars.
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString();

    }

    public static boolean isEmpty(String str) {
        if (null == str) {
            return true;
        }
        // Unlike TextUtils.isEmpty, this treats whitespace-only text such as "  " as empty.
        return str.trim().length() <= 0;
    }

    /**
     * 通过raw资源名称找到对应的资源
     *
     * @param context 上下文对象
     * @param rawName 资源名称
     */
    public static int getRawIdByRawName(Context context, String rawName) {
        // Android's getIdentifier returns 0 when no raw resource has that name.
        return context.getResources().getIdentifier(rawName, RAW_TYPE, context.getPackageName());
    }

    public static String join(Object[] array, String separator) {
        if (array == null) {
            return null;
        }
        // Joins the whole array; a null array yields null rather than an empty string.
        return join(array, separator, 0, array.length);
    }

    public static String join(Object[] array, String separator, int startIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        // A null separator is treated as no separator, so ["a","b"] joins to "ab".
        if (separator == null) {
            separator = "";
        }

        // endIndex - startIndex > 0:   Len = NofStrings *(len(firstString) + len(separator))
        //           (Assuming that all Strings are roughly equally long)
        int bufSize = (endIndex - startIndex);
        // The range is half-open, [startIndex, endIndex). An empty or reversed range returns an
        // empty string before any element is read.
        if (bufSize <= 0) {
            return "";
        }

        // The capacity is only an estimate: element count times the sum of the first element's
        // length (16 if that element is null) and the separator length. For example, 3 elements
        // starting with "ab" and separator "," give 9.
        bufSize *= ((array[startIndex] == null ? 16 : array[startIndex].toString().length()) + separator.length());
        StringBuilder buf = new StringBuilder(bufSize);

        for (int i = startIndex; i < endIndex; i++) {
            if (i > startIndex) {
                buf.append(separator);
            }
            // Null elements add no text but keep their separators, so ["ab", null, "c"] with ","
            // gives "ab,,c".
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }
        return buf.toString();
    }

    public static boolean equals(String str1, String str2) {
        // Null and empty strings count as equal to each other, so equals(null, "") is true while
        // equals("a", null) is false.
        if (TextUtils.isEmpty(str1)) {
            if (TextUtils.isEmpty(str2)) {
                return true;
            }
        } else {
            if (str1.equals(str2)) {
                return true;
            }
        }
        return false;
    }
}
