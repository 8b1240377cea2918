/*
 * Builds one shared Retrofit service whose requests are redirected per call: an OkHttp interceptor
 * takes the scheme, host and port from each request's url_ip header and keeps the request's path
 * and query. Responses go through ResponseConverterFactory and calls are adapted to RxJava.
 */
package com.aldaria.library.net;

import android.content.Context;

import com.aldaria.library.net.factory.ResponseConverterFactory;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * 每个请求发往其url_ip头给出的地址
 */
public class RetrofitHelper {
    private static volatile RetrofitHelper instance;
    private final RetrofitService mServer;

    private RetrofitHelper(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // A missing header becomes the text "null" through String.valueOf, which
                        // HttpUrl.parse rejects, so such requests go out unchanged to the fixed
                        // base URL.
                        HttpUrl base = HttpUrl.parse(String.valueOf(request.header("url_ip")));
                        if (base == null) {
                            return chain.proceed(request);
                        }
                        // A path in the header is ignored; only scheme, host and port change.
                        HttpUrl url = request.url().newBuilder()
                                .scheme(base.scheme())
                                .host(base.host())
                                .port(base.port())
                                .build();
                        return chain.proceed(request.newBuilder().url(url).removeHeader("url_ip").build());
                    }
                })
                .build();
        mServer = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ResponseConverterFactory.create())
                .build()
                .create(RetrofitService.class);
    }

    /**
     * Double-checked locking on the volatile field builds the helper once; later calls return it
     * whatever context they pass.
     */
    public static RetrofitHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RetrofitHelper.class) {
                if (instance == null) {
                    instance = new RetrofitHelper(context);
                }
            }
        }
        return instance;
    }

    public RetrofitService getServer() {
        return mServer;
    }
}
