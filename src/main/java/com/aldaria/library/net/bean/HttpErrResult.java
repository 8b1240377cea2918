/*
 * Gson fills both fields by name; either stays null when its key is absent.
 */
package com.aldaria.library.net.bean;

/**
 * 错误返回：errNum为-1时看retMsg，其他看errMsg
 */
public class HttpErrResult {
    private String retMsg;
    private String errMsg;

    public String getRetMsg() {
        return retMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
