/*
 * Same three callbacks as IView, except that a failure hands over a JSONObject.
 */
package com.aldaria.library.net.view;

import org.json.JSONObject;

/**
 * 请求回调：失败时交回服务器返回的整个JSON
 */
public interface ISView<T> extends View {
    void onSuccess(T t);

    void onFail(JSONObject object);

    void onError(String msg);
}
