package com.mobile.auth.gatewayauth;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Stand-in for the phone-number sign-in SDK (not served): logs what the SDK's code catches. */
public final class ExceptionProcessor {
    private static final Logger LOG = Logger.getLogger("gatewayauth");

    private ExceptionProcessor() {
    }

    public static void processException(Throwable e) {
        LOG.log(Level.WARNING, "caught", e);
    }
}
