package com.mobile.auth.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mobile.auth.gatewayauth.manager.RequestCallback;
import com.mobile.auth.gatewayauth.manager.a;
import com.mobile.auth.gatewayauth.manager.e;
import com.nirvana.tools.requestqueue.TimeoutCallable;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Example: the sign-in request tasks b and c against the stand-in SDK in stubs/, whose operator
 * gateways can't verify this device. Each task runs as the SDK's request queue runs one: call()
 * on a worker, and onTimeout() when the queue's wait passes first.
 * Run with: mvn -q test -Dtest=SignInTasksExample
 */
public class SignInTasksExample {
    /** A b that sends its request through the requester as c does. */
    static class Task extends b {
        Task(e manager, String operator, long timeout) {
            super(manager, operator, timeout, "example");
        }

        @Override
        public void a(RequestCallback callback, a requester) {
            requester.c(callback, new a.b("example"));
        }
    }

    static List<TimeoutCallable> tasks(e manager, String operator, long timeout) {
        return List.of(new Task(manager, operator, timeout),
                new c(manager, operator, new a.b("example"), timeout));
    }

    /** A manager whose requesters never answer. */
    static e silent() {
        return new e(false) {
            @Override
            public a a(String operator) {
                return new a(operator) {
                    @Override
                    public void c(RequestCallback callback, a.b param) {
                    }
                };
            }
        };
    }

    /** The queue: the task's result, or its onTimeout() once waitMs has passed. */
    static com.mobile.auth.v.b run(TimeoutCallable task, long waitMs) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Future<Object> pending = worker.submit(task);
        try {
            return (com.mobile.auth.v.b) pending.get(waitMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException late) {
            pending.cancel(true);
            return (com.mobile.auth.v.b) task.onTimeout();
        } finally {
            worker.shutdownNow();
        }
    }

    static com.mobile.auth.v.b show(TimeoutCallable task, String what, com.mobile.auth.v.b result) {
        System.out.println((task instanceof c ? "c " : "b ") + what + " -> flag " + result.getFlag() + ", " + result.getStatus().getCode()
                + " " + result.getStatus().getMsg().split("\n")[0]);
        return result;
    }

    @Test
    public void gatewayRefusalIsTheTasksError() throws Exception {
        for (TimeoutCallable task : tasks(new e(false), "cm_ntyd", 200)) {
            com.mobile.auth.v.b result = show(task, "refused", run(task, 2000));
            assertFalse(result.getFlag());
            assertEquals(a.CODE_REFUSED, result.getStatus().getCode());
            assertTrue(result.getStatus().getMsg().startsWith("cm_ntyd "));
        }
    }

    @Test
    public void unansweredRequestGivesTheTimeoutResult() throws Exception {
        for (TimeoutCallable task : tasks(silent(), "cm_ntyd", 200)) {
            com.mobile.auth.v.b result = show(task, "unanswered", run(task, 200));
            assertTrue(result.getFlag());
            assertEquals("600015", result.getStatus().getCode());
        }
    }

    @Test
    public void cmZyhlGoesToTheNtydRequesterWhenTheManagerSaysSo() throws Exception {
        for (boolean swap : new boolean[] {true, false}) {
            for (TimeoutCallable task : tasks(new e(swap), "cm_zyhl", 200)) {
                com.mobile.auth.v.b result = show(task, "cm_zyhl, swap " + swap,
                        run(task, 2000));
                assertTrue(result.getStatus().getMsg().startsWith(swap ? "cm_ntyd " : "cm_zyhl "));
            }
        }
    }

    @Test
    public void interruptedWaitIsError10008() throws Exception {
        for (TimeoutCallable task : tasks(silent(), "cm_ntyd", 200)) {
            FutureTask<Object> pending = new FutureTask<>(task);
            Thread worker = new Thread(pending);
            worker.start();
            worker.interrupt();
            com.mobile.auth.v.b result = (com.mobile.auth.v.b) pending.get(2, TimeUnit.SECONDS);
            assertEquals("-10008", result.getStatus().getCode());
        }
    }

    @Test
    public void ownWaitIsAtLeastFiveSeconds() throws Exception {
        ExecutorService workers = Executors.newFixedThreadPool(2);
        long start = System.nanoTime();
        List<Future<Object>> pending = workers.invokeAll(tasks(silent(), "cm_ntyd", 200));
        for (Future<Object> one : pending) {
            com.mobile.auth.v.b result = (com.mobile.auth.v.b) one.get();
            assertFalse(result.getFlag());
            assertNull(result.getStatus());
        }
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(5000));
        workers.shutdown();
    }
}
