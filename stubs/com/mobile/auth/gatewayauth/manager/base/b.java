package com.mobile.auth.gatewayauth.manager.base;

import com.mobile.auth.gatewayauth.model.LoginPhoneInfo;

/**
 * Stand-in for the phone-number sign-in SDK (not served): a request's outcome, a code and a
 * message, with the LoginPhoneInfo when there is one.
 */
public class b {
    private String code;
    private String msg;
    private LoginPhoneInfo info;

    public static b a(String code, String msg) {
        return new Builder().c(code).a(msg).a();
    }

    public static Builder a() {
        return new Builder();
    }

    public LoginPhoneInfo h() {
        return info;
    }

    public void a(LoginPhoneInfo info) {
        this.info = info;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static class Builder {
        private final b out = new b();

        public Builder c(String code) {
            out.code = code;
            return this;
        }

        public Builder a(LoginPhoneInfo info) {
            out.info = info;
            return this;
        }

        public Builder a(String msg) {
            out.msg = msg;
            return this;
        }

        public b a() {
            return out;
        }
    }
}
