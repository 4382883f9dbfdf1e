package com.mobile.auth.gatewayauth.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone-number sign-in SDK's requester manager (not served): one requester per
 * operator; a() says whether "cm_zyhl" requests go to the "cm_ntyd" requester.
 */
public class e {
    private final Map<String, a> requesters = new HashMap<>();
    private final boolean useNtyd;

    public e(boolean useNtyd) {
        this.useNtyd = useNtyd;
    }

    public synchronized a a(String operator) {
        return requesters.computeIfAbsent(operator, a::new);
    }

    public boolean a() {
        return useNtyd;
    }
}
