/*
 * T is the parsed success payload; both failure callbacks take plain text.
 */
package com.aldaria.library.net.view;

/**
 * 请求回调：成功、失败(服务器返回的信息)、异常
 */
public interface IView<T> extends View {
    void onSuccess(T t);

    void onFail(String msg);

    void onError(String msg);
}
