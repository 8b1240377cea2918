/*
 * Wraps the RetrofitService obtained from RetrofitHelper and chooses which endpoint overload to
 * call from the arguments present. An empty parameter map, a null body or an empty urlIp each
 * route to a variant that leaves that part out.
 */
package com.aldaria.library.net.manager;

import android.content.Context;
import android.text.TextUtils;

import com.aldaria.library.net.RetrofitHelper;
import com.aldaria.library.net.RetrofitService;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Observable;

/**
 * @功能描述:数据管理
 */
public class DataManager {
    private RetrofitService mRetrofitService;

    public DataManager(Context context) {
        mRetrofitService = RetrofitHelper.getInstance(context).getServer();
    }

    public Observable<JSONObject> post(String requestUrl, HashMap<String, String> params, String urlIp) {
        // A null or empty map goes to the overload without form fields, so the @FieldMap variant
        // never receives an empty map.
        if (params != null && params.size() > 0) {
            return mRetrofitService.post(requestUrl, params, urlIp);
        } else {
            return mRetrofitService.post(requestUrl, urlIp);
        }
    }

    public Observable<JSONObject> postObject(String requestUrl, HashMap<String, Object> params, String urlIp) {
        if (params != null && params.size() > 0) {
            return mRetrofitService.postObject(requestUrl, params, urlIp);
        } else {
            // Falls back to the same form-less post used by post above.
            return mRetrofitService.post(requestUrl, urlIp);
        }
    }

    public Observable<JSONObject> postJson(String requestUrl, RequestBody body) {
        return mRetrofitService.postJson(requestUrl, body);
    }

    public Observable<JSONObject> get(String url, RequestBody body) {
        return mRetrofitService.get(url, body);
    }

    public Observable<JSONObject> get(String url, String urlIp, RequestBody body) {
        // An empty urlIp selects the overload without the url_ip header.
        if (TextUtils.isEmpty(urlIp)) {
            return mRetrofitService.get(url, body);
        } else {
            return mRetrofitService.get(url, urlIp, body);
        }
    }


    public Observable<JSONObject> postJson(String requestUrl, String urlIp, RequestBody body) {
        // Four cases: no body and no urlIp goes to postJson with the empty urlIp as header, no
        // body with urlIp to the plain post, a body without urlIp to the header-less postJson, and
        // both to the full postJson.
        if (body == null) {
            if (TextUtils.isEmpty(urlIp)) {
                return mRetrofitService.postJson(requestUrl, urlIp);
            } else {
                return mRetrofitService.post(requestUrl, urlIp);
            }
        } else {
            if (TextUtils.isEmpty(urlIp)) {
                return mRetrofitService.postJson(requestUrl, body);
            } else {
                return mRetrofitService.postJson(requestUrl, urlIp, body);
            }
        }
    }

    /**
     * Always uses postFile1 with its RequestBody part map; the string-map postFile endpoint is not
     * called here.
     */
    public Observable<JSONObject> posetFile(String requestUrl, String urlIp, HashMap<String, RequestBody> map, MultipartBody.Part file) {
        return mRetrofitService.postFile1(requestUrl, urlIp, map, file);
    }

    public Observable<JSONObject> put(String requestUrl, String urlIp) {
        return mRetrofitService.put(requestUrl, urlIp);
    }


    public Observable<JSONObject> get(String url, String urlIp, HashMap<String, String> params) {
        // A nonempty urlIp is sent as the url_ip header with url taken as a full URL, and
        // params are then not sent. params must be non-null when urlIp is empty.
        if (TextUtils.isEmpty(urlIp)) {
            if (params.size() > 0) {
                return mRetrofitService.get(url, params);
            } else {
                // With no parameters, the unencoded get is used, so Retrofit escapes the path
                // value instead of keeping it as written.
                return mRetrofitService.get(url);
            }
        } else {
            return mRetrofitService.get(url, urlIp);
        }
    }
}
