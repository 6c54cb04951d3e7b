/*
 * Sends HTTP requests with OkHttp inside SafeAsyncTask subclasses, one task per call, as a GET, a
 * form POST, a JSON POST or a multipart file upload. Every variant builds a fresh OkHttpClient
 * with TIMEOUT seconds for connect, read and write, runs the call synchronously in call(), and
 * returns the whole response body as a String. The task hooks send that string to
 * ResultListener.onSuccess and send an exception to onFail, and the onFinally hook hides the HUD
 * and calls listener.onFinally. The optional progress HUD lives in the single kProgressHUD field,
 * so a second showProgress on the same instance replaces the reference held by the first.
 */
package com.example.administrator.lc_dvr.common.core;

import android.content.Context;

import com.example.administrator.lc_dvr.common.utils.CommonUtil;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkRequest {
    /**
     * Context handed to KProgressHUD.create each time a HUD is shown.
     */
    private Context mContext;
    /**
     * Most recently created HUD; null until the first request with isProgress true, and not set
     * back to null after dismiss.
     */
    private KProgressHUD kProgressHUD;
    public NetworkRequest(Context context){
        this.mContext=context;
    }

    /**
     * Seconds used separately for the connect, read and write timeouts of every client built here.
     */
    public  static final int TIMEOUT = 50;
    /**
     * Convenience overload with no progress HUD (isProgress false) that reports exceptions to
     * onFail (isError true).
     */
    public void mapRequest(final String url, Map<String ,String> map , ResultListener listener){
        mapRequest(url,map,false,true,listener);
    }

    /**
     * isProgress shows a HUD before the request; isError only decides whether an exception reaches
     * listener.onFail, while listener.onFinally is called from onFinally either way.
     */
    public void mapRequest(final String url, Map<String ,String> map ,final boolean isProgress,final boolean isError, final ResultListener listener){
        LogFactory.e("NetworkRequest","-----gethttpurl---"+url );
        new SafeAsyncTask<Object>(){
            @Override
            public Object call() throws Exception {
                // A new client per request, so no connection pool or cache is shared between
                // calls.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
                builder.readTimeout(TIMEOUT, TimeUnit.SECONDS);
                builder.writeTimeout(TIMEOUT, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                // No method is set, so OkHttp sends a GET to the url exactly as given.
                Request request = new Request.Builder()
                        .url(url).build();
                // execute() blocks until the response arrives; a network failure or timeout throws
                // an IOException, which goes to onException instead of onSuccess.
                Response response = client.newCall(request).execute();
                // The body is read in full into one String; an HTTP error status such as 404 or
                // 500 is not an exception here, so that body still reaches onSuccess.
                String res = response.body().string();
                LogFactory.e("","---httpres--"+res);
                return res;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The HUD appears only on request. When none was ever created, hideProgress skips
                // the dismiss because kProgressHUD is still null.
                if (isProgress){
                    showProgress("加载中，请稍后…");
                }
            }

            @Override
            protected void onSuccess(Object s) throws Exception {
                super.onSuccess(s);
                // When CommonUtil treats the result as empty, onSuccess is skipped and onFail is
                // not called either.
                if (CommonUtil.isNotEmpty(s)) {
                    listener.onSuccess(s);
                }

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                e.printStackTrace();
                // onFail receives an empty string rather than the exception, so the cause only
                // appears in the printed stack trace.
                if (isError){
                    listener.onFail("");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hideProgress();
                listener.onFinally();
            }
        }.execute();
    }

    /**
     * Same defaults as the GET overload: no HUD, and exceptions reported to onFail.
     */
    public void mapRequestPost(final String url, Map<String,String> map , ResultListener listener){
        mapRequestPost(url,map,false,true,listener);
    }

    public void mapRequestPost(final String url, Map<String,String> mapParams ,boolean isProgress,boolean isError, final ResultListener listener){
        LogFactory.e("NetworkRequest","-----httpurl--post-"+url );
        new SafeAsyncTask<Object>(){
            @Override
            public Object call() throws Exception {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
                builder.readTimeout(TIMEOUT, TimeUnit.SECONDS);
                builder.writeTimeout(TIMEOUT, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                // Each map entry becomes a URL-encoded form field; a map that CommonUtil judges
                // empty gives an empty form body that is still sent as a POST.
                final FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                if (CommonUtil.isNotEmpty(mapParams)) {
                    for (Iterator<String> iterator = mapParams.keySet().iterator(); iterator.hasNext();) {
                        String key = iterator.next();
                        formBuilder.add(key, mapParams.get(key));
                    }
                }
                Request request = new Request.Builder().url(url).post(formBuilder.build()).build();
                Response response = client.newCall(request).execute();
                String res = response.body().string();
                LogFactory.e("","---httpres--"+res);
                return res;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (isProgress){
                    showProgress("加载中，请稍后…");
                }
            }

            @Override
            protected void onSuccess(Object s) throws Exception {
                super.onSuccess(s);
                if (CommonUtil.isNotEmpty(s)) {
                    listener.onSuccess(s);
                }

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                e.printStackTrace();
                if (isError){
                    listener.onFail("");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hideProgress();
                listener.onFinally();
            }
        }.execute();
    }

    /**
     * mapParams here is a ready-made JSON string and is sent unchanged as the body; nothing on
     * this side builds or checks it.
     */
    public void mapRequestPostJSON(final String url, final String mapParams ,boolean isProgress,boolean isError, final ResultListener listener){
        LogFactory.e("NetworkRequest","-----httpurl--post-"+url );
        new SafeAsyncTask<Object>(){
            @Override
            public Object call() throws Exception {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
                builder.readTimeout(TIMEOUT, TimeUnit.SECONDS);
                builder.writeTimeout(TIMEOUT, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                // The charset in the media type makes RequestBody.create encode the string as
                // UTF-8 bytes.
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(JSON,mapParams );
                Request request = new Request.Builder().url(url)
                        .post(requestBody)
                        .build();
                Response response = client.newCall(request).execute();
                // isSuccessful (status 200 to 299) is only logged; the body is returned whatever
                // the status.
                LogFactory.e("NetworkRequest","---httpsuc--"+ response.isSuccessful() );
                String res = response.body().string();
                LogFactory.e("NetworkRequest","---httpres--"+res);
                return res;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (isProgress){
                    showProgress("加载中，请稍后…");
                }
            }

            @Override
            protected void onSuccess(Object s) throws Exception {
                super.onSuccess(s);
                if (CommonUtil.isNotEmpty(s)) {
                    listener.onSuccess(s);
                }

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                e.printStackTrace();
                if (isError){
                    listener.onFail("");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hideProgress();
                listener.onFinally();
            }
        }.execute();
    }

    /**
     * Posts one file as a multipart form part named "file", with the file's own name as the
     * filename.
     */
    public void mapRequestUpload(final String url, final File file,boolean isProgress, boolean isError, final ResultListener listener){
        LogFactory.e("NetworkRequest","-----httpurl--post-"+url );
        new SafeAsyncTask<Object>(){
            @Override
            public Object call() throws Exception {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
                builder.readTimeout(TIMEOUT, TimeUnit.SECONDS);
                builder.writeTimeout(TIMEOUT, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                // The body streams the file when the request is written, so the file must still
                // exist when call() runs. A name containing ".png" anywhere switches the type to
                // image/png: "photo.png" and "a.png.bak" match, while "clip.mp4" and "IMG.PNG"
                // stay application/octet-stream because contains is case-sensitive.
                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                if(file.getName().contains(".png")){
                    body = RequestBody.create(MediaType.parse("image/png"), file);
                }
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addPart(Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + file.getName() + "\""), body)
                        .build();
                Request request = new Request.Builder().url(url)
                        .post(requestBody)
                        .build();
                Response response = client.newCall(request).execute();
                LogFactory.e("NetworkRequest","---httpsuc--"+ response.isSuccessful() );
                String res = response.body().string();
                LogFactory.e("NetworkRequest","---httpres--"+res);
                return res;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (isProgress){
                    showProgress("加载中，请稍后…");
                }
            }

            @Override
            protected void onSuccess(Object s) throws Exception {
                super.onSuccess(s);
                if (CommonUtil.isNotEmpty(s)) {
                    listener.onSuccess(s);
                }

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                e.printStackTrace();
                if (isError){
                    listener.onFail("");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hideProgress();
                listener.onFinally();
            }
        }.execute();
    }




    /**
     * Builds a new HUD on every call and stores it in kProgressHUD; setCancellable(true) lets the
     * user close it, which does not stop the request.
     */
    private void showProgress(String label) {
// 进度条
        kProgressHUD = KProgressHUD.create(mContext);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setLabel(label);
        kProgressHUD.setCancellable(true);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.show();
    }

    /**
     * The null check covers an instance that never showed a HUD; once one has been shown, the
     * field keeps pointing at it.
     */
    private void hideProgress() {
        if (kProgressHUD!=null){
            kProgressHUD.dismiss();
        }
    }
}
