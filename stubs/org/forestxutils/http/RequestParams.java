package org.forestxutils.http;

/** Stand-in for org.forestxutils' request parameters (not served): org.xutils' own, under this name. */
public class RequestParams extends org.xutils.http.RequestParams {
    public RequestParams(String uri) {
        super(uri);
    }
}
