package com.mobile.auth.gatewayauth.manager;

/**
 * Stand-in for the phone-number sign-in SDK's operator requester (the SDK is not served and a
 * sign-in service is not rebuilt): it answers as an operator gateway that can't verify this
 * device, refusing every request.
 */
public class a {
    public static final String CODE_REFUSED = "-1";

    private final String operator;

    public a(String operator) {
        this.operator = operator;
    }

    /** Starts a request for param; the gateway's refusal comes back on callback.onError. */
    public void c(RequestCallback callback, b param) {
        callback.onError(com.mobile.auth.gatewayauth.manager.base.b.a(CODE_REFUSED,
                operator + " gateway: this device can't be verified"));
    }

    /** A gateway's answer; the stand-in's gateway never gives one. */
    public static class a_2 {
        private String phoneNumber;
        private String code;
        private String msg;
        private String protocolName;
        private String protocolUrl;
        private String dispatchFlag;
        private String channelCode;
        private String vendor;

        public String b() {
            return phoneNumber;
        }

        public String c() {
            return code;
        }

        public String d() {
            return msg;
        }

        public String e() {
            return protocolName;
        }

        public String f() {
            return protocolUrl;
        }

        public String g() {
            return dispatchFlag;
        }

        public String h() {
            return channelCode;
        }

        public String i() {
            return vendor;
        }
    }

    /** A request's parameters; b() is its tag for the timing monitor. */
    public static class b {
        private final String tag;

        public b(String tag) {
            this.tag = tag;
        }

        public String b() {
            return tag;
        }
    }
}
