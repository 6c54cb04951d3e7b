/*
 * One OkHttpClient, with a 10 s connect timeout and a 30 s read timeout, serves every download.
 * downloadFile enqueues the request asynchronously and returns the Call, so the caller can cancel
 * it.
 */
package com.jieli.util;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpManager {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** GETs url; the callback runs on an OkHttp worker thread. */
    public static Call downloadFile(String url, Callback callback) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(callback);
        return call;
    }
}
