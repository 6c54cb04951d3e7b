/*
 * Retrofit interface for the cloud endpoints; RetrofitManager builds its implementation, and each
 * method returns a Call that the caller must enqueue or execute. Each request takes a header map.
 * GET requests send their parameters in the query string, and form POSTs send them in a
 * URL-encoded body. All methods return the raw ResponseBody for the caller to parse.
 */
package com.example.administrator.lc_dvr.common.retrofit;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app's cloud API, relative to the base URL of RetrofitManager.
 */
public interface ApiService {

    /**
     * With no leading slash, the path is appended to the base URL's path instead of replacing it.
     */
    @GET("app/version")
    Call<ResponseBody> updateAPP(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("person/byMobile")
    Call<ResponseBody> getPersonInfoByMobile(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("person/carnumber")
    Call<ResponseBody> syncCarNumber(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("consult/log")
    Call<ResponseBody> writeConsultLog(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * count is sent as the count query parameter.
     */
    @GET("qiniu/token")
    Call<ResponseBody> getQiniuToken(@HeaderMap Map<String, String> headers, @Query("count") int count);

    /**
     * The four arguments become page, pagesize, type and unitcode query parameters.
     */
    @GET("unit/videos")
    Call<ResponseBody> getUnitVideoList(@HeaderMap Map<String, String> headers, @Query("page") int page,
                                        @Query("pagesize") int pageSize, @Query("type") String type,
                                        @Query("unitcode") String unitCode);

    @FormUrlEncoded
    @POST("video/read")
    Call<ResponseBody> readFind(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("video/log")
    Call<ResponseBody> uploadVideoLog(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);
}
