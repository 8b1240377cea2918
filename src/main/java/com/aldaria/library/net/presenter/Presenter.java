/*
 * Builds request payloads for a set of routes and hands each one, with the shared DataManager and
 * the current base address, to a new request object together with the result class and the view
 * that receives the outcome. There is one lazily created instance per process. When isEncode is
 * true, most form and JSON posts serialize the parameter map to JSON, encrypt it with DES3 in ECB
 * mode under a key derived from a fresh random key, and replace the map's contents with a single
 * "sid" entry that joins the random key and the ciphertext. The encode flag and the static base
 * address are shared, so setters change every request started afterwards.
 */
package com.aldaria.library.net.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.AES;
import com.aldaria.library.base.util.DES3;
import com.aldaria.library.base.util.Md5Util;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.net.manager.DataManager;
import com.aldaria.library.net.view.ISView;
import com.aldaria.library.net.view.IView;
import com.aldaria.library.net.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.subscriptions.CompositeSubscription;

public class Presenter implements IPresenter {

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile Presenter instance;
    /**
     * Static and read at call time by every request method, so setIp or the second constructor
     * changes the target of every request started afterwards.
     */
    private static String BaseIp = "http://api.tracker.example";

    /**
     * Created in onCreate and passed to every request object this class builds.
     */
    private DataManager manager;
    private Context mContext;

    private CompositeSubscription mCompositeSubscription;

    /**
     * Calls onCreate so that manager exists before any request method runs.
     */
    private Presenter(Context context) {
        mContext = context;
        onCreate();
    }

    /**
     * Assigns BaseIp after onCreate, which overwrites the static base address for all callers.
     */
    private Presenter(Context context, String ip) {
        mContext = context;
        onCreate();
        BaseIp = ip;
    }

    /**
     * The context from the first call is kept for the life of the process, and the context given
     * to any later call is ignored.
     */
    public static Presenter getInstance(Context context) {
        if (instance == null) {
            synchronized (Presenter.class) {
                if (instance == null) {
                    instance = new Presenter(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate() {
        manager = new DataManager(mContext);
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void pause() {
    }

    /**
     * Unsubscribes only when something has been added; onCreate is the only place that builds a
     * fresh CompositeSubscription.
     */
    @Override
    public void onStop() {
        if (mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.unsubscribe();
        }
    }

    @Override
    public void attachIncomingIntent(Intent intent) {

    }


    /**
     * 是否加密
     *
     * @param isEncode
     * @return
     */
    public Presenter setIsEncode(boolean isEncode) {
        // Stored on the shared instance, so the flag affects all later calls. The method returns
        // the singleton so that calls can be chained.
        this.isEncode = isEncode;
        return instance;
    }

    public Presenter setIp(String ip) {
        this.BaseIp = ip;
        return instance;
    }


    public String getBaseIp() {
        return BaseIp;
    }

    @Override
    public void attachView(View v) {
    }


    private Map<String, String> mDataReload = new HashMap<>();

    /**
     * Defaults to true, so payloads are encrypted unless setIsEncode(false) is called.
     */
    private boolean isEncode = true;

    /**
     * @param route  路由。
     * @param clazz
     * @param <T>
     */
    public <T> void postFrom(String route, final Class<T> clazz, final IView<T> iView) {
        // A null class returns silently, and iView receives no callback.
        if (clazz == null) {
            return;
        }
        // 网络请求
        new HttpFromRequest(manager, route, null, BaseIp, clazz, iView);
    }

    /**
     * Mutates the caller's map. For example, {a=1} becomes the JSON {"a":"1"}, which is encrypted,
     * and the map is then left holding only sid = randomKey + "-" + ciphertext.
     */
    public <T> void postFrom(String route, HashMap<String, String> map, final Class<T> clazz, final IView<T> iView) {
        if (clazz == null) {
            return;
        }

        // 加密
        String dataKey = Md5Util.randomKey();
        // Logs the plaintext parameters before they are encrypted.
        L.d(new JSONObject(map).toString(), "请求数据--路由：「" + route + "」");
        if (isEncode) {
            try {
                String data = new JSONObject(map).toString();
                data = DES3.des3EncodeECB(Md5Util.getKey(dataKey), data);
                // The map is cleared before sid is added so that only sid is sent. If the JSON or
                // DES3 step throws first, the exception is only printed and the original map is
                // sent unencrypted.
                map.clear();
                map.put("sid", dataKey + "-" + data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Logs the map as it is actually sent.
        L.d(new JSONObject(map).toString(), "请求数据，url=" + BaseIp);
        new HttpFromRequest<>(manager, route, map, BaseIp, clazz, iView);
    }



    /**
     * Identical to the map form of postFrom except for how the DES3 key is derived.
     */
    public <T> void postFrom2(String route, HashMap<String, String> map, final Class<T> clazz, final IView<T> iView) {
        if (clazz == null) {
            return;
        }

        // 加密
        String dataKey = Md5Util.randomKey();
        L.d(new JSONObject(map).toString(), "请求数据--路由：「" + route + "」");
        if (isEncode) {
            try {
                String data = new JSONObject(map).toString();
                // getKey2 replaces getKey here, so the server side must use the matching
                // derivation.
                data = DES3.des3EncodeECB(Md5Util.getKey2(dataKey), data);
                map.clear();
                map.put("sid", dataKey + "-" + data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        L.d(new JSONObject(map).toString(), "请求数据，url=" + BaseIp);
        new HttpFromRequest<>(manager, route, map, BaseIp, clazz, iView);
    }



    /**
     * Also passes the derived key to HttpFromRequest3 and reports to an ISView. reqKey stays an
     * empty string when encoding is off or when getKey throws.
     */
    public <T> void postFrom1(String route, HashMap<String, String> map, final Class<T> clazz, final ISView<T> iView) {
        if (clazz == null) {
            return;
        }

        // 加密
        String dataKey = Md5Util.randomKey();
        String reqKey="";
        L.d(new JSONObject(map).toString(), "请求数据--路由：「" + route + "」");
        if (isEncode) {
            try {
                // Both derivations use the same dataKey, so reqKey equals the key that encrypts
                // the data.
                reqKey=Md5Util.getKey(dataKey);
                String data = new JSONObject(map).toString();
                data = DES3.des3EncodeECB(Md5Util.getKey(dataKey), data);
                map.clear();
                map.put("sid", dataKey + "-" + data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        L.d(new JSONObject(map).toString(), "请求数据，url=" + BaseIp);
        new HttpFromRequest3<>(manager, route, map, BaseIp,reqKey, clazz, iView );
    }

    /**
     * Accepts Object values, and joins the random key and the ciphertext with "|" rather than "-".
     */
    public <T> void postFromOjbect(String route, HashMap<String, Object> map, final Class<T> clazz, final IView<T> iView) {
        if (clazz == null) {
            return;
        }

        // 加密
        String dataKey = Md5Util.randomKey();
        L.d(new JSONObject(map).toString(), "请求数据--路由：「" + route + "」");
        if (isEncode) {
            try {
                String data = new JSONObject(map).toString();
                data = DES3.des3EncodeECB(Md5Util.getKey(dataKey), data);
                map.clear();
                map.put("sid", dataKey + "|" + data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        L.d(new JSONObject(map).toString(), "请求数据，url=" + BaseIp);
        new HttpFromRequest2<>(manager, route, map, BaseIp, clazz, iView);
    }


    /**
     * Sends a multipart request in which the parameters become text parts and the file becomes one
     * more part built by getPartBody.
     */
    public <T> void postFile(String route, HashMap<String, String> map, String partName, String filePath, final Class<T> clazz, final IView<T> iView) {

        // Created before the class check, so it is simply discarded when clazz is null.
        HashMap<String, RequestBody> partMap = new HashMap<>();

        if (clazz == null) {
            return;
        }

        // 加密
        String dataKey = Md5Util.randomKey();
        L.d(new JSONObject(map).toString(), "请求数据--路由：「" + route + "」");
        if (isEncode) {
            try {
                String data = new JSONObject(map).toString();
                data = DES3.des3EncodeECB(Md5Util.getKey(dataKey), data);
                map.clear();
                // When encoding is on, sid is the only text part. The loop below runs only when
                // encoding is off, which is why clearing the map drops nothing that would be sent.
                partMap.put("sid", toRequestBody(dataKey+"|"+ data));
                L.d("请求数据:sid="+dataKey + "|" + data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                partMap.put(entry.getKey(), toRequestBody(entry.getValue()));
            }
        }
        L.d("文件路径:"+filePath);
        new HttpFileRequest(manager, route, partMap, getPartBody(partName, filePath), BaseIp, clazz, iView);
    }

    /**
     * Wraps a string as a text/plain body, which is how every multipart text field is sent.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * An empty or null path yields a form field with an empty value instead of a file part.
     * Otherwise the part carries the file under its own file name.
     */
    public static MultipartBody.Part getPartBody(String partName, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // 1.创建RequestBody
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // 2.创建MultipartBody.Part
            return MultipartBody.Part.createFormData(partName, file.getName(), requestBody);
        } else {
            return MultipartBody.Part.createFormData(partName, "");
        }
    }

    /**
     * Sends the map as plain JSON. isEncode is not applied here but is forwarded to
     * HttpBodyRequest.
     */
    public <T> void postJson(String route, HashMap<String, String> map, final Class<T> clazz, final IView<T> iView) {
        if (clazz == null) {
            return;
        }

        L.d(new JSONObject(map).toString(), "请求数据");
        //构建JSON RequestBody对象
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json")
                ,new JSONObject(map).toString());

        new HttpBodyRequest(manager, route, BaseIp, requestBody, clazz, isEncode, iView);
    }

    /**
     * Same as postJson but for Object values.
     */
    public <T> void postObjectJson(String route, HashMap<String, Object> map, final Class<T> clazz, final IView<T> iView) {
        if (clazz == null) {
            return;
        }

        L.d(new JSONObject(map).toString(), "请求数据");
        //构建JSON RequestBody对象
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json")
                ,new JSONObject(map).toString());

        new HttpBodyRequest(manager, route, BaseIp, requestBody, clazz, isEncode, iView);
    }

    /**
     * Clears the NEWURL preference before the class check, so the preference is cleared even when
     * clazz is null and nothing is sent.
     */
    public <T> void postFirstJson(String route, HashMap<String, String> params, final Class<T> clazz, final IView<T> iView) {

        SharedPreferenceUtils.putKey(mContext, SharedPreferenceUtils.NEWURL, "");
        if (clazz == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("key", "");
        String jsonString = new JSONObject(params).toString();
        // Computed whether or not encoding is on. The params are AES-encrypted and hex-encoded
        // under "json" next to an empty "key", and this map is sent only when isEncode is true.
        map.put("json", AES.bytesToHexString(AES.encrypt(jsonString.getBytes(), "YOUR_AES_KEY_16B")));

        L.d("[Alex-NET]===>>" + jsonString);
        //构建JSON RequestBody对象
        RequestBody requestBody;

        if (isEncode) {
            requestBody = RequestBody.create(
                    MediaType.parse("application/json")
                    , new JSONObject(map).toString());
        } else {
            requestBody = RequestBody.create(
                    MediaType.parse("application/json")
                    , new JSONObject(params).toString());
        }


        new HttpBodyRequest(manager, route, BaseIp, requestBody, clazz, isEncode, iView);
    }

    /**
     * Uses the same DES3 and "|" scheme as postFromOjbect but sends the result as a JSON body, and
     * it forwards isEncode to HttpBodyEncryptRequest.
     */
    public <T> void postEncryptJson(String route, HashMap<String, Object> map, final Class<T> clazz, final IView<T> iView) {
        if (clazz == null) {
            return;
        }

        // 加密
        String dataKey = Md5Util.randomKey();

        L.d(new JSONObject(map).toString(), "请求数据--路由：「" + route + "」");
        RequestBody requestBody;
        if (isEncode) {
            try {
                String data = new JSONObject(map).toString();
                data = DES3.des3EncodeECB(Md5Util.getKey(dataKey), data);
                map.clear();
                map.put("sid", dataKey + "|" + data);
                L.d(new JSONObject(map).toString(), "请求数据秘文部分");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both branches serialize the same map; they differ only in whether the encryption
            // step replaced its contents, and a failed encryption leaves the plaintext to be sent.
            requestBody = RequestBody.create(
                    MediaType.parse("application/json")
                    , new JSONObject(map).toString());
        } else {
            requestBody = RequestBody.create(
                    MediaType.parse("application/json")
                    , new JSONObject(map).toString());
        }


        new HttpBodyEncryptRequest(manager, isEncode, route, BaseIp, requestBody, clazz, iView);
    }

    /**
     * The request is created before the parameters are logged.
     */
    public <T> void get(String url, HashMap<String, String> map, final Class<T> clazz, final IView<T> iView) {
        if (clazz == null) {
            return;
        }
        // 网络请求
        new HttpGetRequest(manager, url, BaseIp, map, clazz, iView);
        L.d(new JSONObject(map).toString(), "Get请求");
    }

    /**
     * Passes only the URL with no parameters or body.
     */
    public <T> void put(String url, final Class<T> clazz, final IView<T> iView) {
        if (clazz == null) {
            return;
        }
        // 网络请求
        new HttpPutRequest(manager, url, BaseIp, clazz, iView);
        L.d("[Alex-NET]post===>请求地址:" + url);
    }
}
