/*
 * Posts a string form map through DataManager.post right from the constructor, with the instance
 * acting as its own Observer. A response whose success field reads "true" is parsed by Gson into
 * obeject and delivered through onSuccess once the stream completes. Any other response is
 * reported through onFail, with a failure message picked by Lang.getSystemLanguage. JSON errors
 * and stream errors both go to onError.
 */
package com.aldaria.library.net.presenter;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.Lang;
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

public class HttpFromRequest<T> implements Observer<JSONObject> {
    private T mData;

    private IView<T> ICall;
    private HashMap<String, String> map = new HashMap<>();
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    private DataManager manager;
    private String apiRoute;
    private Class<T> obeject;
    private String ip;

    public HttpFromRequest(DataManager manager, String apiRoute, HashMap<String, String> map, String ip, Class<T> obeject, IView<T> view) {
        this.manager = manager;
        this.apiRoute = apiRoute;
        this.map = map;
        this.obeject = obeject;
        this.ICall = view;
        this.ip = ip;
        // Constructing the object is what sends the request.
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
        // A null throwable is reported as the text "error" instead of a message.
        ICall.onError(e == null ? "error" : e.getMessage());
        L.d("[Sam-NET]" + (e != null ? e.getMessage() : "error"));
    }

    @Override
    public void onNext(JSONObject object) {
        L.d(String.valueOf(object), "数据返回");
        try {
            if ((object.getString("success")).equals("true")) {
                mData = (new Gson().fromJson(String.valueOf(object), obeject));
            } else {
                // Pick the failure message matching the system language
                int systemLanguage = Lang.getSystemLanguage();
                // Language values 1 to 4 read msg, msg_tc, msg_es and msg_jp; any other value,
                // including 0 or a negative, falls to msg_en.
                switch (systemLanguage) {
                    // For example, with language 1 and the body {"success":"false","msg":"Bad"},
                    // onFail receives "Bad"; without msg it receives the whole JSON text.
                    case 1:
                        // A response lacking this language's key is reported whole.
                        if (object.has("msg")) {
                            ICall.onFail(object.getString("msg"));
                        } else {
                            ICall.onFail(object.toString());
                        }
                        break;
                    case 2:
                        if (object.has("msg_tc")) {
                            ICall.onFail(object.getString("msg_tc"));
                        } else {
                            ICall.onFail(object.toString());
                        }
                        break;
                    case 3:
                        if (object.has("msg_es")) {
                            ICall.onFail(object.getString("msg_es"));
                        } else {
                            ICall.onFail(object.toString());
                        }
                        break;
                    case 4:
                        if (object.has("msg_jp")) {
                            ICall.onFail(object.getString("msg_jp"));
                        } else {
                            ICall.onFail(object.toString());
                        }
                        break;
                    // With language 5 and only msg present, msg_en is absent, so the full JSON
                    // string is passed to onFail.
                    default:
                        if (object.has("msg_en")) {
                            ICall.onFail(object.getString("msg_en"));
                        } else {
                            ICall.onFail(object.toString());
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            // A missing success key ends here, so the caller gets onError, and because mData stays
            // null no onSuccess follows.
            ICall.onError(e.toString());
        }
    }
}
