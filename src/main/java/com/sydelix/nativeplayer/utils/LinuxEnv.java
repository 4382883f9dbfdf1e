package com.sydelix.nativeplayer.utils;

/**
 * The native process's environment, read by the native libraries (e.g. "headers" for their HTTP
 * requests).
 */
public class LinuxEnv {
    /**
     * Sets the variable, replacing its value; 0 on success.
     */
    public static native int nativeSetenv(String name, String value);
}
