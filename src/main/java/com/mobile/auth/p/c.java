/*
 * Runs one request through requester.c with a fixed requestParam and blocks until a callback
 * arrives or the wait limit passes, then returns the shared result object. b() records a timing
 * entry keyed by requestParam.b() and chooses the requester for operator. It then registers a
 * callback whose success and error paths fill that result and release a one-count latch, and waits
 * at least 5000 ms. onTimeout instead returns a fresh result carrying code 600015. Each method
 * with a body catches every Throwable, hands it to ExceptionProcessor and returns null.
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
public class c implements TimeoutCallable {

    private e manager;
    /**
     * Passed to requester.c together with the callback; its b() value keys the timing entry
     * written at the start of b().
     */
    private com.mobile.auth.gatewayauth.manager.a.b requestParam;
    private String operator;
    private long timeout;

    public c(e manager, String operator, com.mobile.auth.gatewayauth.manager.a.b requestParam,
             long timeout) {
        this.manager = manager;
        this.requestParam = requestParam;
        this.operator = operator;
        this.timeout = timeout;
    }
    /**
     * Result returned through onTimeout: it is constructed with true, unlike the false in b(), and
     * carries error code "600015" with the message 请求超时 (request timed out).
     */
    public com.mobile.auth.v.c a() {
        try {
            com.mobile.auth.v.c result = new com.mobile.auth.v.c(true);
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
     * Throwables from b() go to ExceptionProcessor, with a second call if that handler throws, and
     * null is returned.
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

    public com.mobile.auth.v.c b() {
        try {
            com.mobile.auth.gatewayauth.utils.e.a().a(requestParam.b(), "doRequest", System.currentTimeMillis());
            com.mobile.auth.gatewayauth.manager.a requester = manager.a(operator);
            // For operator "cm_zyhl", when manager.a() is true, the requester for "cm_ntyd" is
            // used in its place.
            if ("cm_zyhl".equals(operator) && manager.a()) {
                requester = manager.a("cm_ntyd");
            }
            // The count is one, so the first callback to reach countDown releases the wait.
            final CountDownLatch latch = new CountDownLatch(1);
            final com.mobile.auth.v.c result = new com.mobile.auth.v.c(false);
            // requester.c starts the request and must end in onSuccess or onError; if neither
            // runs, b() waits out its full limit.
            requester.c(new RequestCallback() {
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

                public void handleResponse(com.mobile.auth.gatewayauth.manager.a.a_2 response) {
                    try {
                        // Only the true flag and the object built below are stored; the raw
                        // response itself is not kept on the result.
                        result.a(true);
                        LoginPhoneInfo loginPhoneInfo = LoginPhoneInfo.newLoginPhoneInfo().build();
                        loginPhoneInfo.setVendor(response.i());
                        loginPhoneInfo.setChannelCode(response.h());
                        loginPhoneInfo.setDispatchFlag(response.g());
                        loginPhoneInfo.setProtocolName(response.e());
                        loginPhoneInfo.setProtocolUrl(response.f());
                        loginPhoneInfo.setPhoneNumber(response.b());
                        result.a(com.mobile.auth.gatewayauth.manager.base.b.a().c(response.c())
                                .a(loginPhoneInfo).a(response.d()).a());
                        // The latch is released last so the waiter sees a filled result; an
                        // exception above skips this step and leaves b() waiting out the limit.
                        latch.countDown();
                    } catch (Throwable e) {
                        try {
                            ExceptionProcessor.processException(e);
                        } catch (Throwable ex) {
                            ExceptionProcessor.processException(ex);
                        }
                    }
                }

                public void handleError(com.mobile.auth.gatewayauth.manager.base.b response) {
                    try {
                        // The error gets a new LoginPhoneInfo carrying only the vendor read from
                        // response.h() when that is non-null, and the error is then stored as the
                        // result.
                        LoginPhoneInfo info = LoginPhoneInfo.newLoginPhoneInfo().build();
                        if (response.h() != null) {
                            info.setVendor(response.h().getVendor());
                        }
                        response.a(info);
                        result.a(response);
                        latch.countDown();
                    } catch (Throwable e) {
                        try {
                            ExceptionProcessor.processException(e);
                        } catch (Throwable ex) {
                            ExceptionProcessor.processException(ex);
                        }
                    }
                }
            }, requestParam);

            try {
                // Waits the larger of timeout and 5000 ms: 2000 waits 5000, and 9000 waits 9000.
                // The return value of await is ignored, so an expired wait returns the result
                // unfilled.
                latch.await(timeout > 5000 ? timeout : 5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupt stores code "-10008" with text from the exception, and the result
                // is still returned.
                result.a(com.mobile.auth.gatewayauth.manager.base.b.a(
                        "-10008", ExecutorManager.getErrorInfoFromException(e)));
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
