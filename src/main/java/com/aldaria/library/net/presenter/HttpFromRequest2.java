/*
 * Posts a map of arbitrary objects through DataManager.postObject when constructed, with the
 * instance as its own Observer on the Android main thread. A success field of "true" parses the
 * response into obeject for onSuccess at completion. A failure carrying a data field is sent to
 * onFail as the whole JSON text; one without it sends just msg.
 */
package com.aldaria.library.net.presenter;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.manager.DataManager;
import com.aldaria.library.net.schedulers.AndroidSchedulers;
import com.aldaria.library.net.view.IView;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HttpFromRequest2<T> implements Observer<JSONObject> {
    private T mData;

    private IView<T> ICall;
    private HashMap<String, Object> map = new HashMap<>();
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    private DataManager manager;
    private String apiRoute;
    private Class<T> obeject;
    private String ip;

    public HttpFromRequest2( DataManager manager, String apiRoute, HashMap<String, Object> map, String ip, Class<T> obeject, IView<T> view) {
        this.manager = manager;
        this.apiRoute = apiRoute;
        this.map = map;
        this.obeject = obeject;
        this.ICall = view;
        this.ip = ip;
        // The request fires here, so fields must be set first.
        getResult();
    }

    private void getResult() {
        mCompositeSubscription.add(manager.postObject(apiRoute, map, ip)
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
        ICall.onError(e.getMessage());
        L.d("[Sam-NET]" + e.toString());
    }

    @Override
    public void onNext(JSONObject object) {
        L.d(String.valueOf(object), "数据返回");
        try {
            if ((object.getString("success")).equals("true")) {
                mData = (new Gson().fromJson(String.valueOf(object), obeject));
            } else if (object.has("data")) {
                ICall.onFail(object.toString());
            } else {
                ICall.onFail(object.getString("msg"));
            }
        } catch (JSONException e) {
            // A missing success key, or a failure with neither data nor msg, is reported through
            // onError.
            ICall.onError(e.toString());
        }
    }
}
