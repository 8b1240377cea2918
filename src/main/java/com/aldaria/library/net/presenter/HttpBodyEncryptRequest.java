/*
 * Sends a raw request body as a JSON post through DataManager.postJson as soon as the object is
 * built, and hands the parsed result to the IView callback. Network work runs on the io scheduler
 * and results arrive on the Android main thread. Every emitted JSONObject is turned into obeject
 * by Gson with no status or code check. The callback gets onSuccess only from onCompleted, so a
 * stream that ends in an error reports just onError.
 */
package com.aldaria.library.net.presenter;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.manager.DataManager;
import com.aldaria.library.net.schedulers.AndroidSchedulers;
import com.aldaria.library.net.view.IView;
import com.google.gson.Gson;

import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Observer;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HttpBodyEncryptRequest<T> {
    private T mData;
    private IView<T> ICall;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private RequestBody body;
    private DataManager manager;
    private String apiRoute;
    private Class<T> obeject;
    private String ip;
    private boolean isfaly;

    public HttpBodyEncryptRequest(DataManager manager, boolean isfalg, String apiRoute, String ip, RequestBody body, Class<T> obeject, IView<T> calback) {
        this.manager = manager;
        this.apiRoute = apiRoute;
        this.body = body;
        this.obeject = obeject;
        this.ICall = calback;
        this.isfaly = isfalg;
        this.ip = ip;
        // Constructing the object fires the request, so every field the pipeline and callbacks
        // read must be assigned before this call.
        getResult();
    }

    private void getResult() {
        mCompositeSubscription.add(manager.postJson(apiRoute, ip, body)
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
                        ICall.onError(e.toString());
                        L.d("[Sam-NET]" + e.getMessage());

                    }

                    @Override
                    public void onNext(JSONObject object) {

                        L.d(object.toString(), "数据解密");
                        // Each emission replaces mData, so if several arrive only the last one
                        // reaches onSuccess.
                        mData = new Gson().fromJson(String.valueOf(object), obeject);


                    }

                }));
    }
}
