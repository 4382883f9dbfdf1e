/*
 * Hex digest helpers. getFileMD5 streams a file through MD5, and getStringMD5 and getStringSha256
 * hash a string. All three turn the raw digest into lowercase hex through byteArrayToHexString,
 * two characters per byte, so MD5 yields 32 characters and SHA-256 yields 64. Failures are logged
 * or printed and reported as an empty string rather than thrown.
 */
package com.sydelix.upgrade.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    private static final String DIGEST_ALGORITHM_MD5 = "MD5";

    /**
     * Lowercase digits indexed by a 4-bit value; CommonUtils.checkMd5sum compares
     * case-insensitively against this output.
     */
    private static final String[] hexDigits = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "a", "b", "c", "d", "e", "f"
    };

    public static String getFileMD5(File file) {
        // A null or missing file returns "" before any stream is opened.
        if (null == file || !file.exists()) {
            return "";
        }

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            MessageDigest messageDigest = MessageDigest.getInstance(DIGEST_ALGORITHM_MD5);
            byte[] buffer = new byte[1024];
            int length;
            // Reads in 1024-byte chunks so large files are hashed without loading them whole; only
            // the bytes actually read are fed to the digest.
            while ((length = inputStream.read(buffer, 0, 1024)) != -1) {
                messageDigest.update(buffer, 0, length);
            }
            return byteArrayToHexString(messageDigest.digest());
        }catch (FileNotFoundException fe) {
            Log.w("ContentValues", "get file md5 failed. error: " + fe.getMessage());
        }catch (NoSuchAlgorithmException ne) {
            Log.w("ContentValues", "get file md5 failed. error: " + ne.getMessage());
        }catch (IOException ie) {
            Log.w("ContentValues", "get file md5 failed. error: " + ie.getMessage());
        }finally {
            // silentClose ignores a null stream, which is the case when the FileInputStream
            // constructor threw.
            CommonUtils.silentClose(inputStream);
        }
        return "";
    }

    public static String getStringMD5(String strValue) {
        if (CommonUtils.isStringInvalid(strValue)) {
            return "";
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(DIGEST_ALGORITHM_MD5);
            // getBytes() uses the platform default charset, unlike getStringSha256, which fixes
            // UTF-8, so non-ASCII input may be encoded differently between the two.
            return byteArrayToHexString(messageDigest.digest(strValue.getBytes()));
        }catch (NoSuchAlgorithmException ne) {
            Log.w("ContentValues", "get file md5 failed. error: " + ne.getMessage());
        }
        return "";
    }

    private static String byteArrayToHexString(byte[] bytes) {
        final StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            stringBuffer.append(byteToHexString(bytes[i]));
        }
        return stringBuffer.toString();
    }

    private static String byteToHexString(byte b) {
        // Bytes are signed, so adding 256 maps -128..-1 to 128..255. For example, -1 becomes 255,
        // which splits into 15 and 15 and gives "ff"; 10 splits into 0 and 10 and gives "0a".
        int nIndex = b;
        if (nIndex < 0) {
            nIndex += 256;
        }
        final int d1 = nIndex / 16;
        final int d2 = nIndex % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    public static String getStringSha256(String str) {

        MessageDigest messageDigest;
        String encodeStr = "";
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            // A null str throws NullPointerException here, since only NoSuchAlgorithmException is
            // caught.
            messageDigest.update(str.getBytes(Charset.forName("UTF-8")));
            encodeStr = byteArrayToHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encodeStr;
    }
}
