package com.sydelix.nativeplayer;

/**
 * Priorities passed here use the android.util.Log levels, the same values as Alog's.
 */
public interface ILoggerCallback {
    /**
     * @param priority
     * {@link android.util.Log#VERBOSE}
     * {@link android.util.Log#DEBUG}
     *{@link android.util.Log#INFO}
     *{@link android.util.Log#WARN}
     *{@link android.util.Log#ERROR}
     *{@link android.util.Log#ASSERT}
     */
    void onCallback(int priority, String tag, String msg);
}
