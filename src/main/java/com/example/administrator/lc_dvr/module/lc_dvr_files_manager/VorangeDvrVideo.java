/*
 * Lists the dash camera's video files in hour groups, lets the user play, download or delete them,
 * and resets the camera's mode when the fragment is destroyed. The device talks over Volley GET
 * requests, and each XML answer is turned into JSON with a Function.Status check. loadData sends a
 * mode-switch request first and fetches the list only when that request returns status 0. RankTask
 * then sorts the shared VLCApplication.dvrVideoList and splits it into groupList, which the
 * grouped adapter shows. In edit mode, taps fill selectedList, and the download button and
 * DeleteTask read it. Background work reports back through mHandler's message codes.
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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.MessageEvent;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.administrator.lc_dvr.base.BaseFragment;
import com.example.administrator.lc_dvr.bean.VideoGroup;
import com.example.administrator.lc_dvr.common.constant.Constant;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.BaseViewHolder;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedGridLayoutManager;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedListAdapter;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedRecyclerViewAdapter;
import com.example.administrator.lc_dvr.common.customview.TipDialog;
import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.example.administrator.lc_dvr.common.utils.ToastUtils;
import com.example.administrator.lc_dvr.common.utils.XmlToJson;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.bean.VideoListInfo;
import com.example.administrator.lc_dvr.service.FileUtil;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lc.device.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

public class VorangeDvrVideo extends BaseFragment {
    private RecyclerView rv_video;
    private RadioButton rb_manage;
    private ArrayList<VideoGroup> groupList;
    /**
     * Public and static, so other classes can read the running download's byte counts without a
     * reference to this fragment; onLoading overwrites both on every progress callback.
     */
    public static long downloadTotal;
    public static long downloadCurrent;
    private RadioButton rb_delete_cancel;

    private GroupedListAdapter groupedListAdapter;
    private AlertDialog deleteDialog;
    private TextView tv_delete;
    private TextView tv_delete_progress;
    private TextView tv_delete_video_size;
    private ProgressBar pb_delete_progressbar;

    private HttpUtils downloadManager;
    private HttpHandler<File> downloadHandler;

    /**
     * The file from the last child tap or download press; name, size and filePath are taken from
     * it before startDownload runs.
     */
    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean;
    /**
     * Read by DeleteTask on its background thread and by each delete response. Clearing it from
     * the cancel button or onStop ends the request loop and stops responses from editing
     * groupList.
     */
    private boolean isDeleteNow;
    /**
     * True from the start of a download until it succeeds, fails or is cancelled. onStop,
     * onDestroy and the "10" event cancel downloadHandler only while it is set.
     */
    private boolean isDownload;
    private Button btn_download;
    private Button btn_delete;
    /**
     * Files picked in edit mode, in tap order until DeleteTask re-sorts them. Each entry carries
     * the group and child position it had when it was picked.
     */
    private ArrayList<VideoListInfo.LISTBean.ALLFileBean.FileBean> selectedList;
    private TextView tv_choice_number;
    private TextView tv_total_size;
    private FrameLayout fl_bottom;
    /**
     * Holds a two-digit hour taken from TIME. It starts as "-1" so the first comparison in
     * loadData always differs.
     */
    private String time_tag;
    private String name;
    /**
     * Full device URL of the file to download, built from the movie folder address and name.
     */
    private String filePath;
    /**
     * Holds bytes when read from the bean, then megabytes with one decimal after the download
     * handler converts it.
     */
    private double size;
    /**
     * Only the file-list request is kept here, so onStop and onDestroy can cancel it while it is
     * pending.
     */
    private StringRequest stringrequest;
    private KProgressHUD kProgressHUD;
    /**
     * Counts successful delete responses. deleteVideo resets it, and DELETE_PROGRESS compares it
     * with selectedList.size() to detect the end.
     */
    private int deleteCount = 0;
    /**
     * Message codes for mHandler. Code 2 shows the read-failure toast, and code 0, sent after the
     * list loads or when it is empty, matches no branch and only closes the HUD.
     */
    private static final int SELECTED_CHANGE = 0x0001;
    private static final int PERFORM_MANAGE = 0x0003;
    private static final int DELETE_PROGRESS = 0x0005;
    private static final int DELETE_FAIL = 0x0006;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. Volley responses and AsyncTask callbacks reach the views through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading HUD first, whatever its code, so any answer from
            // the device ends the spinner.
            if (kProgressHUD != null) {
                kProgressHUD.dismiss();
            }
            if (msg.what == 2) {
                ToastUtils.showNomalShortToast(getContext(), "文件列表读取失败，请稍后再试！");
            } else if (msg.what == SELECTED_CHANGE) {
                // Recomputes the selection count and total size from selectedList each time
                // instead of tracking them on each tap.
                tv_choice_number.setText(selectedList.size() + "");
                double total_size = 0;
                for (VideoListInfo.LISTBean.ALLFileBean.FileBean bean : selectedList) {
                    total_size = total_size + bean.getSIZE();
                }
                // Bytes become megabytes. For example, 52,428,800 bytes gives 50.0M, and
                // 1,610,612,736 bytes gives 1536 MB, which is over 1024 and shows as 1.5G.
                total_size = total_size / 1024 / 1024;
                if (total_size > 1024) {
                    BigDecimal b = new BigDecimal(total_size / 1024);
                    double size = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_total_size.setText("（共" + size + "G）");
                } else {
                    BigDecimal b = new BigDecimal(total_size);
                    double size = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_total_size.setText("（共" + size + "M）");
                }
                // Delete is enabled for one or more selected files.
                if (selectedList.size() > 0) {
                    btn_delete.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.red_btn_bg));
                    btn_delete.setClickable(true);
                } else {
                    btn_delete.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_btn_bg2));
                    btn_delete.setClickable(false);
                }
                // Download handles one file at a time, so it is enabled only when exactly one file
                // is selected. The download handler depends on this when it reads
                // selectedList.get(0).
                if (selectedList.size() == 1) {
                    btn_download.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.orange_btn_bg));
                    btn_download.setClickable(true);
                } else {
                    btn_download.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_btn_bg2));
                    btn_download.setClickable(false);
                }
            } else if (msg.what == PERFORM_MANAGE) {
                // A click while the button reads "取消" runs the else branch of its listener, which
                // leaves edit mode and empties selectedList.
                rb_manage.performClick();
            } else if (msg.what == DELETE_PROGRESS) {
                pb_delete_progressbar.setProgress(deleteCount);
                tv_delete_progress.setText(deleteCount + "");
                // The success text shows only once every selected file has answered; fewer answers
                // just move the bar.
                if (deleteCount == selectedList.size()) {
                    tv_delete.setText("删除成功");
                    // The task cancels its own timer when it runs, so despite the 2000 ms period
                    // it fires once, two seconds after the success text appears.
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
     * Cancellable, so the user can close the spinner by hand before the device answers.
     */
    private void showProgress(String msg) {
        kProgressHUD = KProgressHUD.create(getContext());
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setLabel(msg);
        kProgressHUD.setCancellable(true);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.show();
    }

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
    }

    @Override
    protected void init() {
        // The fragment registers with the bus here so it can receive the "10" event; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        groupList = new ArrayList<>();
        selectedList = new ArrayList<>();
        fl_bottom.setVisibility(View.GONE);
        isDeleteNow = false;
        isDownload = false;
        downloadManager = new HttpUtils();
        time_tag = "-1";
        // The adapter is given the groupList instance itself, so RankTask and the delete responses
        // change what it shows by editing that list and calling a notify method.
        groupedListAdapter = new GroupedListAdapter(getActivity(), groupList);
        rv_video.setAdapter(groupedListAdapter);
        GroupedGridLayoutManager gridLayoutManager = new GroupedGridLayoutManager(getActivity(), 3, groupedListAdapter);
        rv_video.setLayoutManager(gridLayoutManager);
        // Sends the phone's date to the device when the fragment starts. setDVRTime follows only
        // if the device accepts the date.
        setDVRData();
    }

    @Override
    public void onStop() {
        // Leaving the screen cancels the list request and any running download, and clears
        // isDeleteNow, which stops the DeleteTask loop at its next pass.
        super.onStop();
        if (stringrequest != null) {
            stringrequest.cancel();
            stringrequest = null;
        }
        if (isDownload) {
            if (downloadHandler != null) {
                downloadHandler.cancel();
            }
        }
        if (isDeleteNow) {
            isDeleteNow = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (stringrequest != null) {
            stringrequest.cancel();
            stringrequest = null;
        }
        if (isDownload) {
            if (downloadHandler != null) {
                downloadHandler.cancel();
            }
        }
        if (VLCApplication.dvrVideoList != null) {
            VLCApplication.dvrVideoList.clear();
        }
        // cancel(true) interrupts RankTask if it is still sorting, so it does not fill groupList
        // for a destroyed view.
        if(rankTask != null){
            rankTask.cancel(true);
            rankTask = null;
        }
        // Requests tagged with this fragment are cancelled before the mode request goes out. The
        // new request has no tag, so the cancel does not stop it.
        VLCApplication.queue.cancelAll(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.deviceAddress("http://192.168.1.254/?custom=1&cmd=3001&par=1"), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(s);
                Log.e("切换为MOIVE模式");
                // Recording is requested only after the device answers the mode request; on an
                // error response nothing follows.
                startRec();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        VLCApplication.queue.add(stringRequest);
    }

    @Override
    protected void initEvents() {
        rb_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's text is its state: "编辑" means browsing, so a click enters edit
                // mode, and any other text leaves it.
                if ("编辑".equals(rb_manage.getText().toString())) {
                    GroupedListAdapter.isEdit = true;
                    rb_manage.setText("取消");
                    fl_bottom.setVisibility(View.VISIBLE);
                    // Entering edit mode clears every select flag so that no marks remain from an
                    // earlier session. selectedList is emptied on leaving, so both start empty
                    // together.
                    for (VideoGroup videoGroup : groupList) {
                        videoGroup.setGroupSelected(false);
                        for (VideoListInfo.LISTBean.ALLFileBean.FileBean file : videoGroup.getList()) {
                            file.setChildSelected(false);
                        }
                    }
                } else {
                    GroupedListAdapter.isEdit = false;
                    rb_manage.setText("编辑");
                    fl_bottom.setVisibility(View.GONE);
                    selectedList.clear();
                }
                // Refreshes the count, the size and the button states, which at this point show
                // zero.
                Message msg = new Message();
                msg.what = SELECTED_CHANGE;
                mHandler.sendMessage(msg);
                groupedListAdapter.notifyDataChanged();
            }
        });
        // Header taps in edit mode toggle a whole hour group. Outside edit mode they do nothing.
        groupedListAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
                if (GroupedListAdapter.isEdit) {
                    if (groupList.get(groupPosition).isGroupSelected()) {
                        groupList.get(groupPosition).setGroupSelected(false);
                        // Deselecting the group removes each of its files from selectedList. The
                        // contains check makes files that were never picked a no-op.
                        for (int i = 0; i < groupList.get(groupPosition).getList().size(); i++) {
                            groupList.get(groupPosition).getList().get(i).setChildSelected(false);
                            if (selectedList.contains(groupList.get(groupPosition).getList().get(i))) {
                                selectedList.remove(groupList.get(groupPosition).getList().get(i));
                            }
                        }
                    } else {
                        groupList.get(groupPosition).setGroupSelected(true);
                        for (int i = 0; i < groupList.get(groupPosition).getList().size(); i++) {
                            groupList.get(groupPosition).getList().get(i).setChildSelected(true);
                            // Records each file's current position so DeleteTask can sort and
                            // remove it by index later. The contains check keeps a file that was
                            // already tapped from being added twice.
                            groupList.get(groupPosition).getList().get(i).setChildPosition(i);
                            groupList.get(groupPosition).getList().get(i).setGroupPosition(groupPosition);
                            if (!selectedList.contains(groupList.get(groupPosition).getList().get(i))) {
                                selectedList.add(groupList.get(groupPosition).getList().get(i));
                            }
                        }
                    }
                    Message msg = new Message();
                    msg.what = SELECTED_CHANGE;
                    mHandler.sendMessage(msg);
                    groupedListAdapter.notifyGroupChanged(groupPosition);
                }
            }
        });
        groupedListAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                // fileBean and name are set on every child tap, in both modes, before the branch.
                fileBean = groupList.get(groupPosition).getList().get(childPosition);
                name = fileBean.getNAME();
                // In edit mode a tap toggles one file, keeps selectedList in step and redraws only
                // that cell.
                if (GroupedListAdapter.isEdit) {
                    if (fileBean.isChildSelected()) {
                        groupList.get(groupPosition).getList().get(childPosition).setChildSelected(false);
                        if (selectedList.contains(groupList.get(groupPosition).getList().get(childPosition))) {
                            selectedList.remove(groupList.get(groupPosition).getList().get(childPosition));
                        }
                    } else {
                        groupList.get(groupPosition).getList().get(childPosition).setChildSelected(true);
                        groupList.get(groupPosition).getList().get(childPosition).setChildPosition(childPosition);
                        groupList.get(groupPosition).getList().get(childPosition).setGroupPosition(groupPosition);
                        if (!selectedList.contains(groupList.get(groupPosition).getList().get(childPosition))) {
                            selectedList.add(groupList.get(groupPosition).getList().get(childPosition));
                        }
                    }
                    Message msg = new Message();
                    msg.what = SELECTED_CHANGE;
                    mHandler.sendMessage(msg);
                    groupedListAdapter.notifyChildChanged(groupPosition, childPosition);
                } else {
                    // Outside edit mode the file streams from the device's movie folder in
                    // PlayerActivity.
                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                    intent.putExtra("video_play", Constant.deviceAddress("http://192.168.1.254/CARDV/MOVIE/") + name);
                    intent.putExtra("phone", 0);
                    // TIME is expected as "yyyy/MM/dd HH:mm:ss". It is saved as "yyyy_MMdd_HHmmss"
                    // under playFileTime, so 14:05:09 becomes "_140509" after the date part.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy_MMdd_HHmmss");
                    Date date = null;
                    try {
                        date = formatter.parse(fileBean.getTIME());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String dateString = formatter1.format(date);
                    PreferenceUtil.commitString("playFileTime", dateString);
                    startActivity(intent);
                }
            }
        });
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes selectedList.get(0); the button is clickable only when exactly one file is
                // selected.
                fileBean = selectedList.get(0);
                name = fileBean.getNAME();
                size = fileBean.getSIZE();
                filePath = Constant.deviceAddress("http://192.168.1.254/CARDV/MOVIE/") + name;
                // The local copy goes to the VOC folder under the SD path, with the same name as
                // on the device.
                final File dvrFile = new File(BitmapUtils.getSDPath() + "/VOC/" + name);
                // Rejects names that resolve outside the VOC folder, such as one containing "../",
                // before anything is deleted or written.
                if (!isInVideoFolder(dvrFile)) {
                    ToastUtils.showNomalShortToast(getContext(), "下载失败");
                    return;
                }
                // Bytes become megabytes with one decimal for the dialog: 157,286,400 bytes gives
                // 150.0.
                size = size / 1024;
                size = size / 1024;
                BigDecimal b = new BigDecimal(size);
                size = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                // An existing local file is deleted only after the user confirms. Without
                // confirmation, no download starts.
                if (dvrFile.exists() && dvrFile.isFile()) {
                    new TipDialog(getActivity(), "文件已存在，您是否要重新下载？")
                            .setDialogListener(new TipDialog.OnDialogListener() {
                                @Override
                                public void dialogPositiveListener(View v, DialogInterface dialog, int result) {
                                    FileUtil.deleteFile(new File(dvrFile.getPath()), false);
                                    startDownload(size);
                                }
                            })
                            .showDialog();
                } else {
                    startDownload(size);
                }
            }
        });
        // Deletion starts only after the user confirms in the tip dialog.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TipDialog(getActivity(), "您确认要删除所选文件吗？")
                        .setDialogListener(new TipDialog.OnDialogListener() {
                            @Override
                            public void dialogPositiveListener(View v, DialogInterface dialog, int result) {
                                deleteVideo();
                            }
                        })
                        .showDialog();
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing loads unless the phone is on the dash camera's Wi-Fi, that is, unless
        // getDvrWifiName is non-null.
        if (VLCApplication.getDvrWifiName() != null) {
            // isVideoData 0 means no list has loaded yet. changeModePlayBack sets it to 1 when the
            // device returns status 0, so later visits skip the device fetch.
            if (PreferenceUtil.getInt("isVideoData", 0) == 0) {
                if (VLCApplication.configsDictionary.get("app-z-000") != null) {
                    // The spinner text comes from the configuration dictionary when the
                    // "app-z-000" key exists, with a built-in default otherwise.
                    showProgress(VLCApplication.configsDictionary.get("app-z-000"));
                } else {
                    showProgress("正在玩命加载中");
                }
                changeModePlayBack();
            } else {
                // Walks the cached list and leaves time_tag on the hour (characters 11 to 13 of
                // TIME) of the last file. groupList is not rebuilt on this path.
                for (int i = 0; i < VLCApplication.dvrVideoList.size(); i++) {
                    VideoListInfo.LISTBean.ALLFileBean.FileBean file = VLCApplication.dvrVideoList.get(i);
                    String time = file.getTIME();
                    if (!time_tag.equals(time.substring(11, 13))) {
                        time_tag = time.substring(11, 13);
                    }
                }
            }
        }
    }

    /**
     * Shows a progress dialog and downloads filePath into the VOC folder. The size argument is
     * already in megabytes.
     */
    private void startDownload(double size) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_download_layout, null);
        final AlertDialog myDialog = builder.create();
        myDialog.setView(view);
        final TextView tv_download = view.findViewById(R.id.tv_download);
        final TextView tv_progress = view.findViewById(R.id.tv_progress);
        final TextView tv_video_size = view.findViewById(R.id.tv_video_size);
        final ProgressBar pb_progressbar = view.findViewById(R.id.pb_progressbar);
        RadioButton rb_cancel = view.findViewById(R.id.rb_cancel);
        pb_progressbar.setMax(100);
        pb_progressbar.setProgress(0);
        tv_video_size.setText("共" + size + "M");
        myDialog.show();
        // The dialog ignores outside taps, so it closes only through the cancel button or the
        // two-second timers below.
        myDialog.setCanceledOnTouchOutside(false);
        isDownload = true;
        // The handler is kept in a field so that onStop, onDestroy, the "10" event and the cancel
        // button can stop the transfer.
        downloadHandler = downloadManager.download(filePath, BitmapUtils.getSDPath() + "/VOC/" + name, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Other subscribers get a "15" event after each finished download.
                EventBus.getDefault().post(new MessageEvent("15"));
                tv_download.setText("下载完成");
                // Tells the media scanner about the new file so that other apps can list it.
                FileUtil.fileScanVideo(getActivity(), BitmapUtils.getSDPath() + "/VOC/" + name);
                isDownload = false;
                // Fires once, two seconds after the result text appears. It leaves edit mode and
                // then closes the dialog.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendClickManageMSG();
                        myDialog.dismiss();
                        timer.cancel();
                    }
                }, 2000, 2000);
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
                }, 2000, 2000);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                downloadCurrent = current;
                downloadTotal = total;
                if (pb_progressbar != null) {
                    // The percentage comes from the byte counts: 25 MB of 100 MB gives 25, both on
                    // the bar and in the text.
                    pb_progressbar.setProgress((int) ((double) current / (double) total * 100));
                }
                if (tv_progress != null) {
                    tv_progress.setText((int) ((double) current / (double) total * 100) + "%");
                }
            }
        });
        // Cancelling closes the dialog, stops the transfer and leaves edit mode in one step.
        rb_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                downloadHandler.cancel();
                isDownload = false;
                rb_manage.performClick();
            }
        });
    }

    /**
     * Builds the delete dialog with a progress bar whose maximum is the number of selected files,
     * then runs DeleteTask. The dialog views are stored in fields because mHandler updates them
     * later.
     */
    private void deleteVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_layout, null);
        deleteDialog = builder.create();
        deleteDialog.setView(view);
        tv_delete = view.findViewById(R.id.tv_delete);
        tv_delete_progress = view.findViewById(R.id.tv_progress);
        tv_delete_video_size = view.findViewById(R.id.tv_video_size);
        pb_delete_progressbar = view.findViewById(R.id.pb_progressbar);
        rb_delete_cancel = view.findViewById(R.id.rb_cancel);
        // With three files selected, the bar runs from 0 to 3 and the text reads "0" beside "/3".
        pb_delete_progressbar.setMax(selectedList.size());
        pb_delete_progressbar.setProgress(0);
        tv_delete_progress.setText("0");
        tv_delete_video_size.setText("/" + selectedList.size());
        deleteDialog.show();
        deleteDialog.setCanceledOnTouchOutside(false);
        // isDeleteNow must be set before the task starts, because its loop stops at the first pass
        // where the flag is false.
        isDeleteNow = true;
        deleteCount = 0;
        new DeleteTask().execute();
        // Cancelling clears the flag and leaves edit mode. Requests already queued still run, but
        // their responses no longer change groupList.
        rb_delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDeleteNow = false;
                rb_manage.performClick();
                deleteDialog.dismiss();
            }
        });
    }

    private boolean isInVideoFolder(File file) {
        try {
            String base = new File(BitmapUtils.getSDPath() + "/VOC").getCanonicalPath();
            // The separator is appended so that a sibling folder such as "VOC2" is not taken as
            // inside "VOC". Any IOException counts as outside.
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lets timer threads trigger the edit toggle through mHandler instead of clicking rb_manage
     * directly.
     */
    private void sendClickManageMSG() {
        Message msg = new Message();
        msg.what = PERFORM_MANAGE;
        mHandler.sendMessage(msg);
    }

    /**
     * Delivered on the main thread. A "10" event cancels a running download and leaves other
     * messages alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event != null) {
            if ("10".equals(event.getMessage())) {
                if (isDownload) {
                    if (downloadHandler != null) {
                        downloadHandler.cancel();
                    }
                }
            }
        }
    }

    /**
     * Sends one delete request per selected file, 200 ms apart, from a background thread.
     * Responses update groupList and the dialog through mHandler.
     */
    private class DeleteTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // Order the selection from last position to first so removals by index stay valid
            for (int i = 0; i < selectedList.size() - 1; i++) {
                for (int j = i + 1; j < selectedList.size(); j++) {
                    // Worked order: picks at (group, child) (0,1), (1,0) and (0,3) become (1,0),
                    // (0,3), (0,1). Removing child 3 before child 1 keeps index 1 pointing at the
                    // right file, and emptying group 1 first leaves group 0's index unchanged.
                    VideoListInfo.LISTBean.ALLFileBean.FileBean childFileBean = selectedList.get(i);
                    if (selectedList.get(i).getGroupPosition() < selectedList.get(j).getGroupPosition()) {
                        selectedList.set(i, selectedList.get(j));
                        selectedList.set(j, childFileBean);
                    } else if (selectedList.get(i).getGroupPosition() == selectedList.get(j).getGroupPosition()) {
                        if (selectedList.get(i).getChildPosition() < selectedList.get(j).getChildPosition()) {
                            selectedList.set(i, selectedList.get(j));
                            selectedList.set(j, childFileBean);
                        }
                    }
                }
            }
            for (int i = 0; i < selectedList.size(); i++) {
                try {
                    // Waits 200 ms before each request, so a long selection is sent as a steady
                    // trickle.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The flag is checked before each request, so cancelling stops the requests not
                // yet sent.
                if (isDeleteNow) {
                    final int groupPosition = selectedList.get(i).getGroupPosition();
                    final int childPosition = selectedList.get(i).getChildPosition();
                    // Positions and the URL are captured as finals because the response runs
                    // later, after the loop has moved on.
                    final String deleteUrl = Constant.deviceAddress("http://192.168.1.254/CARDV/MOVIE/") + selectedList.get(i).getNAME() + "?del=1";
                    // A local request, separate from the stringrequest field that onStop cancels.
                    StringRequest stringrequest = new StringRequest(Request.Method.GET, deleteUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // The count rises for every success, even after a cancel, but the list
                            // changes and progress messages below happen only while deleting is
                            // still on.
                            deleteCount++;
                            if (isDeleteNow) {
                                VideoGroup videoGroup = groupList.get(groupPosition);
                                ArrayList<VideoListInfo.LISTBean.ALLFileBean.FileBean> fileBeans = videoGroup.getList();
                                // Removes by the position recorded at selection time. The
                                // descending order from the sort keeps these positions valid as
                                // earlier removals land.
                                fileBeans.remove(childPosition);
                                videoGroup.setList(fileBeans);
                                // An emptied hour group is removed entirely, so its header
                                // disappears.
                                if (videoGroup.getList().size() == 0) {
                                    groupList.remove(groupPosition);
                                } else {
                                    groupList.set(groupPosition, videoGroup);
                                }
                                Message msg = new Message();
                                msg.what = DELETE_PROGRESS;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Each failed file sends DELETE_FAIL, which shows the failure text and
                            // closes the dialog.
                            Message msg = new Message();
                            msg.what = DELETE_FAIL;
                            mHandler.sendMessage(msg);
                        }
                    });
                    VLCApplication.queue.add(stringrequest);
                } else {
                    // Once the flag is cleared, no more requests are sent for the rest of the
                    // selection.
                    break;
                }
            }
            return null;
        }
    }

    private void deleteOneFile(final String name, final int index) {
        final String delete_url = Constant.deviceAddress("http://192.168.1.254/CARDV/MOVIE/") + name + "?del=1";
        StringRequest stringrequest = new StringRequest(Request.Method.GET, delete_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                deleteCount++;
                Log.e("删除成功--" + delete_url);
                groupList.remove(selectedList.get(index));
                if (deleteCount == selectedList.size()) {
                    groupedListAdapter.notifyDataChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("删除失败--" + delete_url);
            }
        });
        VLCApplication.queue.add(stringrequest);
    }

    /**
     * Sends the request whose answer is logged as the switch to playback mode. The file list is
     * fetched only after this answer.
     */
    private void changeModePlayBack() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.deviceAddress("http://192.168.1.254/?custom=1&cmd=3001&par=2"), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(s);
                try {
                    // The list is fetched, and the visit counted as loaded, only when
                    // Function.Status is 0. Any other status, or a missing key, closes the HUD
                    // with the read failure toast, and the next visit switches again.
                    int Status = jsonObject.getJSONObject("Function").getInt("Status");
                    Log.e("切换为PLAYBACK模式");
                    if (Status == 0) {
                        // Recorded before the fetch, so a later failure of getVideoData does not
                        // bring back the switch on the next visit.
                        PreferenceUtil.commitInt("isVideoData", 1);
                        getVideoData();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(2);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("更换模式获取Value Error!");
                mHandler.sendEmptyMessage(2);
            }
        });
        // Tagged so that onDestroy cancels it: a late answer would toast without a context.
        stringRequest.setTag(this);
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Fetches the card's file list, keeps the video entries in the shared dvrVideoList, and hands
     * them to RankTask for sorting and grouping.
     */
    private void getVideoData() {
        // The shared list and time_tag are reset first, so a repeated fetch does not append to
        // earlier results.
        VLCApplication.dvrVideoList.clear();
        time_tag = "-1";
        String url = Constant.deviceAddress("http://192.168.1.254/?custom=1&cmd=3015");
        // Kept in the field so that onStop and onDestroy can cancel a pending list request.
        stringrequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(s);
                Log.e("读取小C列表成功");
                Log.e(jsonObject.toString());
                String videoStr = jsonObject.toString();
                // Parsed only if the text mentions MOV, mov or MP4; otherwise the card has no
                // videos. A Gson failure closes the HUD and returns.
                if (videoStr.contains("MOV") || videoStr.contains("mov") || videoStr.contains("MP4")) {
                    Gson gson = new Gson();
                    VideoListInfo videoListInfo;
                    try {
                        videoListInfo = gson.fromJson(videoStr, VideoListInfo.class);
                    } catch (Exception e) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        return;
                    }
                    System.out.println("videoStr:" + videoStr);
                    List<VideoListInfo.LISTBean.ALLFileBean> videoFileLists = videoListInfo.getLIST().getALLFile();
                    for (int i = 0; i < videoFileLists.size(); i++) {
                        VideoListInfo.LISTBean.ALLFileBean.FileBean file = videoFileLists.get(i).getFile();
                        String name = file.getNAME();
                        String path = file.getFPATH();
                        boolean isShow = true;
                        // Entries whose path contains "RO" or "EMR" are left out of the list.
                        if (path.contains("RO")) {
                            isShow = false;
                        }
                        if (path.contains("EMR")) {
                            isShow = false;
                        }
                        // Photos (names with JPG or jpg) and names with "~" are dropped;
                        // everything else is kept.
                        if (name.contains("JPG") || name.contains("jpg") || name.contains("~")) {
                            isShow = false;
                        }
                        if (isShow) {
                            VLCApplication.dvrVideoList.add(file);
                        }
                    }
                    // Held in rankTask so that onDestroy can cancel it.
                    rankTask = new RankTask();
                    rankTask.execute();
                } else {
                    // A card without videos closes the HUD and says so.
                    mHandler.sendEmptyMessage(0);
                    ToastUtils.showNomalShortToast(getContext(), "暂无视频数据");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed list request shows the read-failure toast through code 2.
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        });
        VLCApplication.queue.add(stringrequest);
    }

    /**
     * Sends the recording request after the mode reset in onDestroy. Status 0 stores automatic_rec
     * = 1, and any other status leaves it unchanged.
     */
    private void startRec() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.deviceAddress("http://192.168.1.254:80/?custom=1&cmd=2001&par=1"), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(s);
                try {
                    JSONObject JSONFunction = jsonObject.getJSONObject("Function");
                    int Status = JSONFunction.getInt("Status");
                    if (Status == 0) {
                        PreferenceUtil.commitInt("automatic_rec", 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Pushes the phone's current date, as "yyyy-MM-dd", to the device. Status 0 chains to
     * setDVRTime; other answers and errors stop the chain.
     */
    private void setDVRData() {
        String dvr_date_s = getPhoneDate();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.deviceAddress("http://192.168.1.254:80/?custom=1&cmd=3005&str=") + dvr_date_s, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(s);
                try {
                    JSONObject JSONFunction = jsonObject.getJSONObject("Function");
                    int Status = JSONFunction.getInt("Status");
                    if (Status == 0) {
                        setDVRTime();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Sends the phone's time as "HH:mm:ss". It runs only after the device accepts the date, and
     * its answer changes no state.
     */
    private void setDVRTime() {
        String dvr_time_s = getPhoneTime();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.deviceAddress("http://192.168.1.254:80/?custom=1&cmd=3006&str=") + dvr_time_s, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(s);
                try {
                    JSONObject JSONFunction = jsonObject.getJSONObject("Function");
                    int Status = JSONFunction.getInt("Status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Formats with the phone's default time zone and locale, giving the date part for the device.
     */
    private String getPhoneDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * Reads the clock again rather than reusing the date call's moment, giving a 24-hour time
     * string.
     */
    private String getPhoneTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * Referenced from onDestroy, so the task can be cancelled after the view is gone.
     */
    private RankTask rankTask;

    // Sorts the files newest first and groups them by hour
    private class RankTask extends AsyncTask {

        /**
         * Runs off the main thread: it sorts dvrVideoList in place, then appends one VideoGroup
         * per date and hour to groupList.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            // One formatter serves the comparator. TIME must match "yyyy/MM/dd HH:mm:ss" for
            // sorting and for the 13-character hour key below.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Collections.sort(VLCApplication.dvrVideoList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    try {
                        // Newest first: an older o1 goes after o2. Equal times, and an unparseable
                        // TIME, return 0.
                        return sdf.parse(((VideoListInfo.LISTBean.ALLFileBean.FileBean) o2).getTIME()).compareTo(sdf.parse(((VideoListInfo.LISTBean.ALLFileBean.FileBean) o1).getTIME()));
                    } catch (Exception ex) {
                    }
                    return 0;
                }
            });
            // An empty list adds no groups; onPostExecute still runs and closes the HUD.
            if (VLCApplication.dvrVideoList.isEmpty()) {
                return null;
            }
            // The running group's key and title is the TIME of its first, and therefore newest,
            // file.
            String time = VLCApplication.dvrVideoList.get(0).getTIME();
            List<VideoListInfo.LISTBean.ALLFileBean.FileBean> videoGroup = new ArrayList<>();
            for (int i = 0; i < VLCApplication.dvrVideoList.size(); i++) {
                VideoListInfo.LISTBean.ALLFileBean.FileBean file = VLCApplication.dvrVideoList.get(i);
                String nextTime = file.getTIME();
                // The first 13 characters, "yyyy/MM/dd HH", are compared, so files share a group
                // only on the same date and hour. Example: 14:50, 14:10 and 13:30 on one day give
                // [14:50, 14:10] and then [13:30].
                if (nextTime.substring(0, 13).equals(time.substring(0, 13))) {
                    videoGroup.add(file);
                    // When the list ends inside a group, that group is closed here; otherwise it
                    // would never reach groupList.
                    if (i == VLCApplication.dvrVideoList.size() - 1) {
                        ArrayList<VideoListInfo.LISTBean.ALLFileBean.FileBean> files = new ArrayList<>();
                        files.addAll(videoGroup);
                        VideoGroup videoGroupModel = new VideoGroup(time, files);
                        groupList.add(videoGroupModel);
                    }
                } else {
                    // A new hour closes the current group as a copy, since videoGroup is cleared
                    // and reused for the next hour.
                    ArrayList<VideoListInfo.LISTBean.ALLFileBean.FileBean> files = new ArrayList<>();
                    files.addAll(videoGroup);
                    VideoGroup videoGroupModel = new VideoGroup(time, files);
                    groupList.add(videoGroupModel);
                    videoGroup.clear();
                    videoGroup.add(file);
                    time = nextTime;
                    // A last file that starts a new hour closes its own group.
                    if (i == VLCApplication.dvrVideoList.size() - 1) {
                        groupList.add(new VideoGroup(time, new ArrayList<>(videoGroup)));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Back on the main thread, the adapter redraws from the filled groupList.
            groupedListAdapter.notifyDataChanged();
            // Sent with code 0, which matches no branch in mHandler and only closes the loading
            // HUD.
            Message msg = new Message();
            mHandler.sendMessage(msg);
        }
    }
}
