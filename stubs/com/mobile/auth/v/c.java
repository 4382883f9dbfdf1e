package com.mobile.auth.v;

/** Stand-in for the phone-number sign-in SDK (not served): task c's result, as b's. */
public class c extends b {
    public c(boolean flag) {
        super(flag);
    }
}
