/*
 * Unchecked, so it can pass through Rx streams and converters without being declared.
 */
package com.aldaria.library.net.factory;

/**
 * 服务器返回的错误(errNum不为0)
 */
public class ResultException extends RuntimeException {
    private int errNum;

    public ResultException(String message, int errNum) {
        super(message);
        this.errNum = errNum;
    }
}
