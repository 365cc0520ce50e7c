// Stand-in for xUtils 2's DbException: checked exception thrown by DbUtils when SQLite or entity mapping fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
