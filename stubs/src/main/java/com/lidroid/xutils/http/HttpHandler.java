// Stand-in for xUtils 2 (com.lidroid.xutils): a running download (okhttp call) that can be
// cancelled; after cancel() no callback is delivered.
package com.lidroid.xutils.http;

import okhttp3.Call;

public class HttpHandler<T> {
    private final Call call;
    volatile boolean cancelled;

    public HttpHandler(Call call) {
        this.call = call;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
        call.cancel();
    }
}
