/*
 * Sends a PUT to apiRoute on ip through DataManager.put as soon as the object is built, passing no
 * body or parameters. Every response is parsed by Gson into obeject without checking any status
 * field. The result reaches the IView callback through onSuccess when the stream completes, and
 * stream errors go to onError.
 */
package com.aldaria.library.net.presenter;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.manager.DataManager;
import com.aldaria.library.net.schedulers.AndroidSchedulers;
import com.aldaria.library.net.view.IView;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observer;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HttpPutRequest<T> {
    T mData;
    IView<T> ICall;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    HashMap<String, String> map = new HashMap<>();

    private DataManager manager;
    String apiRoute;
    Class<T> obeject;
    String ip;

    public HttpPutRequest(DataManager manager, String apiRoute, String ip, Class<T> obeject, IView<T> callback){
        this.manager = manager;
        this.apiRoute = apiRoute;
        this.obeject = obeject;
        this.ICall = callback;
        this.ip = ip;
        // The request fires here, so the constructor must set every field first.
        getResult();
    }

    private void getResult(){
        mCompositeSubscription.add(manager.put(apiRoute,ip)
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
                        // A later emission overwrites mData, so only the last parsed response is
                        // delivered.
                        mData = new Gson().fromJson(String.valueOf(object), obeject);
                    }
                })
        );
    }
}
