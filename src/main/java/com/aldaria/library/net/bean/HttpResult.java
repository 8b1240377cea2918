/*
 * Gson fills errNum by name; a body without it reads as 0.
 */
package com.aldaria.library.net.bean;

/**
 * 公共返回：errNum为0表示成功
 */
public class HttpResult {
    private int errNum;

    public int getErrNum() {
        return errNum;
    }
}
