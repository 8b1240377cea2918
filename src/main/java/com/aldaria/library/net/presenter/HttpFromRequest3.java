/*
 * Posts a string form map through DataManager.post when constructed and reports to an ISView
 * callback. On success "true", it writes the caller's key into the response under "key" before
 * Gson parses it into obeject, so a matching field in that type receives the value. Failures hand
 * the whole JSONObject to onFail instead of a message. Parsed data is delivered through onSuccess
 * only from onCompleted.
 */
package com.aldaria.library.net.presenter;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.manager.DataManager;
import com.aldaria.library.net.schedulers.AndroidSchedulers;
import com.aldaria.library.net.view.ISView;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HttpFromRequest3<T> implements Observer<JSONObject> {
    private T mData;

    private ISView<T> ICall;
    private HashMap<String, String> map = new HashMap<>();
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    private DataManager manager;
    private String apiRoute;
    private Class<T> obeject;
    private String ip;
    private String key;

    public HttpFromRequest3(DataManager manager, String apiRoute, HashMap<String, String> map, String ip,String key, Class<T> obeject, ISView<T> view) {
        this.manager = manager;
        this.apiRoute = apiRoute;
        this.map = map;
        this.obeject = obeject;
        this.ICall = view;
        this.ip = ip;
        this.key = key;
        // The request starts here, and key must be set before it because onNext reads it.
        getResult();
    }

    private void getResult() {
        mCompositeSubscription.add(manager.post(apiRoute, map, ip)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this));
    }

    @Override
    public void onCompleted() {
        if (mData != null) {
            ICall.onSuccess(mData);
        }
    }

    @Override
    public void onError(Throwable e) {
        // A null throwable is reported as the text "error".
        ICall.onError(e == null ? "error" : e.getMessage());
        L.d("[Sam-NET]" + (e != null ? e.getMessage() : "error"));
    }

    @Override
    public void onNext(JSONObject object) {
        L.d(String.valueOf(object), "数据返回");
        try {
            if ((object.getString("success")).equals("true")) {
                L.d("key onNext="+key);
                // put replaces any "key" the server sent, and a null key removes the mapping
                // instead.
                object.put("key",key);
                mData = (new Gson().fromJson(String.valueOf(object), obeject));
            } else {
                ICall.onFail(object);
            }
        } catch (JSONException e) {
            ICall.onError(e.toString());
        }
    }
}
