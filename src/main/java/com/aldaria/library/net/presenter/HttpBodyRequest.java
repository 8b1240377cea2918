/*
 * Posts a request body as JSON through DataManager.postJson when constructed and reports the
 * outcome to an IView callback on the Android main thread. When isfaly is true, the response is
 * first unwrapped from its encrypted form into a new JSONObject. Either way the body must carry
 * code "0" to be parsed into obeject with Gson; otherwise its msg goes to onFail. Parsed data is
 * held in mData until onCompleted, which alone calls onSuccess.
 */
package com.aldaria.library.net.presenter;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.AES;
import com.aldaria.library.net.manager.DataManager;
import com.aldaria.library.net.schedulers.AndroidSchedulers;
import com.aldaria.library.net.view.IView;
import com.google.gson.Gson;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HttpBodyRequest<T> {
    private T mData;
    private IView<T> ICall;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private RequestBody body;
    private DataManager manager;
    private String apiRoute;
    private Class<T> obeject;
    private String ip;
    private boolean isfaly;

    public HttpBodyRequest(DataManager manager, String apiRoute, String ip, RequestBody body, Class<T> obeject, boolean isfalg, IView<T> calback) {
        this.manager = manager;
        this.apiRoute = apiRoute;
        this.body = body;
        this.obeject = obeject;
        this.ICall = calback;
        this.isfaly = isfalg;
        this.ip = ip;
        // The request starts here, so all fields must already be set.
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
                        String plainText = null;
                        try {
                            // Encrypted responses carry the hex-encoded AES payload under "json"
                            if (isfaly) {
                                String hex = object.getString("json");
                                byte[] plainBytes = AES.decrypt(AES.hexStringToBytes(hex), "AES_KEY_16_BYTES");
                                // String.trim drops characters up to U+0020 at both ends,
                                // including zero bytes, so only the JSON text reaches the parser;
                                // the bytes are decoded with the platform default charset.
                                plainText = new String(plainBytes).trim();
                                object = new JSONObject(plainText);
                            }
                            L.d(object.toString(), "数据返回");
                            // With a code of "1", mData stays null, so onCompleted sends no
                            // onSuccess and the caller sees only onFail with msg.
                            if (object.getString("code").equals("0")) {
                                mData = new Gson().fromJson(String.valueOf(object), obeject);
                            } else {
                                ICall.onFail(object.getString("msg"));
                            }

                        } catch (JSONException e) {
                            // A missing json, code or msg key, or decrypted text that is not valid
                            // JSON, ends here and is reported through onFail with the parser's
                            // message, not through onError.
                            ICall.onFail(e.getMessage());
                            L.d("[Sam-NET]" + e.toString());

                        }

                    }

                }));
    }
}
