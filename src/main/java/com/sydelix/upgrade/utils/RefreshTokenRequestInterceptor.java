/*
 * Passes each request through the OkHttp interceptor chain unchanged and returns the downstream
 * response as is.
 */
package com.sydelix.upgrade.utils;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Interceptor;
import okhttp3.Response;

public class RefreshTokenRequestInterceptor implements Interceptor {

    private static final String TAG = "RefreshTokenRequestInterceptor";
    private final AtomicBoolean isRefreshing = new AtomicBoolean(false);

    private final Context mContext;

    private String newAccessToken;

    public RefreshTokenRequestInterceptor(Context context) {
        this.mContext = context;
    }


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Hands the original request to the next interceptor or to the network and returns its
        // response, so any IOException from the call reaches the caller.
        return chain.proceed(chain.request());
    }
}
