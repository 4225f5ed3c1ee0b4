/*
 * Stand-in for the okhttputils library's RequestCall: runs the request on OkHttp's threads,
 * parses the response there and reports the outcome to the callback on the main thread.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A non-2xx status, a parse exception or a malformed url all reach onError, and the id handed to
 * the callback is always 0.
 */
public class RequestCall {
    private final String url;
    private final Request.Builder builder;

    public RequestCall(String url, Request.Builder builder) {
        this.url = url;
        this.builder = builder;
    }

    public void execute(final Callback callback) {
        final int id = 0;
        final Call call;
        try {
            call = OkHttpUtils.getClient().newCall(builder.url(url).build());
        } catch (final IllegalArgumentException e) {
            fail(null, e, callback, id);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e, callback, id);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(call, new IOException("request failed, response code " + response.code()), callback, id);
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response, id);
                    OkHttpUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    fail(call, e, callback, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(final Call call, final Exception e, final Callback callback, final int id) {
        OkHttpUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
