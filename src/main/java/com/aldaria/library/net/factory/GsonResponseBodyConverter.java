/*
 * Turns a response body into a JSONObject, or into a ResultException when the reply reports an
 * error. It reads the whole body once, decodes it with Gson as HttpResult to get errNum, and for a
 * nonzero value decodes it again as HttpErrResult to pick the message.
 */
package com.aldaria.library.net.factory;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.bean.HttpErrResult;
import com.aldaria.library.net.bean.HttpResult;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * @功能描述:json处理转化
 */

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the stream, so the text is kept and parsed several times from this
        // copy; the finally block closes the body on every path.
        String response = value.string();
        try {
            try {
                // Parsed only so that malformed JSON is logged; the result is discarded and
                // decoding continues.
                new JSONObject(response);
            } catch (JSONException e) {
                L.d("[Sam-NET]JSONException"+e.toString());
            }
            HttpResult httpResult = gson.fromJson(response, HttpResult.class);
            int errNum = httpResult.getErrNum();
            if (errNum != 0) {
                L.d("[Sam-NET]错误返回==：" + response);
                HttpErrResult result = gson.fromJson(response, HttpErrResult.class);

                // errNum为-1时使用retMsg作为错误信息
                if (errNum == -1) {
                    throw new ResultException(result.getRetMsg(), errNum);
                } else {
                    throw new ResultException(result.getErrMsg(), errNum);
                }
            } else {
                try {
                    return (T) new JSONObject(response);
                } catch (JSONException e) {
                    L.d("[Sam-NET]"+e.toString());
                }
            }
        } finally {
            value.close();//关闭 Json 流
        }
        // Reached only when the final JSONObject parse fails, so the caller then receives null.
        return null;
    }
}
