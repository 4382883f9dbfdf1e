package com.mobile.auth.gatewayauth.manager;

/**
 * Stand-in for the phone-number sign-in SDK (not served): a requester answers once, with a
 * response (a.a_2) or an error (base.b).
 */
public interface RequestCallback {
    void onSuccess(Object response);

    void onError(Object error);
}
