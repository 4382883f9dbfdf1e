package org.forestxutils.ex;

/** Stand-in for org.forestxutils' database error (not served): carries org.xutils' as its cause. */
public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
