/*
 * Wraps a native file-read speed test in a start, getSpeed and end session. start asks native code
 * for a handle for the given path, getSpeed polls that handle, and end releases it. mIsTesting and
 * mTestHandle together hold the session state, and a handle of zero or below is treated as no
 * session by every method.
 */
package com.sydelix.nativeplayer.filesystem;

import android.util.Log;

public class FileSpeedBenchmark {
    public final static int RESULT_SUCCESS = 0;
    public final static int RESULT_ERROR = -1;
    private static String Tag = "MTGMEDIA-FileSpeedBenchmark";

    /**
     * Set only after nativeStart returns a positive handle, and false again after every path
     * through end() that reaches a session.
     */
    private boolean mIsTesting = false;
    private long mTestHandle = 0;

    public boolean start(String filepath) {
        // Starting over a live session first closes the old native handle, so one object never
        // holds two handles at once.
        if (mIsTesting) {
            Log.w(Tag, "start: Already testing, call end() first.");
            end();
        }

        if (filepath == null || filepath.isEmpty()) {
            Log.e(Tag, "start: Invalid filepath.");
            return false;
        }

        mTestHandle = nativeStart(filepath);
        // Native code reports failure as a handle of zero or below, and mIsTesting stays false, so
        // getSpeed and end treat the object as idle.
        if (mTestHandle <= 0) {
            Log.e(Tag, "start: Failed to start benchmark, handle=" + mTestHandle);
            return false;
        }

        mIsTesting = true;
        Log.i(Tag, "start: Benchmark started for " + filepath);
        return true;
    }

    public long getSpeed() {
        if (!mIsTesting || mTestHandle <= 0) {
            Log.w(Tag, "getSpeed: Not testing, call start() first.");
            return -1;
        }

        long speed = nativeGetSpeed(mTestHandle);
        if (speed < 0) {
            Log.e(Tag, "getSpeed: Failed to get speed.");
            return -1;
        }

        return speed;
    }

    /**
     * Divides getSpeed's value by 1024 × 1024, so 5242880 gives 5.0; the -1 error from getSpeed
     * comes back as -1.0.
     */
    public double getSpeedMBps() {
        long speed = getSpeed();
        if (speed < 0) {
            return -1.0;
        }
        return (double) speed / (1024.0 * 1024.0);
    }

    public boolean end() {
        if (!mIsTesting) {
            Log.w(Tag, "end: Not testing.");
            // Returns true when there is nothing to end, so repeated calls are harmless.
            return true;
        }

        if (mTestHandle <= 0) {
            Log.w(Tag, "end: Invalid handle.");
            mIsTesting = false;
            return false;
        }

        int result = nativeEnd(mTestHandle);
        // Handle and flag are cleared before the result is checked, so even a failed nativeEnd
        // leaves the object ready for a new start.
        mTestHandle = 0;
        mIsTesting = false;

        if (result < 0) {
            Log.e(Tag, "end: Failed to end benchmark.");
            return false;
        }

        Log.i(Tag, "end: Benchmark ended.");
        return true;
    }

    public boolean isTesting() {
        return mIsTesting;
    }

    @Override
    protected void finalize() throws Throwable {
        // Ends a session still open when the object is collected, so its native handle is still
        // released.
        if (mIsTesting) {
            end();
        }
        super.finalize();
    }

    protected static native long nativeStart(String filepath);
    protected static native long nativeGetSpeed(long handle);
    protected static native int nativeEnd(long handle);
}
