/*
 * Shows a paged list of short videos for the stored unit code, fetched from the server in pages of
 * 20 and shown in a vertical RecyclerView through the adapter. onCreateView builds the views,
 * wires refresh, load-more and the empty-view retry, registers a local receiver for "refreshVideo"
 * and makes the first request. Every list request goes through refreshData, which appends parsed
 * items to videoList and notifies the adapter. Playback stops when the fragment is hidden or when
 * the row holding the current video is detached. Play-state changes reported by the adapter go to
 * updateNewVideoLog, which keeps the last status and the returned log id between calls.
 */
package com.example.administrator.lc_dvr.module.lc_report;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.bean.VideoBean;
import com.example.administrator.lc_dvr.common.adapter.AdapterRecyclerViewVideo;
import com.example.administrator.lc_dvr.common.retrofit.RetrofitManager;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.example.administrator.lc_dvr.common.utils.NetUtils;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.lc.device.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhangqie.zqvideolibrary.VideoStatusListener;
import com.zhangqie.zqvideolibrary.ZQMediaManager;
import com.zhangqie.zqvideolibrary.ZQUtils;
import com.zhangqie.zqvideolibrary.ZQVideoPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoFragment extends Fragment {
    private LocalReceiver localReceiver;
    private IntentFilter intentFilter;
    private LocalBroadcastManager localBroadcastManager;
    private SmartRefreshLayout sr_layout; //刷新
    private RecyclerView rc_video;
    private ArrayList<VideoBean> videoList;//视频资讯集合
    private AdapterRecyclerViewVideo videoAdapter;
    private ImageView iv_empty;
    private RelativeLayout rl_empty;
    /**
     * One-based number of the last requested page; load-more raises it before the request, and a
     * failed load-more lowers it again.
     */
    private int page = 1;
    private int pagesize = 20;
    private ObjectAnimator objectAnimator;
    /**
     * Id read from the last successful readFind reply; 0 until one arrives, and sent back to the
     * server only when above 0.
     */
    private Integer logId = 0;
    /**
     * Last status handled by updateNewVideoLog, as an int; starting at -1 makes the first call
     * take that method's first branch whatever the status.
     */
    private Integer curStatus = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(setViewId(), container, false);
        findView(view);
        init();
        initEvents();

        // Registered after the views and adapter exist, because the receiver calls loadData, which
        // uses rl_empty, videoList and videoAdapter; onDestroy unregisters it.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        intentFilter = new IntentFilter();
        intentFilter.addAction("refreshVideo");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);   //动态注册本地广播接收器
        // The first load runs as loadType 0, so its callback finishes the refresh indicator.
        loadData();
        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding acts here; showing the fragment again neither reloads the list nor resumes a
        // video.
        if (hidden) {
            ZQVideoPlayer.releaseAllVideos(); //停止视频播放
        }
    }

    /**
     * 初始化布局
     */
    protected int setViewId() {
        return R.layout.fragment_video;
    }

    /**
     * 查找控件
     */
    protected void findView(View view) {
        rc_video = view.findViewById(R.id.rc_video);
        sr_layout = view.findViewById(R.id.sr_layout);
        rl_empty = view.findViewById(R.id.rl_empty);
        iv_empty = view.findViewById(R.id.iv_empty);
    }

    /**
     * 初始化数据
     */
    protected void init() {
        // Created before the adapter and handed to it; refreshData, loadData and the refresh
        // listener add to or clear this list and then notify the adapter.
        videoList = new ArrayList<>();
        videoAdapter = new AdapterRecyclerViewVideo(getActivity(), videoList, new VideoStatusListener() {
            @Override
            public void statusChange(String videoId, String operation) {
                LogFactory.e("FindFragment", "--------视频状态----" + operation);
                updateNewVideoLog(videoId, operation);
            }
        });
        // Rotates the empty-state icon to 3600 degrees over 20000 ms, which is 10 turns at 2
        // seconds each; it spins from a retry click until a request callback cancels it.
        objectAnimator = ObjectAnimator.ofFloat(iv_empty, "rotation", 360f * 10f);
        objectAnimator.setDuration(20000);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rc_video.setLayoutManager(linearLayoutManager);
        rc_video.setAdapter(videoAdapter);
        rc_video.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                ZQVideoPlayer video = view.findViewById(R.id.videoview);
                if (video != null && ZQUtils.dataSourceObjectsContainsUri(video.dataSourceObjects, ZQMediaManager.getCurrentDataSource())) {
                    ZQVideoPlayer.releaseAllVideos();
                }
            }
        });
    }

    /**
     * 初始化控件点击事件
     */
    protected void initEvents() {
        sr_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Paging is reset to the first page of 20, as in loadData, but the empty view is
                // not hidden here.
                page = 1;
                pagesize = 20;
                // The list is cleared before page 1 is requested, so the totalCount comparison
                // counts from zero; the adapter is told at once, so no row is bound from it.
                videoList.clear();
                videoAdapter.notifyDataSetChanged();
                refreshData(page, pagesize, 0);
            }
        });

        sr_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is advanced before the request, so the request asks for the next page;
                // a failed request steps it back.
                page++;
                refreshData(page, pagesize, 1);
            }
        });

        rl_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                objectAnimator.start();
                loadData();
            }
        });
    }

    /**
     * 请求数据
     */
    protected void loadData() {
        // Page and pagesize are reset so the request always starts at page 1 with 20 items, into
        // an empty list.
        rl_empty.setVisibility(View.GONE);
        videoList.clear();
        videoAdapter.notifyDataSetChanged();
        page = 1;
        pagesize = 20;
        // With loadType 0, a failed request shows the empty view again, so the user can tap to
        // retry.
        refreshData(page, pagesize, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set to null after cancelling, so a request callback arriving later skips its own cancel
        // through the null check.
        if (objectAnimator != null) {
            objectAnimator.cancel();
            objectAnimator = null;
        }
        // Pairs with the registration in onCreateView.
        localBroadcastManager.unregisterReceiver(localReceiver);   //最后要取消注册
    }

    /**
     * 刷新数据
     */
    private void refreshData(int page, int pageSize, int loadType) {
        // The unit code stored in preferences filters the list; an unset code is sent as an empty
        // string.
        String unitCode = PreferenceUtil.getString("unitcode", "");
        LogFactory.e("News", "----加载视频-" + unitCode);
        // The page and size passed here are this call's arguments; inside the callbacks the name
        // page still means the argument, so the field is changed through VideoFragment.this.
        RetrofitManager.getInstance().create().getUnitVideoList(NetUtils.getHeaders(), page,
                pageSize, "小视频", unitCode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogFactory.e("FindFragment", "---网络请求视频成功---");
                // Only a 200 reply is parsed; any other code goes to the else branch below.
                if (response.code() == 200) {
                    try {
                        // The body is read as a string once and parsed as JSON; a missing data or
                        // list key throws JSONException and nothing further is added.
                        JSONObject data = new JSONObject(response.body().string());
                        JSONArray jsonArray = data.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element of data.list becomes one VideoBean and is appended, so
                            // pages accumulate in request order.
                            VideoBean bean = new Gson().fromJson(jsonArray.get(i).toString(), VideoBean.class);
                            videoList.add(bean);
                        }
                        // Load-more is switched off once the list size equals totalCount, and on
                        // again after a reload. For example, totalCount 45 with pagesize 20 ends
                        // after page 3 (20 + 20 + 5). The count only matches if the list starts
                        // empty, which a refresh or reload ensures.
                        sr_layout.setEnableLoadMore(data.getJSONObject("data").getInt("totalCount") != videoList.size());  //加载所有数据
                        videoAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // loadType says which indicator to stop: 0 for refresh or first load, 1
                        // for load-more. Doing it in finally stops the indicator even when parsing
                        // throws.
                        if (loadType == 0) {
                            sr_layout.finishRefresh();
                        } else {
                            sr_layout.finishLoadMore();
                        }
                        // Every 200 reply hides the empty view, including one with an empty list
                        // or one whose parsing threw.
                        rl_empty.setVisibility(View.GONE);
                    }
                } else {
                    // A refused request stops its indicator too, as in onFailure.
                    if (loadType == 0) {
                        sr_layout.finishRefresh();
                    } else {
                        sr_layout.finishLoadMore();
                        // Stepping the field back means the next load-more asks for the same page
                        // again.
                        VideoFragment.this.page--;
                    }
                    // Unlike onFailure, a non-200 reply shows the empty view for load-more as well
                    // as for a first load.
                    rl_empty.setVisibility(View.VISIBLE);
                }
                // Stops the retry spinner once any reply arrives.
                if (objectAnimator != null) objectAnimator.cancel();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                LogFactory.e("FindFragment", "---视频加载失败---" + e.toString());
                if (loadType == 0) {
                    sr_layout.finishRefresh();
                    // The empty view appears only when a first load or refresh fails, so rows
                    // already shown stay after a failed load-more.
                    rl_empty.setVisibility(View.VISIBLE);
                } else {
                    sr_layout.finishLoadMore();
                    // Undoes the increment made in onLoadMore.
                    VideoFragment.this.page--;
                }
                if (objectAnimator != null) objectAnimator.cancel();
            }
        });
    }

    /**
     * 视频播放、暂停、停止状态上传
     * videoId state
     */
    private void updateNewVideoLog(String videoId, String status) {
        // The first branch handles any status other than "1", and a "1" that arrives when the last
        // status was not 1; a "1" right after another "1" goes to the else branch. For example,
        // curStatus -1 with status "1" takes the first branch and sends no id.
        if (!"1".equals(status) || curStatus != 1) {  //当前视频不是在播放时
            // Saved before the request is sent, so it holds even if the request fails; a status
            // that is not a number throws NumberFormatException here and nothing is sent.
            curStatus = Integer.parseInt(status);
            Map<String, String> map = new HashMap<>();
            map.put("videoid", videoId);
            map.put("personcode", PreferenceUtil.getString("personcode", ""));
            // The stored id goes only with a stop status: status "0" with logId 12 sends id "12",
            // while status "2" sends only the video and person code.
            if ("0".equals(status) && logId > 0) {  //视频停止
                map.put("id", String.valueOf(logId));
            }
            RetrofitManager.getInstance().create().readFind(NetUtils.getHeaders(), map).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (200 == response.code()) {
                        try {
                            String str = response.body().string();
                            JSONObject obj = new JSONObject(str);
                            // Whatever id the server returns replaces logId, and later stop or
                            // repeat-play calls send it back.
                            logId = obj.getJSONObject("data").getInt("id");
                            LogFactory.e("VideoFragment", "---news:--" + str + "----" + String.valueOf(logId));
                        } catch (Exception e) {
                            LogFactory.e("VideoFragment", "---VideoFragment is error:--" + e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LogFactory.e("VideoFragment", "---VideoFragment is error:--");
                }
            });

        } else {
            // Reached only for status "1" when curStatus is already 1, meaning a second play
            // report without a stop between them.
            final Map<String, String> map = new HashMap<>();
            map.put("videoid", videoId);
            map.put("personcode", PreferenceUtil.getString("personcode", ""));
            // The stored id is sent when one is known, so the server can match this call to the
            // record it returned earlier.
            if (logId > 0) {
                map.put("id", String.valueOf(logId));
            }
            RetrofitManager.getInstance().create().readFind(NetUtils.getHeaders(), map).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (200 == response.code()) {
                        // In this branch the status is saved only after a 200 reply, unlike the
                        // first branch, which saves it before sending.
                        curStatus = Integer.parseInt(status);
                        try {
                            String str = response.body().string();
                            JSONObject obj = new JSONObject(str);
                            logId = obj.getJSONObject("data").getInt("id");
                            LogFactory.e("VideoFragment", "---news:--" + str + "----" + String.valueOf(logId));
                            // A second request without an id follows the first, and the id it
                            // returns replaces logId, so later calls refer to this newer record.
                            Map<String, String> map2 = new HashMap<>();
                            map2.put("videoid", videoId);
                            map2.put("personcode", PreferenceUtil.getString("personcode", ""));
                            RetrofitManager.getInstance().create().readFind(NetUtils.getHeaders(), map2).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    if (200 == response.code()) {
                                        try {
                                            String str = response.body().string();
                                            JSONObject obj = new JSONObject(str);
                                            logId = obj.getJSONObject("data").getInt("id");
                                            LogFactory.e("VideoFragment", "---news:--" + str + "----" + String.valueOf(logId));
                                        } catch (Exception e) {
                                            LogFactory.e("VideoFragment", "---VideoFragment is error:--" + e);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    LogFactory.e("VideoFragment", "---VideoFragment is error:--");
                                }
                            });
                        } catch (Exception e) {
                            LogFactory.e("VideoFragment", "---VideoFragment is error:--" + e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LogFactory.e("VideoFragment", "---VideoFragment is error:--");
                }
            });
        }


    }


    /**
     * 视频播放、暂停、停止状态上传
     * videoId opertion
     */
    private void updateVideoLog(String videoId, String opertion) {
        // Sends one record of video id, operation and person code to uploadVideoLog.
        Map<String, String> map = new HashMap<>();
        map.put("videoid", videoId);
        map.put("opertion", opertion);
        map.put("personcode", PreferenceUtil.getString("personcode", ""));
        RetrofitManager.getInstance().create().uploadVideoLog(NetUtils.getHeaders(), map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 200 reply is logged; other codes and failures leave no trace, and nothing
                // is retried.
                if (200 == response.code())
                    LogFactory.e("FindFragment", "-----上传视频状态成功----" + videoId + "---" + opertion);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * 刷新本地广播
     */
    class LocalReceiver extends BroadcastReceiver {
        /**
         * Any broadcast sent through the local manager with action "refreshVideo" reloads the list
         * from page 1 through loadData, clearing the rows already shown.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogFactory.e("HelpFrame", "------刷新视频收到广播---" + intent.getAction());
            loadData();
        }
    }

}
