package com.nirvana.tools.requestqueue;

import java.util.concurrent.Callable;

/**
 * Stand-in for the sign-in SDK's request queue (not served): a task that the queue runs, and
 * asks for onTimeout() when the queue's wait passes first.
 */
public interface TimeoutCallable extends Callable<Object> {
    Object onTimeout();
}
