/*
 * Issues a GET through DataManager.get with a query map, starting from the constructor, and
 * reports to an IView callback on the Android main thread. A response with code "0" is parsed by
 * Gson into obeject and delivered through onSuccess once the stream completes. Any other code
 * sends msg to onFail.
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

public class HttpGetRequest<T> {
    private T mData;
    private IView<T> ICall;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private HashMap<String, String> map = new HashMap<>();

    private DataManager manager;
    private String apiRoute;
    private Class<T> obeject;
    private String ip;

    public HttpGetRequest(DataManager manager, String apiRoute, String ip, HashMap<String, String> map, Class<T> obeject, IView<T> calback) {
        this.manager = manager;
        this.apiRoute = apiRoute;
        this.map = map;
        this.obeject = obeject;
        this.ICall = calback;
        this.ip = ip;
        // Building the object sends the request, so fields must be assigned before this call.
        getResult();
    }

    private void getResult() {
        mCompositeSubscription.add(manager.get(apiRoute, ip, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        if (mData != null) {
                            ICall.onSuccess(mData);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.d("[Sam-NET]" + e.getMessage());
                        ICall.onError(e.getMessage());
                    }

                    @Override
                    public void onNext(JSONObject object) {
                        L.d(object.toString(), "数据返回");
                        try {
                            // Code is compared as text: getString turns a numeric 0 into "0", so
                            // both 0 and "0" count as success, while "00" does not.
                            if (object.getString("code").equals("0")) {
                                mData = new Gson().fromJson(String.valueOf(object), obeject);
                            } else {
                                ICall.onFail(object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // Missing code or msg keys are reported through onFail, not onError,
                            // so callers see them the same way as a server-side failure.
                            ICall.onFail(e.getMessage());
                            L.d("[Sam-NET]" + e.toString());
                        }
                    }
                }));
    }
}
