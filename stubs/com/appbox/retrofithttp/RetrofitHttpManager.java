// Stand-in for the app's HTTP library, which cannot be had here: a real POST through OkHttp.
package com.appbox.retrofithttp;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests run on the calling thread. When the system property "retrofithttp.baseUrl" is set,
 * its scheme, host and port replace those of every URL, the path kept.
 */
public class RetrofitHttpManager {
    private static final OkHttpClient client = new OkHttpClient();
    private final String url;

    private RetrofitHttpManager(String url) {
        this.url = url;
    }

    public static RetrofitHttpManager post(String url) {
        return new RetrofitHttpManager(url);
    }

    public void execute(SimpleCallBack callBack) {
        String response;
        try {
            Request request = new Request.Builder().url(target())
                    .post(RequestBody.create(new byte[0], null)).build();
            try (Response answer = client.newCall(request).execute()) {
                if (!answer.isSuccessful()) {
                    callBack.onError(new ApiException("HTTP " + answer.code()));
                    return;
                }
                response = answer.body().string();
            }
        } catch (Exception e) {
            callBack.onError(new ApiException(e.toString()));
            return;
        }
        callBack.onSuccess(response);
    }

    private HttpUrl target() {
        HttpUrl given = HttpUrl.get(url);
        String baseUrl = System.getProperty("retrofithttp.baseUrl");
        if (baseUrl == null) {
            return given;
        }
        HttpUrl base = HttpUrl.get(baseUrl);
        return given.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
