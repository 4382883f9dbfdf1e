package com.nirvana.tools.core;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Stand-in for the sign-in SDK's tools (not served): an exception's details as text. */
public final class ExecutorManager {
    private ExecutorManager() {
    }

    public static String getErrorInfoFromException(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
