package com.evvinor.bigdatasdk.util;

import android.util.Log;

/** The SDK's log lines, under one tag. */
public class LogUtil {
	private static final String TAG = "BigDataSdk";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}
}
