package com.mobile.auth.gatewayauth.utils;

import java.util.logging.Logger;

/** Stand-in for the phone-number sign-in SDK's timing monitor (not served): logs each event. */
public class e {
    private static final e INSTANCE = new e();
    private static final Logger LOG = Logger.getLogger("gatewayauth");

    public static e a() {
        return INSTANCE;
    }

    public void a(String tag, String event, long timeMillis) {
        LOG.fine(tag + " " + event + " at " + timeMillis);
    }
}
