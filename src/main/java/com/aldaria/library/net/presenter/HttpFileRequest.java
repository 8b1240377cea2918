/*
 * Uploads one multipart file part together with a map of named request bodies through
 * DataManager.posetFile, starting in the constructor. The instance is itself the Observer. onNext
 * checks the response's success field, keeps a Gson-parsed obeject when it reads "true", and
 * otherwise reports msg through onFail. onCompleted then calls onSuccess only if something was
 * parsed. Network work runs on the io scheduler and callbacks on the Android main thread.
 */
package com.aldaria.library.net.presenter;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.manager.DataManager;
import com.aldaria.library.net.schedulers.AndroidSchedulers;
import com.aldaria.library.net.view.IView;
import com.google.gson.Gson;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 上传单个文件
 */
public class HttpFileRequest<T> implements Observer<JSONObject> {
    private T mData;

    private IView<T> ICall;
    private HashMap<String, RequestBody> map = new HashMap<>();
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    MultipartBody.Part file;
    private DataManager manager;
    private String apiRoute;
    private Class<T> obeject;
    private String ip;

    public HttpFileRequest(DataManager manager, String apiRoute, HashMap<String, RequestBody> map,
                           MultipartBody.Part file, String ip, Class<T> obeject, IView<T> IView) {
        this.manager = manager;
        this.apiRoute = apiRoute;
        this.map = map;
        this.obeject = obeject;
        this.ICall = IView;
        this.ip = ip;
        this.file = file;
        // Fires the upload immediately, so fields used by the pipeline and callbacks must be
        // assigned above this line.
        getResult();
    }

    private void getResult() {
        mCompositeSubscription.add(manager.posetFile(apiRoute, ip, map, file)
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
            // A boolean true also passes, since getString returns the value as text; a missing
            // success key throws and is reported as onError below.
            if ((object.getString("success").equals("true"))) {
                mData = (new Gson().fromJson(String.valueOf(object), obeject));
            } else {
                ICall.onFail(object.getString("msg"));
            }
        } catch (JSONException e) {
            // Unlike a failed status, a malformed response is reported as an error, not a fail.
            ICall.onError(e.toString());

        }
    }


}
