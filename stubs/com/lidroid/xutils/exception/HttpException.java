// Stand-in for xUtils 2's HttpException: the failure handed to RequestCallBack.onFailure (bad status or I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
