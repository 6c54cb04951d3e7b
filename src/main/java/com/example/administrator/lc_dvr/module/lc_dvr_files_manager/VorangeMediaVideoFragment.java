/*
 * Lists the recorded videos on the device in pages of 18 and groups them by hour under headers in
 * a three-column grid, so the user can play, download or delete them. loadData and load-more both
 * call getVideoData, which turns the XML reply into JSON, parses it with Gson, appends hour groups
 * to groupList, notifies the adapter and posts a message to mHandler. An edit toggle and the
 * header and child clicks keep selectedList in step with the selection flags on each item, and
 * each change posts SELECTED_CHANGE so mHandler can refresh the count, total size and buttons.
 * Deleting runs DeleteTask, whose replies remove items by their recorded positions and post
 * progress messages. Downloading saves one selected file under the SD path's VOC folder through
 * xUtils. Init sets the device clock, and destroy sends the playback exit command.
 */
package com.example.administrator.lc_dvr.module.lc_dvr_files_manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.MessageEvent;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.administrator.lc_dvr.base.BaseFragment;
import com.example.administrator.lc_dvr.base.VorangeType;
import com.example.administrator.lc_dvr.bean.VideoGroupModel;
import com.example.administrator.lc_dvr.common.adapter.MediaVideoAdapter;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.BaseViewHolder;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedGridLayoutManager;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedRecyclerViewAdapter;
import com.example.administrator.lc_dvr.common.constant.Constant;
import com.example.administrator.lc_dvr.common.customview.TipDialog;
import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.example.administrator.lc_dvr.common.utils.ToastUtils;
import com.example.administrator.lc_dvr.common.utils.XmlToJson;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.bean.VideoListModel;
import com.example.administrator.lc_dvr.service.FileUtil;
import com.google.gson.Gson;
import com.lc.device.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.media.MediaFileModel;
import com.media.MediaRootModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

public class VorangeMediaVideoFragment extends BaseFragment {
    private final int HEART_TIME = 5000;

    private SmartRefreshLayout sr_layout;
    private RadioButton rb_manage, rb_delete_cancel;
    private Button btn_download, btn_delete;
    private TextView tv_total_size, tv_choice_number, tv_delete, tv_delete_progress, tv_delete_video_size;
    private FrameLayout fl_bottom;
    private RecyclerView rv_video;
    private StringRequest stringrequest;
    private ProgressBar pb_delete_progressbar;
    private AlertDialog deleteDialog;
    private LinearLayout tabLay;
    private Button frontBtn, backBtn;

    //已选项集合
    private ArrayList<VideoListModel> selectedList;
    //分组相关集合和操作类
    private ArrayList<VideoGroupModel> groupList;

    /**
     * Built over groupList itself, so any change to that list appears only after one of the
     * adapter's notify calls.
     */
    private MediaVideoAdapter groupedListAdapter;

    /**
     * 下载
     **/
    private HttpUtils downloadManager;
    /**
     * Set on every progress callback of a download, so each holds the latest byte counts of the
     * most recent download for any code that reads these public statics.
     */
    public static long downloadTotal;
    public static long downloadCurrent;
    /**
     * True from the start of a download until it succeeds, fails or is cancelled; onStop and the
     * "10" event cancel downloadHandler only while it is true.
     */
    private boolean isDownload;
    private HttpHandler<File> downloadHandler;

    /**
     * Amount reported by the last list reply, or 0 when that reply could not be parsed; load-more
     * stops at 0.
     */
    private double pageAmount;
    private String name, filePath;
    /**
     * Guards the delete run: clearing it stops DeleteTask at its next item and makes later delete
     * replies skip the list changes.
     */
    private boolean isDeleteNow;
    /**
     * Offset sent as "from" in the list request; load-more sets it to the number of items already
     * held.
     */
    private int start = 0;
    /**
     * Counts consecutive 404 replies to the list request; any success or final failure resets it
     * to 0.
     */
    private int notFoundRetries = 0;
    private String time_tag = "";

    /**
     * Directory sent as the request's action: "dir" for the front list, "reardir" for the rear
     * one.
     */
    private String action = "dir";

    /**
     * 删除相关
     **/
    private static final int PERFORM_MANAGE = 3;
    /**
     * Message codes for mHandler; a failed list read uses the literal 2, and a message with code 0
     * only hides the progress bar.
     */
    private final static int SELECTED_CHANGE = 1;
    private static final int DELETE_PROGRESS = 5;
    private static final int DELETE_FAIL = 6;
    /**
     * Delete replies that have come back in the current run; mHandler compares it with
     * selectedList's size to detect the end.
     */
    private int deleteCount = 0;

    @Override
    protected int setViewId() {
        return R.layout.video_list_layout;
    }

    @Override
    protected void findView(View view) {
        rv_video = view.findViewById(R.id.rv_video);
        rb_manage = view.findViewById(R.id.rb_manage);
        tv_choice_number = view.findViewById(R.id.tv_choice_number);
        tv_total_size = view.findViewById(R.id.tv_total_size);
        btn_download = view.findViewById(R.id.btn_download);
        btn_delete = view.findViewById(R.id.btn_delete);
        fl_bottom = view.findViewById(R.id.fl_bottom);
        sr_layout = view.findViewById(R.id.sr_layout);
        tabLay = view.findViewById(R.id.tabLay);
        frontBtn = view.findViewById(R.id.frontBtn);
        backBtn = view.findViewById(R.id.backBtn);

        // Only D2 shows the front and rear tabs; on other types the list always uses "dir".
        if(VLCApplication.getVorangeType(getActivity()) == VorangeType.D2){
            tabLay.setVisibility(View.VISIBLE);
        }

        frontBtn.setSelected(true);
        backBtn.setSelected(false);
        frontBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to the front list resets paging and drops the current groups, with
                // their selection and its count, before loading "dir". These tabs are only shown
                // on D2.
                action = "dir";
                start = 0;
                time_tag = "";
                groupList.clear();
                selectedList.clear();
                mHandler.sendEmptyMessage(SELECTED_CHANGE);
                loadData();
                frontBtn.setSelected(true);
                backBtn.setSelected(false);
                frontBtn.setTextColor(getResources().getColor(R.color.white));
                backBtn.setTextColor(getResources().getColor(R.color.normal_black));
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to the rear list resets paging and drops the current groups, with
                // their selection and its count, before loading "reardir".
                action = "reardir";
                start = 0;
                time_tag = "";
                groupList.clear();
                selectedList.clear();
                mHandler.sendEmptyMessage(SELECTED_CHANGE);
                loadData();
                frontBtn.setSelected(false);
                backBtn.setSelected(true);
                frontBtn.setTextColor(getResources().getColor(R.color.normal_black));
                backBtn.setTextColor(getResources().getColor(R.color.white));
            }
        });
    }

    @Override
    protected void init() {
        // Registered here for the MessageEvent handler and unregistered in onDestroy, so the two
        // calls must stay paired.
        EventBus.getDefault().register(this);
        groupList = new ArrayList<>();
        selectedList = new ArrayList<>();
        fl_bottom.setVisibility(View.GONE);

        //是否正在删除文件
        isDeleteNow = false;
        //是否正在下载文件
        isDownload = false;
        downloadManager = new HttpUtils();
        time_tag = "-1";
        groupedListAdapter = new MediaVideoAdapter(getActivity(), groupList);
        rv_video.setAdapter(groupedListAdapter);

        // Lays the grouped list out three items per row, and the manager is given the adapter it
        // works with.
        GroupedGridLayoutManager manager = new GroupedGridLayoutManager(getActivity(), 3, groupedListAdapter);
        rv_video.setLayoutManager(manager);

        // Sets the device clock from the phone's current time 1 s after init, unless the screen
        // has been left by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    setTime();
            }
        }, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (stringrequest != null) {
            stringrequest.cancel();
            stringrequest = null;
        }
        // A download still running when the screen stops is cancelled, so its callbacks no longer
        // update the dialog.
        if (isDownload)
            if (downloadHandler != null)
                downloadHandler.cancel();
        // Clearing the flag stops a running DeleteTask at its next item check, and replies that
        // come back later leave the lists unchanged.
        if (isDeleteNow) {
            isDeleteNow = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends the playback exit command before the list requests are cancelled below; it is sent
        // without the fragment tag, so cancelAll(this) does not cancel it.
        startRec();
        EventBus.getDefault().unregister(this);
        if (stringrequest != null) {
            stringrequest.cancel();
            stringrequest = null;
        }
        // The list requests are cancelled here, not at onStop, which reloads nothing on return.
        VLCApplication.queue.cancelAll(this);
        if (groupList != null) {
            groupList.clear();
            groupList = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        // 根据POST的字符串做相应的处理
        if (event == null) {
            return;
        }
        // Only a message equal to "10" has an effect here, and only while a download is running.
        if ("10".equals(event.getMessage())) {
            if (isDownload)
                if (downloadHandler != null)
                    downloadHandler.cancel();
        }
    }

    @Override
    protected void initEvents() {
        rb_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own text tells the state: with the edit label it enters edit mode,
                // and with any other text it leaves edit mode.
                if ("编辑".equals(rb_manage.getText().toString())) {
                    MediaVideoAdapter.isEdit = true;
                    rb_manage.setText("取消");
                    fl_bottom.setVisibility(View.VISIBLE);

                    // Entering edit mode clears the selected flag on every group and child, so no
                    // earlier marks show in the new selection.
                    for (VideoGroupModel group : groupList) {
                        group.setGroupSelected(false);
                        for (VideoListModel child : group.getList()) {
                            child.setChildSelected(false);
                        }
                    }
                } else {
                    MediaVideoAdapter.isEdit = false;
                    rb_manage.setText("编辑");
                    fl_bottom.setVisibility(View.GONE);
                    // Leaving edit mode empties selectedList but keeps the items' flags; the next
                    // entry into edit mode clears those flags.
                    selectedList.clear();

                }
                // Both branches post SELECTED_CHANGE so the count, the total size and the button
                // states follow the new selection.
                Message message = new Message();
                message.what = SELECTED_CHANGE;
                mHandler.sendMessage(message);
                groupedListAdapter.notifyDataChanged();
            }
        });

        groupedListAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
                if (MediaVideoAdapter.isEdit) {
                    // A header tap toggles the whole group: a selected group clears all of its
                    // children from selectedList, and an unselected one adds all of them.
                    if (groupList.get(groupPosition).isGroupSelected()) {
                        groupList.get(groupPosition).setGroupSelected(false);
                        for (int i = 0; i < groupList.get(groupPosition).getList().size(); i++) {
                            groupList.get(groupPosition).getList().get(i).setChildSelected(false);
                            if (selectedList.contains(groupList.get(groupPosition).getList().get(i)))
                                selectedList.remove(groupList.get(groupPosition).getList().get(i));
                        }
                    } else {
                        groupList.get(groupPosition).setGroupSelected(true);
                        for (int i = 0; i < groupList.get(groupPosition).getList().size(); i++) {
                            groupList.get(groupPosition).getList().get(i).setChildSelected(true);
                            // The group and child positions are stored on each item because
                            // DeleteTask sorts by them and removes items from groupList at those
                            // indexes.
                            groupList.get(groupPosition).getList().get(i).setChildPosition(i);
                            groupList.get(groupPosition).getList().get(i).setGroupPosition(groupPosition);
                            // The contains check keeps an item from being listed twice when some
                            // of the group's children were already picked one by one.
                            if (!selectedList.contains(groupList.get(groupPosition).getList().get(i)))
                                selectedList.add(groupList.get(groupPosition).getList().get(i));
                        }
                    }
                    Message message = new Message();
                    message.what = SELECTED_CHANGE;
                    mHandler.sendMessage(message);
                    groupedListAdapter.notifyGroupChanged(groupPosition);
                }
            }
        });
        groupedListAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                // Outside edit mode a tap plays the file, and inside edit mode it toggles that one
                // child's selection.
                VideoListModel model = groupList.get(groupPosition).getList().get(childPosition);
                if (MediaVideoAdapter.isEdit) {
                    if (model.isChildSelected()) {
                        groupList.get(groupPosition).getList().get(childPosition).setChildSelected(false);
                        if (selectedList.contains(groupList.get(groupPosition).getList().get(childPosition)))
                            selectedList.remove(groupList.get(groupPosition).getList().get(childPosition));
                    } else {
                        groupList.get(groupPosition).getList().get(childPosition).setChildSelected(true);
                        groupList.get(groupPosition).getList().get(childPosition).setChildPosition(childPosition);
                        groupList.get(groupPosition).getList().get(childPosition).setGroupPosition(groupPosition);
                        if (!selectedList.contains(groupList.get(groupPosition).getList().get(childPosition)))
                            selectedList.add(groupList.get(groupPosition).getList().get(childPosition));
                    }
                    Message message = new Message();
                    message.what = SELECTED_CHANGE;
                    mHandler.sendMessage(message);
                    groupedListAdapter.notifyChildChanged(groupPosition, childPosition);
                } else {
                    // The player gets the full HTTP URL, built from the device host and the file's
                    // path on the device.
                    String url = getMediaHost() + model.getPath();
                    //进入播放页面
                    Intent liveIntent = new Intent(getActivity(), PlayerActivity.class);
                    liveIntent.putExtra("video_play", url);
                    liveIntent.putExtra("phone", 0);

                    // The item time was stored as "yyyy.MM.dd HH:mm:ss" while grouping; it is
                    // rewritten as "yyyy_MMdd_HHmmss" under the preference key "playFileTime"
                    // before the player starts.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                    SimpleDateFormat particular_sdf = new SimpleDateFormat("yyyy_MMdd_HHmmss");
                    Date date = null;
                    try {
                        date = sdf.parse(model.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    PreferenceUtil.commitString("playFileTime", particular_sdf.format(date));
                    startActivity(liveIntent);
                }
            }
        });
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download button is clickable only when exactly one item is selected, so
                // index 0 is the file to fetch.
                VideoListModel model = selectedList.get(0);
                name = model.getName();
                double size = model.getSize();

                filePath = getMediaHost() + model.getPath();
                // The local target is the SD path plus "/VOC/" plus the bare file name, the same
                // path startDownload writes to.
                final File dvrFile = new File(BitmapUtils.getSDPath() + "/VOC/" + name);
                // Converts bytes to megabytes rounded to one decimal: 52,428,800 bytes gives 50.0.
                // A local, so that the field pageAmount stays for load-more.
                size = size / 1024 / 1024;
                BigDecimal bg = new BigDecimal(size);
                final double mb = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                // An existing file is deleted only after the user confirms the re-download prompt;
                // with no file, the download starts at once.
                if (dvrFile.exists() && dvrFile.isFile()) {
                    final TipDialog tipDialog = new TipDialog(getActivity(), "文件已存在，您是否要重新下载？");
                    tipDialog.setDialogListener(new TipDialog.OnDialogListener() {
                        @Override
                        public void dialogPositiveListener(View view, DialogInterface dialog, int whichButton) {
                            FileUtil.deleteFile(new File(dvrFile.getPath()), false);
                            startDownload(mb);
                        }
                    }).showDialog();
                } else {
                    startDownload(mb);
                }
            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted until the user confirms, and the confirm button then starts
                // deleteVideo with the current selectedList.
                final TipDialog tipDialog = new TipDialog(getActivity(), "您确认要删除所选文件吗？");
                tipDialog.setDialogListener(new TipDialog.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener(View view, DialogInterface dialog, int whichButton) {
                        deleteVideo();
                    }
                }).showDialog();
            }
        });
        sr_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // 加载更多
                refreshData();
            }
        });
    }

    private void refreshData() {
        // pageAmount is 0 after an empty or unparsable page.
        if (pageAmount == 0) {
            ToastUtils.showNomalShortToast(getActivity(), "数据已经加载完毕！");
        } else {
            try {
                // Counts the children across all groups: two groups of 18 and 7 give 25, which
                // becomes the next "from" offset.
                int sumSize = 0;
                for (int i = 0; i < groupList.size(); i++) {
                    sumSize += groupList.get(i).getList().size();
                }
                Log.e("", "---start--" + start);
                // The log above still shows the previous offset, because start is updated only
                // after it.
                start = sumSize;
                getVideoData();
            } catch (Exception e) {
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void loadData() {
        // The list is requested only when a device Wi-Fi name is known; otherwise no progress bar
        // is shown and nothing is sent.
        if (VLCApplication.getDvrWifiName() != null) {
            showProgressBar("正在玩命加载中");
            getVideoData();
        }
    }

    private void getVideoData() {
        // Asks for up to 18 entries, counted backward from the offset in start, from the folder
        // named by action.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getMediaHost() + "/cgi-bin/Config.cgi?property=DCIM&format=all&count=18&backward=backward&from=" + start + "&action=" + action,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The load-more footer closes on every reply, whether it came from a first
                        // load or from load-more.
                        sr_layout.finishLoadMore();
                        notFoundRetries = 0;

                        // The device replies in XML; it is converted to JSON text so Gson can map
                        // it onto MediaRootModel.
                        JSONObject object = XmlToJson.convertXml2Json(response);
                        Log.e(object.toString());
                        String resultMedia = object.toString();

                        Gson gson = new Gson();
                        MediaRootModel mediaListBean = null;
                        try {
                            mediaListBean = gson.fromJson(resultMedia, MediaRootModel.class);

                            // Replies without a DCIM section fall back to the Normal section, so
                            // the code below reads only getDCIM.
                            if (mediaListBean.getDCIM() == null) {
                                mediaListBean.setDCIM(mediaListBean.getNormal());
                            }
                            // pageAmount holds the amount reported for this page. Any parse failure
                            // sets it to 0, which refreshData treats as no more data.
                            pageAmount = mediaListBean.getDCIM().getAmount();
                        } catch (Exception e) {
                            pageAmount = 0;
                        }
                        // The "no video" toast shows only when this page is empty and nothing was
                        // loaded before; an empty later page just adds nothing.
                        if (pageAmount == 0 && groupList.size() == 0) {
                            showToast("暂无视频数据");
                        } else {
                            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                            String firstTime;
                            try {
                                VorangeType vorangeType = VLCApplication.getVorangeType(getActivity());
                                // The first file's time, in "yyyy.MM.dd HH:mm:ss" form, opens the
                                // first group; on an empty file list get(0) throws and the catch
                                // below skips the page.
                                firstTime = sdf.format(simpleFormat.parse(mediaListBean.getDCIM().getFile().get(0).getTime()));

                                ArrayList<VideoListModel> tempFileList = new ArrayList<>();
                                /* 分组 */
                                String typeStr = "/thumb/Normal/F/";
                                for (int i = 0; i < mediaListBean.getDCIM().getFile().size(); i++) {
                                    MediaFileModel fileModel = mediaListBean.getDCIM().getFile().get(i);

                                    // Files of size 0 are skipped and appear in no group.
                                    if (fileModel.getSize() > 0) {
                                        VideoListModel item = new VideoListModel();
                                        // The display name is the text after the last "/" of the
                                        // device path; the full path is kept for playback,
                                        // thumbnails and deletion.
                                        String[] fileName = fileModel.getName().split("/");
                                        if (fileName.length > 0) {
                                            item.setName(fileName[fileName.length - 1]);
                                            item.setSize(fileModel.getSize());

                                            if (item.getName().contains("R."))
                                                typeStr = "/thumb/Normal/R/";

                                            if (fileModel.getName().contains("/mnt/mmc")) {
                                                typeStr = "/thumb";
                                            }
                                            item.setPath(fileModel.getName());
                                            // D2 builds thumbnail URLs from the bare name, and
                                            // other types from the full device path.
                                            if(vorangeType == VorangeType.D2) {
                                                item.setThumbImg(getMediaHost() + typeStr + item.getName());
                                            }else{
                                                item.setThumbImg(getMediaHost() + typeStr + item.getPath());
                                            }
                                            // Reformats the device time from "yyyy-MM-dd HH:mm:ss"
                                            // to "yyyy.MM.dd HH:mm:ss"; a time that cannot be
                                            // parsed throws and ends the page's grouping at that
                                            // file.
                                            String timeStr = sdf.format(simpleFormat.parse(fileModel.getTime()));
                                            item.setTime(timeStr);

                                            String timeTemp = item.getTime();
                                            item.setChildSelected(false);
                                            // The first 13 characters are "yyyy.MM.dd HH", so
                                            // files recorded in the same hour of the same day
                                            // share a group.
                                            if (timeTemp.substring(0, 13).equals(firstTime.substring(0, 13))) {
                                                tempFileList.add(item);
                                                //判断到最后了
                                                if (i == mediaListBean.getDCIM().getFile().size() - 1) {
                                                    ArrayList<VideoListModel> tempFileChildList = new ArrayList<>();
                                                    tempFileChildList.addAll(tempFileList);
                                                    VideoGroupModel groupModel = new VideoGroupModel(firstTime, false, tempFileChildList);
                                                    groupList.add(groupModel);
                                                }
                                            } else {
                                                // A new hour closes the open group under its first
                                                // file's time and starts a new group with this item,
                                                // whose time becomes the next header.
                                                ArrayList<VideoListModel> tempFileChildList = new ArrayList<>();
                                                tempFileChildList.addAll(tempFileList);
                                                VideoGroupModel groupModel = new VideoGroupModel(firstTime, false, tempFileChildList);
                                                groupList.add(groupModel);

                                                tempFileList.clear();
                                                firstTime = timeTemp;
                                                tempFileList.add(item);
                                                // A last file that starts a new hour closes its own group.
                                                if (i == mediaListBean.getDCIM().getFile().size() - 1) {
                                                    groupList.add(new VideoGroupModel(firstTime, false, new ArrayList<>(tempFileList)));
                                                }
                                            }
                                        }
                                    } else if (i == mediaListBean.getDCIM().getFile().size() - 1 && !tempFileList.isEmpty()) {
                                        // A skipped last file leaves the open group to be closed here.
                                        groupList.add(new VideoGroupModel(firstTime, false, new ArrayList<>(tempFileList)));
                                    }
                                }
                                // Each page starts its own groups, so an hour that spans two pages
                                // shows up under two headers.
                                Log.e("","------here---");
                            } catch (Exception e) {
                            }
                        }
                        // Refreshes the whole grid after the groups from this page have been
                        // appended.
                        groupedListAdapter.notifyDataSetChanged();
                        Message message = new Message();
                        // This message has code 0, so mHandler only hides the loading progress
                        // bar.
                        mHandler.sendMessage(message);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //再次重试: a 404 up to 10 times, 300 ms apart, while the screen is there.
                        // Any other failure, or the last 404, closes the HUD and the load-more
                        // with the read failure toast.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 404 && notFoundRetries++ < 10)
                        {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (groupList != null)
                                        getVideoData();
                                }
                            }, 300);
                        } else {
                            // Resets the 404 counter so the next load starts with a full set of
                            // retries.
                            notFoundRetries = 0;
                            sr_layout.finishLoadMore();
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                });

        // The fragment is the tag, so queue.cancelAll(this) in onDestroy cancels the list requests
        // still pending.
        stringRequest.setTag(this);
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Every message first hides the progress bar, whatever its code, and then runs the branch for
     * that code.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            hideProgressBar();

            if (msg.what == 2) {
                ToastUtils.showNomalShortToast(getContext(), "文件列表读取失败，请稍后再试！");
            } else if (msg.what == SELECTED_CHANGE) {
                // The count shows selectedList's size, which the click handlers keep free of
                // duplicates.
                tv_choice_number.setText(selectedList.size() + "");

                //总大小
                double totalSize = 0;
                for (VideoListModel bean : selectedList) {
                    totalSize = totalSize + bean.getSize();
                }
                // Bytes become megabytes; above 1024 MB the value is shown in gigabytes, so
                // 1,610,612,736 bytes give 1536 MB and show as 1.5G.
                totalSize = totalSize / 1024 / 1024;
                if (totalSize > 1024) {
                    totalSize = totalSize / 1024;
                    BigDecimal bg = new BigDecimal(totalSize);
                    double sizeNum = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_total_size.setText("（共" + sizeNum + "G）");
                } else {
                    BigDecimal bg = new BigDecimal(totalSize);
                    double sizeNum = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_total_size.setText("（共" + sizeNum + "M）");
                }

                // Delete becomes red and clickable for one or more selected items, and gray and
                // unclickable for none.
                if (selectedList.size() > 0) {
                    btn_delete.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.red_btn_bg));
                    btn_delete.setClickable(true);
                } else {
                    btn_delete.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_btn_bg2));
                    btn_delete.setClickable(false);
                }
                // Download becomes active only for exactly one selected item, matching
                // btn_download's use of index 0.
                if (selectedList.size() == 1) {
                    btn_download.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.orange_btn_bg));
                    btn_download.setClickable(true);
                } else {
                    btn_download.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_btn_bg2));
                    btn_download.setClickable(false);
                }

            } else if (msg.what == PERFORM_MANAGE) {
                // Taps the edit button in code, which leaves edit mode, clears the selection and
                // refreshes the adapter after a delete or download.
                rb_manage.performClick();
            } else if (msg.what == DELETE_PROGRESS) {
                // The bar's maximum is the selection size set in deleteVideo, so it fills as
                // replies come back.
                pb_delete_progressbar.setProgress(deleteCount);
                tv_delete_progress.setText(deleteCount + "");
                // The run counts as finished when the reply count equals the selection size; an
                // error reply posts DELETE_FAIL and does not add to the count.
                if (deleteCount == selectedList.size()) {
                    tv_delete.setText("删除成功");

                    // The task cancels its own timer on its first run, so it fires once, 2 s
                    // later, even though it is scheduled with a 2 s period.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sendClickManageMSG();
                            deleteDialog.dismiss();
                            timer.cancel();
                        }
                    }, 2000, 2000);
                }
            } else if (msg.what == DELETE_FAIL) {
                // Any failed delete request marks the dialog as failed and closes it after 2 s,
                // without leaving edit mode.
                tv_delete.setText("删除失败");
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        deleteDialog.dismiss();
                        timer.cancel();
                    }
                }, 2000, 2000);
            }
        }
    };

    /**
     * The host depends on the device type, and every request in this class is built on it.
     */
    private String getMediaHost() {
        return Constant.getHost(VLCApplication.getVorangeType(getActivity()));
    }

    /**
     * Asks the device to leave playback mode, and only a success is logged.
     */
    private void startRec() {
        LogFactory.e("VorangeMedia", "---开始退出回放模式---");
        StringRequest stringrequest = new StringRequest(Request.Method.GET, getMediaHost() + "/cgi-bin/Config.cgi?action=set&property=Playback&value=exit", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogFactory.e("VorangeMedia", "退出回放模式成功");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VLCApplication.queue.add(stringrequest);
    }

    private void setTime() {
        // The time fields are joined with "$" to form the value of the TimeSettings request.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss");
        String get_time = sdf.format(new java.util.Date());
        LogFactory.e("VorangeMedia", "---设置时间---" + get_time);
        StringRequest stringrequest = new StringRequest(Request.Method.GET, getMediaHost() + "/cgi-bin/Config.cgi?action=set&property=TimeSettings&value=" + get_time, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogFactory.e("VorangeMedia", "设置时间成功" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogFactory.e("VorangeMedia", "设置时间失败");
            }
        });
        VLCApplication.queue.add(stringrequest);
    }

    /**
     * Sends a single playback heartbeat request to the device, and only a success is logged.
     */
    private void mediaHeart() {
        StringRequest stringrequest = new StringRequest(Request.Method.GET, getMediaHost() + "/cgi-bin/Config.cgi?action=set&property=Playback&value=heartbeat", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogFactory.e("Setting", "-----回放发送心跳成功-----");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VLCApplication.queue.add(stringrequest);
    }

    /**
     * Shows a download dialog with the size in MB and then fetches filePath to the VOC folder
     * under the name set by the download button.
     */
    private void startDownload(double size) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_download_layout, null);
        final AlertDialog myDialog = builder.create();
        myDialog.setView(dialogView);
        final TextView tv_download = dialogView.findViewById(R.id.tv_download);
        final TextView tv_progress = dialogView.findViewById(R.id.tv_progress);
        final TextView tv_video_size = dialogView.findViewById(R.id.tv_video_size);
        final ProgressBar pb_progressbar = dialogView.findViewById(R.id.pb_progressbar);
        final RadioButton rb_cancel = dialogView.findViewById(R.id.rb_cancel);
        // Progress runs from 0 to 100 because onLoading reports a percentage, not bytes.
        pb_progressbar.setMax(100);
        pb_progressbar.setProgress(0);
        tv_video_size.setText("共" + size + "M");
        myDialog.show();
        myDialog.setCanceledOnTouchOutside(false);

        //正在下载
        isDownload = true;
        // The download handle is kept in a field so onStop, the "10" event and the cancel button
        // can stop the download.
        downloadHandler = downloadManager.download(filePath, BitmapUtils.getSDPath() + "/VOC/" + name, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Posts a "15" event when the download succeeds, and then adds the saved file to
                // the phone's media scan.
                EventBus.getDefault().post(new MessageEvent("15"));
                tv_download.setText("下载完成");
                FileUtil.fileScanVideo(getActivity(), BitmapUtils.getSDPath() + "/VOC/" + name);
                isDownload = false;
                // Closes the dialog 1 s after the result and leaves edit mode; the task cancels
                // its own timer, so it runs once.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendClickManageMSG();
                        myDialog.dismiss();
                        timer.cancel();
                    }
                }, 1000, 2000);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                tv_download.setText("下载失败");
                isDownload = false;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendClickManageMSG();
                        myDialog.dismiss();
                        timer.cancel();
                    }
                }, 1000, 2000);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The byte counts are copied into the public statics before the dialog is updated.
                downloadCurrent = current;
                downloadTotal = total;

                if (pb_progressbar != null)
                    pb_progressbar.setProgress((int) ((double) current / (double) total * 100));
                if (tv_progress != null)
                    tv_progress.setText(((int) ((double) current / (double) total * 100)) + "" + "%");
            }
        });

        // Cancelling leaves edit mode, stops the transfer and clears the flag at once, without
        // waiting for a callback.
        rb_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_manage.performClick();
                downloadHandler.cancel();
                isDownload = false;
                myDialog.dismiss();
            }
        });
    }

    /**
     * Lets timer tasks leave edit mode by posting to mHandler instead of touching the button
     * directly.
     */
    private void sendClickManageMSG() {
        Message message = new Message();
        message.what = PERFORM_MANAGE;
        mHandler.sendMessage(message);
    }

    /**
     * Builds the progress dialog for the current selection and starts DeleteTask; the dialog and
     * its views are kept in fields so mHandler can update and close them.
     */
    private void deleteVideo() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_delete_layout, null);
        deleteDialog = builder.create();
        deleteDialog.setView(dialogView);
        tv_delete = dialogView.findViewById(R.id.tv_delete);
        tv_delete_progress = dialogView.findViewById(R.id.tv_progress);
        tv_delete_video_size = dialogView.findViewById(R.id.tv_video_size);
        pb_delete_progressbar = dialogView.findViewById(R.id.pb_progressbar);
        rb_delete_cancel = dialogView.findViewById(R.id.rb_cancel);
        // The bar's maximum equals the number of selected files, and the text shows progress as
        // "done/total".
        pb_delete_progressbar.setMax(selectedList.size());
        pb_delete_progressbar.setProgress(0);
        tv_delete_progress.setText("0");
        tv_delete_video_size.setText("/" + selectedList.size());
        deleteDialog.show();
        deleteDialog.setCanceledOnTouchOutside(false);

        //正在删除文件
        isDeleteNow = true;
        // The count starts again from 0 for each run, because mHandler's end test compares it with
        // the selection size.
        deleteCount = 0;
        // The task starts before the cancel listener is attached; cancelling only clears the flag,
        // so requests already sent still run on the device.
        new DeleteTask().execute();

        // Cancel stops the loop through isDeleteNow and leaves edit mode, which also empties
        // selectedList.
        rb_delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDeleteNow = false;
                rb_manage.performClick();
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Sorts the selection and sends one delete request per file, off the main thread, checking
     * isDeleteNow before each request.
     */
    private class DeleteTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            //从大到小排列
            for (int i = 0; i < selectedList.size() - 1; i++) {
                // Sorts in place by group position and then child position, highest first, so
                // removing each item by its stored indexes never shifts the indexes of items still
                // waiting.
                for (int j = i + 1; j < selectedList.size(); j++) {
                    VideoListModel tempChildBean = selectedList.get(i);
                    if (selectedList.get(i).getGroupPosition() < selectedList.get(j).getGroupPosition()) {
                        selectedList.set(i, selectedList.get(j));
                        selectedList.set(j, tempChildBean);
                    } else if (selectedList.get(i).getGroupPosition() == selectedList.get(j).getGroupPosition()) {
                        if (selectedList.get(i).getChildPosition() < selectedList.get(j).getChildPosition()) {
                            selectedList.set(i, selectedList.get(j));
                            selectedList.set(j, tempChildBean);
                        }
                    }
                }
            }

            // The device type decides the path form below and stays the same for the whole run.
            VorangeType vorangeType = VLCApplication.getVorangeType(getActivity());
            //逐步删除
            for (int i = 0; i < selectedList.size(); i++) {
                try {
                    // Waits 200 ms before each request, so a cancel that arrives in that gap stops
                    // the run before the next file.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A cancel stops only the requests not yet sent; replies to those already queued
                // are still counted.
                if (!isDeleteNow)
                    break;
                final int groupPosition = selectedList.get(i).getGroupPosition();
                final int childPosition = selectedList.get(i).getChildPosition();
                String delFilename = selectedList.get(i).getPath();
                // C5 and C6 take the path with every "/" replaced by "$"; other types take the
                // path unchanged.
                if(vorangeType == VorangeType.C5||vorangeType == VorangeType.C6){
                    delFilename = delFilename.replace("/","$");
                }
                // The path goes straight into the property parameter of the del action.
                String url = getMediaHost() + "/cgi-bin/Config.cgi?action=del&property=" + delFilename;
                LogFactory.e("D2", "----delurl---" + url);
                StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The count rises before the cancel check, so replies that come back after
                        // a cancel still count toward the total.
                        deleteCount++;
                        if (!isDeleteNow)
                            return;

                        // Removes the child at its stored index; because of the descending sort,
                        // later replies refer to lower positions that this removal has not
                        // shifted.
                        VideoGroupModel tempGroup = groupList.get(groupPosition);
                        ArrayList<VideoListModel> children = tempGroup.getList();
                        children.remove(childPosition);
                        tempGroup.setList(children);

                        // A group left with no children is removed, and its header disappears at
                        // the next adapter refresh.
                        if (tempGroup.getList().size() == 0)
                            groupList.remove(groupPosition);
                        else
                            groupList.set(groupPosition, tempGroup);

                        // Each successful delete posts DELETE_PROGRESS, which moves the bar and
                        // checks whether the run is finished.
                        Message message = new Message();
                        message.what = DELETE_PROGRESS;
                        mHandler.sendMessage(message);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request posts DELETE_FAIL, which marks the dialog as failed;
                        // the other requests of the run keep going.
                        Message message = new Message();
                        message.what = DELETE_FAIL;
                        mHandler.sendMessage(message);
                    }
                });
                // Requests go onto the shared queue without the fragment tag, so cancelAll(this)
                // in onDestroy does not cancel them.
                VLCApplication.queue.add(request);
            }
            // Nothing is returned; progress and the result reach the UI only through mHandler
            // messages.
            return null;
        }
    }

}
