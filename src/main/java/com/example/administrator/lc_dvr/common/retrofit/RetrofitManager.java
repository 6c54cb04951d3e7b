package com.example.administrator.lc_dvr.common.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.example.administrator.lc_dvr.common.constant.Constant;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

/**
 * Builds the cloud API service. Its base URL is the preference api_base_url, Constant.API_BASE_URL
 * when unset; a changed preference takes effect at the next create(). Callbacks run on the main
 * thread, as the callers touch their views there.
 */
public class RetrofitManager {

    private static final RetrofitManager instance = new RetrofitManager();
    private Retrofit retrofit;

    public static RetrofitManager getInstance() {
        return instance;
    }

    public synchronized ApiService create() {
        String baseUrl = PreferenceUtil.getString("api_base_url", Constant.API_BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            final Handler main = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(new Executor() {
                @Override
                public void execute(Runnable command) {
                    main.post(command);
                }
            }).build();
        }
        return retrofit.create(ApiService.class);
    }
}
