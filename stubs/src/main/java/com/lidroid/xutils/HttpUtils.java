// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils.download: hands the GET on to okhttp on a
// worker thread, writes the body to the target file and reports progress, success and failure to
// the callback on the main thread. A failed or cancelled download leaves no partial file.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * This stub never calls onStart and posts onLoading after every chunk read, unlike xUtils,
     * which calls onStart before the transfer and limits onLoading to the callback's rate.
     */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        HttpHandler<File> handler = new HttpHandler<>(call);
        File file = new File(target);
        new Thread() {
            @Override
            public void run() {
                try (Response response = call.execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    file.getParentFile().mkdirs();
                    long total = response.body().contentLength(), current = 0;
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            current += n;
                            long done = current;
                            post(handler, new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoading(total, done, false);
                                }
                            });
                        }
                    }
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new ResponseInfo<File>());
                        }
                    });
                } catch (IOException e) {
                    file.delete();
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                        }
                    });
                }
            }
        }.start();
        return handler;
    }

    private void post(HttpHandler<File> handler, Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    r.run();
                }
            }
        });
    }
}
