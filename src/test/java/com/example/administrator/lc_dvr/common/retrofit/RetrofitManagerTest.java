package com.example.administrator.lc_dvr.common.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.administrator.lc_dvr.common.utils.NetUtils;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.CloudApi;

@RunWith(RobolectricTestRunner.class)
public class RetrofitManagerTest {

    private CloudApi api;

    @Before
    public void setUp() throws Exception {
        api = CloudApi.start(new File("stubs/data/cloud-api.txt"), 0);
        PreferenceUtil.commitString("api_base_url", api.url());
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** Enqueues as the app does and idles the main looper until the callback has run there. */
    private static Response<ResponseBody> enqueue(Call<ResponseBody> call) throws InterruptedException {
        final Object[] result = new Object[1];
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result[0] = response;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                result[0] = t;
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(result[0]), result[0] instanceof Response);
        @SuppressWarnings("unchecked") Response<ResponseBody> response = (Response<ResponseBody>) result[0];
        return response;
    }

    @Test
    public void plateReachesTheServerAndAMissingPersonIsRefused() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("personcode", "P0001");
        params.put("carnumber", "京A12345");
        Response<ResponseBody> ok = enqueue(RetrofitManager.getInstance().create().sysnCarNumber(NetUtils.getHeaders(), params));
        assertEquals(200, ok.code());
        assertEquals("京A12345", api.plates.get("P0001"));

        params.put("personcode", "");
        params.put("carnumber", "京B00000");
        Response<ResponseBody> refused = enqueue(RetrofitManager.getInstance().create().sysnCarNumber(NetUtils.getHeaders(), params));
        assertEquals(400, refused.code());
        assertFalse(refused.isSuccessful());
        assertEquals(1, api.plates.size());
    }
}
