/*
 * Lists the dashcam's recordings in a three-column grid grouped by hour, lets the user select
 * them, and downloads one selected file to local storage. loadData fetches the list with Volley
 * and fills videoList with names, then RankTask groups them into groupList in the background
 * before the adapter is refreshed. Header and child clicks change the selection flags in groupList
 * and the shared selectedList, then post SELECTED_CHANGE so mHandler recomputes the counter, size
 * total and button states on the main thread. startDownload streams one file into VOC/ACCIDENT
 * behind a progress dialog. Two polling timers and a screen listener finish the activity when
 * getDvrWifiName returns null, the app leaves the foreground, or the screen turns off.
 */
package com.t7;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.example.administrator.lc_dvr.base.BaseVideoActivity;
import com.example.administrator.lc_dvr.bean.VideoGroupModel;
import com.example.administrator.lc_dvr.common.constant.Constant;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.BaseViewHolder;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedGridLayoutManager;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedRecyclerViewAdapter;
import com.example.administrator.lc_dvr.common.customview.TipDialog;
import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.example.administrator.lc_dvr.common.utils.ScreenListener;
import com.example.administrator.lc_dvr.common.utils.ToastUtils;
import com.example.administrator.lc_dvr.common.utils.Utils;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.PlayerActivity;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.bean.VideoListModel;
import com.example.administrator.lc_dvr.service.FileUtil;
import com.jieli.bean.FileInfo;
import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.jieli.util.ThumbLoader;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lc.device.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.t7.adapter.T7GroupedListAdapter;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

public class T7VideoListActivity extends BaseVideoActivity {

    /**
     * Log tag passed to every LogFactory call in this class.
     */
    private final String tag = "T7VideoListActivity";

    private RecyclerView rv_video;
    private RadioButton rb_manage;
    /**
     * Edit mode is held in the static T7GroupedListAdapter.isEdit flag, not in this instance, and
     * the click listeners below read it to decide between selecting and playing.
     */
    private T7GroupedListAdapter groupedListAdapter;
    /**
     * Filled by RankTask and changed in place by the click listeners; it is passed to the adapter
     * at construction, and changes appear only after one of the adapter's notify calls.
     */
    private ArrayList<VideoGroupModel> groupList;
    /**
     * Children ticked in edit mode; the contains checks keep each model in it at most once, and it
     * is emptied when edit mode is left.
     */
    private ArrayList<VideoListModel> selectedList;
    private TextView tv_choice_number, tv_total_size, tv_delete, tv_delete_progress, tv_delete_video_size;
    private Button btn_download, btn_delete;
    private FrameLayout fl_bottom;
    private AlertDialog deleteDialog;
    private Context context;
    /**
     * Message codes for mHandler. Code 2, a list that could not be read, has no name.
     */
    private static final int SELECTED_CHANGE = 0x0001;
    private static final int PERFORM_MANAGE = 0x0003;
    private static final int DELETE_PROGRESS = 0x0005;
    private static final int DELETE_FAIL = 0x0006;
    private static final int SET_IMG = 0x0007;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message code, so even a selection change ends any loading indicator
            // still showing.
            hideProgress();
            if (msg.what == 2) {
                ToastUtils.showNomalShortToast(context, "文件列表读取失败，请稍后再试！");
            } else if (msg.what == SELECTED_CHANGE) {
                tv_choice_number.setText(selectedList.size() + "");
                // Sums getSize over the selection, then divides by 1024 twice and labels the
                // result M, or divides once more and labels it G above 1024.
                double size = 0;
                for (VideoListModel videoListModel : selectedList) {
                    size = size + videoListModel.getSize();
                }
                size = size / 1024.0 / 1024.0;
                // Worked case: a total of 1500 after the two divisions exceeds 1024, so 1500 /
                // 1024 = 1.4648 is shown as 1.5G.
                if (size > 1024.0){
                    double sizeG = size/1024.0;
                    BigDecimal b = new BigDecimal(sizeG);
                    // Rounds half up to one decimal, so 12.25 becomes 12.3 and 12.24 becomes 12.2.
                    double rounded = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_total_size.setText("（共" + rounded + "G）");
                } else {
                    BigDecimal b = new BigDecimal(size);
                    double rounded = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_total_size.setText("（共" + rounded + "M）");
                }
                // Delete turns red and clickable for one or more selected files; otherwise it
                // turns grey and stops taking clicks.
                if (selectedList.size() > 0) {
                    btn_delete.setBackground(ContextCompat.getDrawable(context, R.drawable.red_btn_bg));
                    btn_delete.setClickable(true);
                } else {
                    btn_delete.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_btn_bg2));
                    btn_delete.setClickable(false);
                }
                // Download is enabled for exactly one selection, because its click handler only
                // reads selectedList.get(0).
                if (selectedList.size() == 1) {
                    btn_download.setBackground(ContextCompat.getDrawable(context, R.drawable.orange_btn_bg));
                    btn_download.setClickable(true);
                } else {
                    btn_download.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_btn_bg2));
                    btn_download.setClickable(false);
                }
            } else if (msg.what == PERFORM_MANAGE) {
                // performClick runs rb_manage's listener on the main thread, which toggles edit
                // mode by the button's current label.
                rb_manage.performClick();
            } else if (msg.what == DELETE_FAIL) {
                tv_delete.setText("删除失败");
                // The TimerTask runs on the timer's own thread after 2 s and cancels the timer on
                // its first run, so the dialog is dismissed once.
                Timer timer_dlg = new Timer();
                timer_dlg.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        deleteDialog.dismiss();
                        timer_dlg.cancel();
                    }
                }, 2000, 2000);
            } else if (msg.what == SET_IMG) {
                // The bundle's "path" serves both as the view tag set on the thumbnail and as the
                // ThumbLoader key; when no bound view carries that tag, findViewWithTag returns
                // null and the bitmap is not applied.
                String name = msg.getData().getString("path");
                LogFactory.e(tag, "--设置图像---" + name + "====" + ThumbLoader.getInstance().getBitmap(name));
                ImageView iv = rv_video.findViewWithTag(name);
                if (iv != null) {
                    iv.setImageBitmap(ThumbLoader.getInstance().getBitmap(name));
                }
            }
        }
    };

    private VLCApplication mApplication;
    private int viewHeight;
    private int viewWidth;
    private boolean isDeleteNow;
    /**
     * True from the start of a download until it succeeds, fails or is cancelled; onDestroy and
     * the cancel button use it to decide whether to delete the partial file.
     */
    private boolean isDownload;
    private List<VideoListModel> videoList = new ArrayList<>();
    private HttpUtils downloadManager;
    private List<FileInfo> thumbList;
    private RankTask rankTask;
    private Timer wifiTimer;
    private int deleteCount = 0;
    private VideoThumbnail mVideoThumbnail;
    private double size;
    private Timer backTimer;
    private ScreenListener listener;
    /**
     * Rewritten by backTimer every 2 s from Utils.isRunningForeground.
     */
    private boolean isCurrentRunningForeground = true;
    private KProgressHUD bkProgressHUD;

    @Override
    protected int setViewId() {
        // Layout inflated for this screen, whose ids findView looks up.
        return R.layout.video_list_layout;
    }

    @Override
    protected void findView() {
        rv_video = findViewById(R.id.rv_video);
        rb_manage = findViewById(R.id.rb_manage);
        tv_choice_number = findViewById(R.id.tv_choice_number);
        tv_total_size = findViewById(R.id.tv_total_size);
        btn_download = findViewById(R.id.btn_download);
        btn_delete = findViewById(R.id.btn_delete);
        fl_bottom = findViewById(R.id.fl_bottom);
        // The size total starts hidden in the layout.
        tv_total_size.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void init() {
        // Sets up adapter, layout manager and the three finish triggers; findView must have run
        // first, since fl_bottom and rv_video are used here.
        mApplication = VLCApplication.getInstance();
        context = this;
        isDeleteNow = false;
        isDownload = false;
        // One HttpUtils instance serves every download started from this screen.
        downloadManager = new HttpUtils();
        groupList = new ArrayList<>();
        selectedList = new ArrayList<>();
        fl_bottom.setVisibility(View.GONE);
        groupedListAdapter = new T7GroupedListAdapter(this, groupList);
        rv_video.setAdapter(groupedListAdapter);
        // Three columns; the layout manager is given the grouped adapter along with the column
        // count.
        GroupedGridLayoutManager manager = new GroupedGridLayoutManager(this, 3, groupedListAdapter);
        rv_video.setLayoutManager(manager);
        listener = new ScreenListener(this);
        // Only onScreenOff acts: turning the screen off closes this screen, while the other two
        // callbacks just log.
        listener.register(new ScreenListener.ScreenStateListener() {

            @Override
            public void onUserPresent() {
                Log.e("ScreenListener", ".....回调...onUserPresent.......");
            }

            @Override
            public void onScreenOn() {
                Log.e("ScreenListener", ".....回调...onScreenOn.......");
            }

            @Override
            public void onScreenOff() {
                finish();
                Log.e("ScreenListener", ".....回调...onScreenOff.......");
            }
        });
        // First check after 500 ms, then every 2 s on the timer thread; the null guard keeps a
        // second init call from starting another timer.
        if (wifiTimer == null) {
            wifiTimer = new Timer();
            wifiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (VLCApplication.getDvrWifiName(T7VideoListActivity.this) == null && !VLCApplication.isSecClosed) {
                        finish();
                    }
                }
            }, 500, 2000);
        }

        // Same pattern as wifiTimer but starting after 100 ms; both are skipped while
        // VLCApplication.isSecClosed is true.
        if (backTimer == null) {
            backTimer = new Timer();
            backTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isCurrentRunningForeground = Utils.isRunningForeground(T7VideoListActivity.this);
                    if (!isCurrentRunningForeground && !VLCApplication.isSecClosed) {
                        finish();
                    }
                }
            }, 100, 2000);
        }
    }

    @Override
    protected void initEvents() {
        // Mode is chosen by the button label: "编辑" enters edit mode, any other label leaves it.
        rb_manage.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                if ("编辑".equals(rb_manage.getText().toString())) {
                    T7GroupedListAdapter.isEdit = true;
                    rb_manage.setText("取消");
                    fl_bottom.setVisibility(View.VISIBLE);
                    // Entering edit mode clears every group and child flag, because leaving it
                    // only empties selectedList and leaves the flags set.
                    for (VideoGroupModel videoGroupModel : groupList) {
                        videoGroupModel.setGroupSelected(false);
                        for (VideoListModel videoListModel : videoGroupModel.getList()) {
                            videoListModel.setChildSelected(false);
                        }
                    }
                } else {
                    T7GroupedListAdapter.isEdit = false;
                    rb_manage.setText("编辑");
                    fl_bottom.setVisibility(View.GONE);
                    selectedList.clear();
                }
                // SELECTED_CHANGE refreshes the counter, the size total and the button states.
                Message msg = new Message();
                msg.what = SELECTED_CHANGE;
                mHandler.sendMessage(msg);
                groupedListAdapter.notifyDataChanged();
            }
        });

        // Header clicks select or deselect a whole group, and do nothing outside edit mode.
        groupedListAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
                if (T7GroupedListAdapter.isEdit) {
                    // Deselecting clears each child's flag and removes it from selectedList.
                    if (groupList.get(groupPosition).isGroupSelected()) {
                        groupList.get(groupPosition).setGroupSelected(false);
                        for (int i = 0; i < groupList.get(groupPosition).getList().size(); i++) {
                            groupList.get(groupPosition).getList().get(i).setChildSelected(false);
                            if (selectedList.contains(groupList.get(groupPosition).getList().get(i))) {
                                selectedList.remove(groupList.get(groupPosition).getList().get(i));
                            }
                        }
                    } else {
                        // Selecting stores each child's group and child position on its model and
                        // adds the ones not yet present; a group of 4 with 1 already picked grows
                        // selectedList by 3.
                        groupList.get(groupPosition).setGroupSelected(true);
                        for (int i = 0; i < groupList.get(groupPosition).getList().size(); i++) {
                            groupList.get(groupPosition).getList().get(i).setChildSelected(true);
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
                    // Only this group is redrawn; the SELECTED_CHANGE message above updates the
                    // bottom bar.
                    groupedListAdapter.notifyGroupChanged(groupPosition);
                }
            }
        });
        groupedListAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                // The model is looked up from the adapter positions before the mode check, so both
                // branches use the same item.
                final VideoListModel videoListModel = groupList.get(groupPosition).getList().get(childPosition);
                if (T7GroupedListAdapter.isEdit) {
                    // Toggles one child; the group's own selected flag is left as it is.
                    if (videoListModel.isChildSelected()) {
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
                    // Outside edit mode a tap plays the file: the stream URL is the name plus
                    // ".mp4" passed through Constant.deviceAddress, with the "phone" extra set to
                    // 0.
                    Intent intent = new Intent(T7VideoListActivity.this, PlayerActivity.class);
                    intent.putExtra("video_play", Constant.deviceAddress("http://192.168.1.1:8083/dvr/" + videoListModel.getName() + ".mp4"));
                    intent.putExtra("phone", 0);
                    startActivity(intent);
                }

            }
        });

        btn_download.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // Safe only because SELECTED_CHANGE leaves this button clickable for exactly one
                // selection; name is kept in a field so onDestroy can find the partial file.
                VideoListModel videoListModel = selectedList.get(0);
                name = videoListModel.getName();
                final File dvrFile = new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/" + name + ".mp4");
                // Rejects names that would resolve outside the VOC/ACCIDENT folder, for example
                // ones containing "../".
                if (!isInsideFolder(new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/"), dvrFile)) {
                    ToastUtils.showNomalShortToast(context, "下载失败");
                    return;
                }
                // An existing file needs confirmation: the positive button deletes it and
                // downloads again, and dismissing the dialog downloads nothing.
                if (dvrFile.exists() && dvrFile.isFile()) {
                    new TipDialog(context, "文件已存在，您是否要重新下载？").setDialogListener(new TipDialog.OnDialogListener() {
                        @Override
                        public void dialogPositiveListener(View v, DialogInterface dialog, int which) {
                            FileUtil.deleteFile(new File(dvrFile.getPath()), false);
                            startDownload(name);
                        }
                    }).showDialog();
                } else {
                    startDownload(name);
                }
            }
        });

        // The delete button stays hidden, so the delete flow is not reachable from this layout.
        btn_delete.setVisibility(View.GONE);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                new TipDialog(context, "您确认要删除所选文件吗？").setDialogListener(new TipDialog.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener(View v, DialogInterface dialog, int which) {

                    }
                }).showDialog();
            }
        });
    }

    private String name;
    private HttpHandler<File> downloadHandler;
    private RadioButton rb_delete_cancel;
    private ProgressBar pb_delete_progressbar;
    public static long downloadTotal;
    public static long downloadCurrent;

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            // The trailing separator keeps a sibling folder from matching: base /sd/VOC/ACCIDENT
            // becomes "/sd/VOC/ACCIDENT/", which "/sd/VOC/ACCIDENT2/x.mp4" does not start with.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }

    /**
     * Repeats the folder check because it is also reached from the overwrite dialog's positive
     * button, then builds the progress dialog, starts the transfer and wires the cancel button.
     */
    private void startDownload(String name) {
        String path = BitmapUtils.getSDPath() + "/VOC/ACCIDENT/" + name + ".mp4";
        if (!isInsideFolder(new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/"), new File(path))) {
            ToastUtils.showNomalShortToast(context, "下载失败");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View myview = inflater.inflate(R.layout.dialog_download_layout, null);
        AlertDialog myDialog = builder.create();
        myDialog.setView(myview);
        TextView tv_download = myview.findViewById(R.id.tv_download);
        TextView tv_progress = myview.findViewById(R.id.tv_progress);
        TextView tv_video_size = myview.findViewById(R.id.tv_video_size);
        ProgressBar pb_progressbar = myview.findViewById(R.id.pb_progressbar);
        RadioButton rb_cancel = myview.findViewById(R.id.rb_cancel);
        tv_video_size.setVisibility(View.INVISIBLE);
        // The bar counts whole percent, 0 to 100, matching the values computed in onLoading.
        pb_progressbar.setMax(100);
        pb_progressbar.setProgress(0);
        myDialog.show();
        myDialog.setCanceledOnTouchOutside(false);
        String url = Constant.deviceAddress("http://192.168.1.1:8083/dvr/" + name + ".mp4");
        // Set before the transfer starts so that onDestroy or cancel during the download removes
        // the partial file.
        isDownload = true;
        // The handler is kept so the cancel button and onDestroy can stop this transfer.
        downloadHandler = downloadManager.download(url, path, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Posts a MessageEvent carrying "15" to EventBus subscribers, then passes the
                // finished file to FileUtil.fileScanVideo.
                EventBus.getDefault().post(new MessageEvent("15"));
                tv_download.setText("下载完成");
                FileUtil.fileScanVideo(T7VideoListActivity.this, path);
                isDownload = false;
                // Shows the result for 2 s, then leaves edit mode through PERFORM_MANAGE and closes
                // the dialog. The timer cancels itself after its first run.
                Timer timer_msg = new Timer();
                timer_msg.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendClickManageMSG();
                        myDialog.dismiss();
                        timer_msg.cancel();
                    }
                }, 2000, 2000);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // no partial recording is left behind
                new File(path).delete();
                tv_download.setText("下载失败");
                isDownload = false;
                // Same 2 s close-out as on success, so either ending leaves edit mode and
                // dismisses the dialog.
                Timer timer_msg = new Timer();
                timer_msg.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendClickManageMSG();
                        myDialog.dismiss();
                        timer_msg.cancel();
                    }
                }, 2000, 2000);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The static fields expose the latest byte counts outside this dialog.
                downloadCurrent = current;
                downloadTotal = total;
                if (pb_progressbar != null) {
                    // Integer cast truncates: 999 of 1000 bytes shows 99%, and only a complete
                    // transfer shows 100%.
                    pb_progressbar.setProgress((int) ((double) current / (double) total * 100));
                }
                if (tv_progress != null) {
                    tv_progress.setText((int) ((double) current / (double) total * 100) + "%");
                }
            }
        });

        rb_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses, stops the transfer, deletes the file only if the download was still
                // running, then leaves edit mode through rb_manage.
                myDialog.dismiss();
                downloadHandler.cancel();
                if (isDownload) {
                    new File(path).delete();
                }
                isDownload = false;
                rb_manage.performClick();
            }
        });
    }

    /**
     * PERFORM_MANAGE makes the handler tap rb_manage, toggling edit mode.
     */
    public void sendClickManageMSG() {
        // Posted rather than clicking directly because callers run on Timer threads, and mHandler
        // moves the click onto the main thread.
        Message msg = new Message();
        msg.what = PERFORM_MANAGE;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void loadData() {
        // Stays visible until mHandler or RankTask's onPostExecute calls hideProgress, or the
        // empty-list branch hides it.
        showProgress("正在玩命加载中");

        String url = Constant.deviceAddress("http://192.168.1.1:8083/api/get_dvr_list");
        StringRequest videoListRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogFactory.e(tag, "---文件列表为：---" + response);
                try {
                    // Expects an outer array whose first object holds a "data" array of objects
                    // with a "file" field.
                    JSONArray responseJson = new JSONArray(response);
                    // An empty outer array means no recordings, which this branch says in a toast.
                    if (responseJson.length() > 0) {
                        JSONObject dataValuesJson = responseJson.getJSONObject(0);
                        JSONArray dataValuesJsonArray = dataValuesJson.getJSONArray("data");
                        // videoList is refilled on each load; groupList is only appended to by
                        // RankTask.
                        videoList.clear();
                        for (int i = 0; i < dataValuesJsonArray.length(); i++) {
                            JSONObject object = dataValuesJsonArray.getJSONObject(i);
                            String videoNameTemp = object.getString("file");
                            // Keeps the text before the first dot, so "a.b.mp4" gives "a", which
                            // is later parsed as a timestamp and appended with ".mp4" for playing
                            // and downloading.
                            String videoName = videoNameTemp.substring(0, videoNameTemp.indexOf("."));
                            VideoListModel videoListModel = new VideoListModel();
                            videoListModel.setName(videoName);
                            videoList.add(videoListModel);
                        }
                        // A fresh task each load, since an AsyncTask instance can execute only
                        // once.
                        rankTask = new RankTask();
                        rankTask.execute();
                    } else {
                        hideProgress();
                        ToastUtils.showNomalShortToast(context, "暂无视频文件！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // code 2 hides the loading indicator and says the list could not be read
                    mHandler.sendEmptyMessage(2);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                io.vov.vitamio.utils.Log.e("更换模式获取Value Error!");
                // Network or HTTP errors end the same way as an unreadable reply: progress hidden
                // and the failure toast shown.
                mHandler.sendEmptyMessage(2);
            }
        });
        // Queued on the application-wide Volley queue. A failed request ends like an unreadable
        // reply.
        VLCApplication.queue.add(videoListRequest);
    }

    /**
     * Groups the video list by the hour of the timestamp encoded in each file name.
     */
    private class RankTask extends AsyncTask {

        /**
         * Walks videoList in its given order and starts a new group whenever the hour changes, so
         * only adjacent files share a group.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            try{
                // Parses names such as "…-10_05_00" and reformats them as "yyyy.MM.dd HH:mm:ss",
                // whose first 13 characters cover date and hour.
                SimpleDateFormat nameFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss");
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                // The first file's time opens the first group and becomes its header title.
                String videoName = videoList.get(0).getName();
                String thisDay = timeFormat.format(nameFormat.parse(videoName));
                ArrayList<VideoListModel> videoListModels = new ArrayList<>();
                for (int i = 0; i < videoList.size(); i++) {
                    VideoListModel videoListModel = videoList.get(i);
                    videoName = videoListModel.getName();
                    String nowDay = timeFormat.format(nameFormat.parse(videoName));
                    // Example: files ending 10_05_00, 10_40_00 and 11_02_00 on one day give two
                    // groups, the first holding the two 10 o'clock files and titled with 10:05:00.
                    if (nowDay.substring(0, 13).equals(thisDay.substring(0, 13))) {
                        videoListModels.add(videoListModel);
                        // When the last file matches the current hour, the open group is copied
                        // and closed here.
                        if (i == videoList.size()-1){
                            ArrayList<VideoListModel> videoListModels1 = new ArrayList<>();
                            videoListModels1.addAll(videoListModels);
                            groupList.add(new VideoGroupModel(thisDay, false, videoListModels1));
                        }
                    } else {
                        // On an hour change the open group is copied into groupList, then the list
                        // is cleared and restarted with this file, whose time becomes the next
                        // header.
                        ArrayList<VideoListModel> videoListModels1 = new ArrayList<>();
                        videoListModels1.addAll(videoListModels);
                        groupList.add(new VideoGroupModel(thisDay, false, videoListModels1));
                        thisDay = nowDay;
                        videoListModels.clear();
                        videoListModels.add(videoListModel);
                        // A last file that starts a new hour closes its own group.
                        if (i == videoList.size()-1){
                            groupList.add(new VideoGroupModel(thisDay, false, new ArrayList<>(videoListModels)));
                        }
                    }
                }
            } catch (Exception e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            LogFactory.e(tag, "--排序完毕，刷新列表---" + groupList.size());
            hideProgress();
            groupedListAdapter.notifyDataChanged();
        }
    }

    /**
     * Finishes the activity; the View argument is not read.
     */
    public void closeVorangeDvrFiles(final View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Stopping the listener and both polling timers keeps them from calling finish() on a
        // destroyed activity; a running download is cancelled and its partial file removed.
        super.onDestroy();
        // name holds the last file chosen with the download button, which is the file still in
        // progress when isDownload is true.
        if (isDownload) {
            downloadHandler.cancel();
            new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/" + name + ".mp4").delete();
        }
        // Unregistering stops onScreenOff from finishing the activity after it is destroyed.
        if (listener != null) {
            listener.unregister();
        }
        if (wifiTimer != null) {
            wifiTimer.cancel();
            wifiTimer = null;
        }
        if (backTimer != null) {
            backTimer.cancel();
            backTimer = null;
        }
    }
}
