/*
 * Declares the Retrofit endpoints the network layer calls, each returning an RxJava Observable of
 * a JSONObject built by the configured converter. Most methods take the path as a string with
 * encoded set, so slashes and query text in it reach the request as written, and many send a value
 * as the url_ip header. The overloads differ in how data is sent: form fields, request bodies,
 * multipart parts or query maps.
 */
package com.aldaria.library.net;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface RetrofitService {
    @POST("{id}")
    Observable<JSONObject> post(@Path(value = "id", encoded = true) String requestUrl, @Header("url_ip") String urlIp);

    /**
     * Without encoded, Retrofit escapes the path value, so this form suits a single segment.
     */
    @GET("{id}")
    Observable<JSONObject> get(@Path("id") String id);

    @HTTP(method = "GET", path = "{url}", hasBody = true)
    Observable<JSONObject> get(@Path(value = "url", encoded = true) String requestUrl, @Header("url_ip") String urlIp, @Body RequestBody body);

    @GET("{id}")
    Observable<JSONObject> get(@Path(value = "id", encoded = true) String requestUrl, @QueryMap(encoded = true) HashMap<String, String> params);

    @GET
    Observable<JSONObject> get(@Url String url, @Header("url_ip") String urlIp);

    @POST("{id}")
    @FormUrlEncoded
    Observable<JSONObject> postObject(@Path(value = "id", encoded = true) String requestUrl, @FieldMap HashMap<String, Object> params, @Header("url_ip") String urlIp);

    @POST("{id}")
    @FormUrlEncoded
    Observable<JSONObject> post(@Path(value = "id", encoded = true) String requestUrl, @FieldMap HashMap<String, String> params, @Header("url_ip") String urlIp);

    @POST("{url}")
    Observable<JSONObject> postJson(@Path(value = "url", encoded = true) String requestUrl, @Header("url_ip") String urlIp, @Body RequestBody body);

    /**
     * Each map entry becomes a named part next to the single file part; postFile below takes plain
     * strings instead of RequestBody values.
     */
    @Multipart
    @POST("{url}")
    Observable<JSONObject> postFile1(@Path(value = "url", encoded = true) String requestUrl,@Header("url_ip") String urlIp, @PartMap HashMap<String, RequestBody> params, @Part MultipartBody.Part file);


    @Multipart
    @POST("{url}")
    Observable<JSONObject> postFile(@Path(value = "url", encoded = true) String requestUrl,@Header("url_ip") String urlIp, @PartMap HashMap<String, String> params, @Part MultipartBody.Part file);


    @POST("{url}")
    Observable<JSONObject> postJson(@Path(value = "url", encoded = true) String requestUrl,@Header("url_ip") String urlIp);

    @POST("{url}")
    Observable<JSONObject> postJson(@Path(value = "url", encoded = true) String requestUrl, @Body RequestBody body);
    @Headers({
            "Content-Type: application/json"
    })
    @PUT("{url}")
    Observable<JSONObject> put(@Path(value = "url", encoded = true) String requestUrl,@Header("url_ip") String urlIp);


    @HTTP(method = "GET", path = "{url}", hasBody = true)
    Observable<JSONObject> get(@Path("url") String url, @Body RequestBody body);
}
