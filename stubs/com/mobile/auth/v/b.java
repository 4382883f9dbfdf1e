package com.mobile.auth.v;

import com.mobile.auth.gatewayauth.manager.a;

/**
 * Stand-in for the phone-number sign-in SDK (not served): a request task's result, a flag that
 * the tasks set on an answer and on the timeout result, the gateway's response and the outcome.
 */
public class b {
    private boolean flag;
    private a.a_2 response;
    private com.mobile.auth.gatewayauth.manager.base.b status;

    public b(boolean flag) {
        this.flag = flag;
    }

    public void a(boolean flag) {
        this.flag = flag;
    }

    public void a(a.a_2 response) {
        this.response = response;
    }

    public void a(com.mobile.auth.gatewayauth.manager.base.b status) {
        this.status = status;
    }

    public boolean getFlag() {
        return flag;
    }

    public com.mobile.auth.gatewayauth.manager.base.b getStatus() {
        return status;
    }
}
