/*
 * Runs one request as a TimeoutCallable and blocks the calling thread until the request reports
 * back or a wait limit passes. call leads to b(), which records a timing entry under tag, picks a
 * requester from manager for operator, passes a latch-releasing callback to the subclass through
 * the abstract a(callback, requester), and then waits on the latch. Both callbacks write into one
 * result object shared with the waiting thread, and countDown is their last step. onTimeout
 * returns a separate result carrying code 600015. Each method with a body catches every Throwable,
 * passes it to ExceptionProcessor and returns null.
 */
package com.mobile.auth.p;

import com.mobile.auth.gatewayauth.ExceptionProcessor;
import com.mobile.auth.gatewayauth.manager.RequestCallback;
import com.mobile.auth.gatewayauth.manager.e;
import com.mobile.auth.gatewayauth.model.LoginPhoneInfo;
import com.nirvana.tools.core.ExecutorManager;
import com.nirvana.tools.requestqueue.TimeoutCallable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * desc : 定义网络请求类。
 */
public abstract class b implements TimeoutCallable {

    private e manager;
    private String operator;
    /**
     * Wait limit in milliseconds for b(); values at or below 5000 are raised to 5000.
     */
    private long timeout;
    private String tag;

    public b(e manager, String operator, long requestTimeout, String tag) {
        this.manager = manager;
        this.operator = operator;
        this.timeout = requestTimeout;
        this.tag = tag;
    }

    /**
     * Builds the result returned through onTimeout: it is constructed with true, unlike the false
     * used in b(), and given error code "600015" with the message 请求超时 (request timed out).
     */
    public com.mobile.auth.v.b a() {
        try {
            com.mobile.auth.v.b result = new com.mobile.auth.v.b(true);
            result.a(com.mobile.auth.gatewayauth.manager.base.b.a("600015", "请求超时"));
            return result;
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable ex) {
                ExceptionProcessor.processException(ex);
            }
        }
        return null;
    }

    /**
     * Any Throwable from b() is handed to ExceptionProcessor, with a second call if that handler
     * throws, and the caller then receives null.
     */
    @Override
    public Object call() throws Exception {
        try {
            return b();
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable ex) {
                ExceptionProcessor.processException(ex);
            }
        }
        return null;
    }

    @Override
    public Object onTimeout() {
        try {
            return a();
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable ex) {
                ExceptionProcessor.processException(ex);
            }
        }
        return null;
    }

    /**
     * Subclasses start the request on managerRequester and must end in callback's onSuccess with a
     * response or onError with an error object; until one of them runs, b() keeps waiting for its
     * full limit.
     */
    public abstract void a(RequestCallback callback,
                           com.mobile.auth.gatewayauth.manager.a managerRequester);

    public com.mobile.auth.v.b b() {
        try {
            com.mobile.auth.gatewayauth.utils.e.a().a(tag, "doRequest", System.currentTimeMillis());
            com.mobile.auth.gatewayauth.manager.a requester = manager.a(operator);
            // With operator "cm_zyhl" and manager.a() returning true, the requester for "cm_ntyd"
            // replaces the one for the original operator.
            if ("cm_zyhl".equals(operator) && manager.a()) {
                requester = manager.a("cm_ntyd");
            }
            // A count of one means the first callback to finish releases the wait; a later
            // countDown finds the count already at zero.
            final CountDownLatch latch = new CountDownLatch(1);
            final com.mobile.auth.v.b result = new com.mobile.auth.v.b(false);
            a(new RequestCallback() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        handleResponse((com.mobile.auth.gatewayauth.manager.a.a_2) response);
                    } catch (Throwable e) {
                        try {
                            ExceptionProcessor.processException(e);
                        } catch (Throwable ex) {
                            ExceptionProcessor.processException(ex);
                        }
                    }
                }

                public void handleResponse(com.mobile.auth.gatewayauth.manager.a.a_2 response) {
                    try {
                        // The result is marked true and keeps the raw response; vendor, channel
                        // code, dispatch flag, protocol name, protocol URL and phone number are
                        // copied into a LoginPhoneInfo for the object built below.
                        result.a(true);
                        result.a(response);
                        LoginPhoneInfo loginPhoneInfo = LoginPhoneInfo.newLoginPhoneInfo().build();
                        loginPhoneInfo.setVendor(response.i());
                        loginPhoneInfo.setChannelCode(response.h());
                        loginPhoneInfo.setDispatchFlag(response.g());
                        loginPhoneInfo.setProtocolName(response.e());
                        loginPhoneInfo.setProtocolUrl(response.f());
                        loginPhoneInfo.setPhoneNumber(response.b());
                        result.a(com.mobile.auth.gatewayauth.manager.base.b.a().c(response.c())
                                .a(loginPhoneInfo).a(response.d()).a());
                        // Counting down last means the waiter wakes only after the result is
                        // filled; if any step above throws, the latch is not released here and b()
                        // waits out its full limit.
                        latch.countDown();
                    } catch (Throwable e) {
                        try {
                            ExceptionProcessor.processException(e);
                        } catch (Throwable ex) {
                            ExceptionProcessor.processException(ex);
                        }
                    }
                }

                @Override
                public void onError(Object error) {
                    try {
                        handleError((com.mobile.auth.gatewayauth.manager.base.b) error);
                    } catch (Throwable e) {
                        try {
                            ExceptionProcessor.processException(e);
                        } catch (Throwable ex) {
                            ExceptionProcessor.processException(ex);
                        }
                    }
                }

                public void handleError(com.mobile.auth.gatewayauth.manager.base.b error) {
                    try {
                        // The error object is stored as received, with no LoginPhoneInfo attached.
                        result.a(error);
                        latch.countDown();
                    } catch (Throwable e) {
                        try {
                            ExceptionProcessor.processException(e);
                        } catch (Throwable ex) {
                            ExceptionProcessor.processException(ex);
                        }
                    }
                }
            }, requester);

            try {
                // The limit never drops below 5000 ms: a timeout of 3000 waits 5000, and one of
                // 8000 waits 8000. The return value of await is not checked, so after a silent
                // expiry the result goes back in its initial, unfilled state.
                latch.await(timeout <= 5000 ? 5000 : timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interruption records code "-10008" with text taken from the exception, and
                // the result is then returned as usual.
                result.a(com.mobile.auth.gatewayauth.manager.base.b.a("-10008", ExecutorManager.getErrorInfoFromException(e)));
            }
            return result;
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable ex) {
                ExceptionProcessor.processException(ex);
            }
        }
        return null;
    }
}
