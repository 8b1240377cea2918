/*
 * Holds a decoded server reply with two levels of status: a top-level code for the request itself,
 * and a nested result whose resultCode carries the business outcome, message and a JSON string of
 * data. The getters read through the nested result and fall back to -1 or null when it is absent,
 * so the checks built on them need no null test of their own.
 */
package com.aldaria.library.base.util;

import com.google.gson.annotations.SerializedName;

/**
 * @功能描述:公共返回的结果实体
 */
public class ResponseResult {
    public static final int CODE_SUCCESS = 0;//请求结果返回成功
    public static final int CODE_FAILED_0 = 10000;
    public static final int CODE_FAILED_1 = 10001;
    public static final int CODE_FAILED_2 = 10002;
    public static final int CODE_FAILED_3 = 10003;
    public static final int CODE_FAILED_4 = 10004;
    public static final int CODE_FAILED_5 = 10005;
    public static final int CODE_FAILED_6 = 10006;
    public static final int CODE_FAILED_7 = 10007;
    public static final int CODE_FAILED_8 = 10008;
    public static final int CODE_FAILED_9 = 10009;
    public static final int CODE_EXPRESS_LOGIN_OUT = 90009;//用户在其他地方登录，需要弹框提示
    public static final int CODE_FAILED_TOKEN = 30005;//登录过期

    /**
     * Maps the reply's result member; Gson leaves the outer field null when that member is
     * missing.
     */
    public static class Result {
        @SerializedName("resultCode")
        public int resultCode;//结果码

        @SerializedName("resultMsg")
        public String resultMsg;//结果消息

        @SerializedName("resultData")
        public String resultData;//返回json串
    }

    @SerializedName("result")
    public Result result;//返回的data数据结果


    @SerializedName("errMsg")
    public String errMsg;//消息

    @SerializedName("code")
    public int code;

    @SerializedName("version")
    public String version;//版本

    /**
     * 请求是否成功
     */
    public boolean isRequestSuccessful() {
        return code == CODE_SUCCESS;
    }

    /**
     * 是否是成功的结果(resultCode==0表示成功)
     */
    public boolean isSuccessful() {
        return getResultCode() == CODE_SUCCESS;
    }

    /**
     * 已经无效
     */
    public boolean isFailedInvalid() {
        // Tests the top-level code, not the nested resultCode, unlike isExpressLoginOut below.
        return code == CODE_FAILED_TOKEN;
    }

    /**
     * 在其他地方登录后需要弹框
     */
    public boolean isExpressLoginOut() {
        return getResultCode() == CODE_EXPRESS_LOGIN_OUT;
    }


    /**
     * 获取返回code，没有结果时返回-1
     */
    public int getResultCode() {
        // -1 matches neither CODE_SUCCESS nor CODE_EXPRESS_LOGIN_OUT, so isSuccessful and
        // isExpressLoginOut are false when there is no result.
        if (result == null) {
            return -1;
        } else {
            return result.resultCode;
        }
    }

    /**
     * 获取返回msg
     */
    public String getResultMsg() {
        if (result == null) {
            return null;
        } else {
            return result.resultMsg;
        }
    }

    /**
     * 获取返回data的json
     */
    public String getResultData() {
        if (result == null) {
            return null;
        } else {
            return result.resultData;
        }
    }
}
