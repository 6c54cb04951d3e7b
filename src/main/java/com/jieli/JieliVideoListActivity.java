/*
 * Lists the videos stored on the connected recording device, grouped by hour, and lets the user
 * play, download or delete them. init registers onNotifyResponse and asks the device for its file
 * list. The device answers with a list notification; that list file is fetched over HTTP, parsed
 * into videoList and sorted by RankTask into groupList, the list the adapter draws. Covers are
 * then requested for videos with no saved thumbnail, and each frame that arrives passes through
 * onFrame, FrameCodec and a SaveVideoThumb thread, which caches and saves it and posts SET_IMG to
 * mHandler. In edit mode selectedList collects the picked files, and deletions are counted as
 * FILES_DELETE notifications come back, while two timers and a screen listener finish the activity
 * when the device Wi-Fi drops, the app leaves the foreground or the screen turns off.
 */
package com.jieli;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.base.BaseActivity;
import com.example.administrator.lc_dvr.bean.VideoGroupJieliModel;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.BaseViewHolder;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedGridLayoutManager;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedRecyclerViewAdapter;
import com.example.administrator.lc_dvr.common.constant.Constant;
import com.example.administrator.lc_dvr.common.customview.TipDialog;
import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.example.administrator.lc_dvr.common.utils.ScreenListener;
import com.example.administrator.lc_dvr.common.utils.ToastUtils;
import com.example.administrator.lc_dvr.common.utils.Utils;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.PlayerActivity;
import com.example.administrator.lc_dvr.service.FileUtil;
import com.jieli.adapter.JieliGroupedListAdapter;
import com.jieli.bean.DownloadInfo;
import com.jieli.bean.FileInfo;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.model.PictureInfo;
import com.jieli.lib.dv.control.player.OnFrameListener;
import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.media.codec.FrameCodec;
import com.jieli.media.codec.bean.MediaMeta;
import com.jieli.util.AppUtils;
import com.jieli.util.ClientManager;
import com.jieli.util.Dbug;
import com.jieli.util.HttpManager;
import com.jieli.util.IActions;
import com.jieli.util.IConstant;
import com.jieli.util.ThumbLoader;
import com.jieli.util.ThumbnailManager;
import com.jieli.util.VideoManager;
import com.jieli.util.json.JSonManager;
import com.jieli.util.json.listener.OnCompletedListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lc.device.R;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.videolan.libvlc.VLCApplication;

public class JieliVideoListActivity extends BaseActivity implements IConstant, IActions, OnFrameListener {

    /**
     * Message code that recounts selectedList and refreshes the count, the total size and the
     * button states; it is sent after every change to the selection.
     */
    private final static int SELECTED_CHANGE = 1;
    private RecyclerView rv_video;
    private String name;
    /**
     * Size of the file picked for download: first its byte count, then overwritten with megabytes
     * rounded to one decimal.
     */
    private double size;
    private boolean isDownload;
    private boolean isDeleteNow;
    private Button btn_download;
    private Button btn_delete;
    private TextView tv_total_size;
    private FrameLayout fl_bottom;
    private int recordStatus;
    private RadioButton rb_manage;
    private TextView tv_choice_number;
    /**
     * Adapter built over groupList; its static isEdit flag decides whether a tap selects a file or
     * plays it.
     */
    private JieliGroupedListAdapter groupedListAdapter;

    private VLCApplication mApplication;

    /**
     * The same instance is handed to the adapter in init and never replaced; RankTask and the
     * delete handler change its contents in place so the adapter sees them.
     */
    private ArrayList<VideoGroupJieliModel> groupList;//组合列表
    /**
     * Files picked in edit mode. They are the same FileInfo objects held by the groups, so
     * contains and remove match them, and deleteVideo reorders this list before sending.
     */
    private ArrayList<FileInfo> selectedList;
    /**
     * PERFORM_MANAGE replays a tap on the manage button; DELETE_PROGRESS, DELETE_FAIL and SET_IMG
     * are the other codes mHandler tells apart.
     */
    private static final int PERFORM_MANAGE = 3;
    private static final int DELETE_PROGRESS = 5;
    private static final int DELETE_FAIL = 6;
    private static final int SET_IMG = 7;
    private RankTask rankTask;
    /**
     * Parsed list as returned by JSonManager, which may hold non-video entries; RankTask filters
     * it.
     */
    private List<FileInfo> videoList;  //文件列表集合
    private ProgressBar pb_delete_progressbar;
    private TextView tv_delete_progress;
    private TextView tv_delete_video_size;

    private AlertDialog deleteDialog;
    private TextView tv_delete;
    private RadioButton rb_delete_cancel;
    /**
     * Videos only, newest first, rebuilt by every RankTask run. findFileInfo searches it, so paths
     * from delete and cover notifications resolve only after the first sort.
     */
    private List<FileInfo> totalList;


    private final String tag = "JieliVideoListActivity";
    private ScreenListener listener;
    /**
     * Camera whose files requestFileMsgText asks for.
     */
    private int mCameraType = CAMERA_TYPE_FRONT;
    /**
     * Paths sent in one delete request, in the order of the sorted selectedList.
     */
    private List<String> mReady2DeleteList = new ArrayList<>();
    /**
     * Created on the first frame in onFrame and reused for every later frame.
     */
    private FrameCodec mFrameCodec = null;
    /**
     * Cell size that thumbnails are scaled to; set once in init.
     */
    private int viewWidth, viewHeight;
    /**
     * Number of FILES_DELETE confirmations received for the current batch. deleteVideo resets it,
     * and it is compared with the size of selectedList to detect the end.
     */
    private int deleteCount = 0;

    /**
     * Nothing is loaded here; the list is requested in init and arrives by notification.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected int setViewId() {
        return R.layout.video_list_layout;
    }

    @Override
    protected void findView() {
        rv_video = (RecyclerView) findViewById(R.id.rv_video);
        rb_manage = (RadioButton) findViewById(R.id.rb_manage);
        tv_choice_number = (TextView) findViewById(R.id.tv_choice_number);
        tv_total_size = (TextView) findViewById(R.id.tv_total_size);
        btn_download = (Button) findViewById(R.id.btn_download);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        fl_bottom = (FrameLayout) findViewById(R.id.fl_bottom);
    }


    /**
     * Builds the groups from videoList on a worker thread. It keeps only videos, sorts them newest
     * first and groups files that share the same hour. groupList is the list the adapter was built
     * with, so onPostExecute puts the new groups into it on the main thread and notifies the
     * adapter.
     */
    private class RankTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // Built locally and only handed to groupList in onPostExecute, so the adapter's list
            // is untouched while this runs.
            ArrayList<VideoGroupJieliModel> groups = new ArrayList<>();
            // Assigned on the worker thread; findFileInfo reads the new list from then on.
            totalList = new ArrayList<>();
            for (FileInfo fileInfo : videoList) {
                if (fileInfo.isVideo()) {
                    totalList.add(fileInfo);
                }
            }
            //对totalList进行排序
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // Newest first: positive when o1 is earlier, 0 for equal times. A time that fails to
            // parse compares as 0.
            Collections.sort(totalList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    try {
                        Date dt1 = sdf.parse(((FileInfo) o1).getCreateTime());
                        Date dt2 = sdf.parse(((FileInfo) o2).getCreateTime());
                        return dt2.compareTo(dt1);
                    } catch (Exception ex) {
                        return 0;
                    }
                }
            });
            // sdf1 reads the device's compact timestamps. sdf2 writes the display form, whose
            // first 13 characters, "yyyy.MM.dd HH", name the hour.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            try {
                // With no videos, get(0) throws and the catch leaves the groups empty.
                Date date = sdf1.parse(totalList.get(0).getCreateTime());
                // s is the header of the group being built: the display time of its first and
                // newest file.
                String s = sdf2.format(date);
                ArrayList<FileInfo> list = new ArrayList<>();
                for (int i = 0; i < totalList.size(); i++) {
                    FileInfo fileInfo = totalList.get(i);
                    // Rewrites each file's createTime in place into the display form, so anything
                    // reading it later sees "yyyy.MM.dd HH:mm:ss".
                    fileInfo.setCreateTime(sdf2.format(sdf1.parse(fileInfo.getCreateTime())));
                    String createTime = fileInfo.getCreateTime();
                    // A file with the same date and hour joins the current group. Files at 14:59
                    // and 14:05 share a group, and a file at 13:58 starts the next one.
                    if (createTime.substring(0, 13).equals(s.substring(0, 13))) {
                        list.add(fileInfo);
                        // When the last file stays in the current hour, the group is closed here,
                        // since no later file will reach the else branch. For example, a single
                        // video matches s at index 0 and is emitted as a one-file group.
                        if (i == totalList.size() - 1) {
                            ArrayList<FileInfo> list1 = new ArrayList<>();
                            list1.addAll(list);
                            VideoGroupJieliModel groupItem = new VideoGroupJieliModel(s, false, list1);
                            groups.add(groupItem);
                        }
                    } else {
                        // An hour change closes the running group under its header, then starts a
                        // new group with this file, headed by its own time.
                        ArrayList<FileInfo> list1 = new ArrayList<>();
                        list1.addAll(list);
                        VideoGroupJieliModel groupItem = new VideoGroupJieliModel(s, false, list1);
                        groups.add(groupItem);
                        list.clear();
                        list.add(fileInfo);
                        s = createTime;
                        // A last file that starts a new hour closes its own group.
                        if (i == totalList.size() - 1) {
                            groups.add(new VideoGroupJieliModel(s, false, new ArrayList<>(list)));
                        }
                    }
                }
            } catch (Exception e) {
            }
            return groups;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread, so the adapter's list changes only here, followed at once
            // by the notify.
            groupList.clear();
            groupList.addAll((ArrayList<VideoGroupJieliModel>) o);
            LogFactory.e(tag, "--排序完毕，刷新列表---" + groupList.size());
            hideProgressBar();
            groupedListAdapter.notifyDataChanged();

            // Covers are requested after the list is shown. They come from the sorted videos, so
            // thumbList and findFileInfo work on the same objects.
            requestVideoThumbnail(totalList);
        }
    }

    @Override
    protected void init() {
        mApplication = VLCApplication.getInstance();

        // context is a field declared further down; every dialog, toast and HUD uses it.
        context = this;
        // Filled on the main thread while the save threads remove themselves, so it is concurrent.
        saveThreads = Collections.newSetFromMap(new ConcurrentHashMap<>());
        // Four cells and five 2 dp gaps fill the screen width. On a 1080 px screen where 2 dp is 6
        // px, the cell is (1080 - 30) / 4 = 262 px wide and, by integer division, 262 * 9 / 16 =
        // 147 px high.
        viewWidth = (AppUtils.getScreenWidth(context) - AppUtils.dp2px(context, 2) * 5) / 4;
        viewHeight = viewWidth * 9 / 16;
        // The loading HUD is shown only while the device Wi-Fi is known. It is hidden by any
        // message mHandler handles, by a failed parse or when the sorted list arrives.
        if (VLCApplication.getDvrWifiName(this) != null) {
            showProgressBar("拼命加载中...");
        }
        isDeleteNow = false;
        isDownload = false;
        // groupList must exist before the adapter is made, because the adapter keeps this
        // instance.
        groupList = new ArrayList<>();
        selectedList = new ArrayList<>();
        fl_bottom.setVisibility(View.GONE);
        groupedListAdapter = new JieliGroupedListAdapter(context, groupList, rv_video);
        rv_video.setAdapter(groupedListAdapter);
        // Grid of three spans, laid out through the grouped adapter.
        GroupedGridLayoutManager layoutManager = new GroupedGridLayoutManager(context, 3, groupedListAdapter);
        rv_video.setLayoutManager(layoutManager);

        // Register notify
        ClientManager.getClient().registerNotifyListener(onNotifyResponse);

        //请求文件信息
        requestFileMsgText();

        //监听开屏关屏
        listener = new ScreenListener(this);
        // Turning the screen off closes the list; the other two callbacks only log.
        listener.register(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                android.util.Log.e("ScreenListener", ".....回调...onScreenOn.......");
            }

            @Override
            public void onScreenOff() {
                finish();
                android.util.Log.e("ScreenListener", ".....回调...onScreenOff.......");
            }

            @Override
            public void onUserPresent() {
                android.util.Log.e("ScreenListener", ".....回调...onUserPresent.......");
            }
        });

        // 检查WiFi是否还正常连接着
        if (wifiTimer == null) {
            wifiTimer = new Timer();
            wifiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (VLCApplication.getDvrWifiName(JieliVideoListActivity.this) == null && !VLCApplication.isSecClosed) {
                        if (wifiTimer != null) {
                            wifiTimer.cancel();
                            wifiTimer = null;
                        }
                        if (backTimer != null) {
                            backTimer.cancel();
                            backTimer = null;
                        }
                        finish();
                    }
                }
            }, 500, 2000);
        }
        // 检查app是否在后台
        if (backTimer == null) {
            backTimer = new Timer();
            backTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isCurrentRunningForeground = Utils.isRunningForeground(JieliVideoListActivity.this);
                    if (!isCurrentRunningForeground && !VLCApplication.isSecClosed) {
                        if (wifiTimer != null) {
                            wifiTimer.cancel();
                            wifiTimer = null;
                        }
                        if (backTimer != null) {
                            backTimer.cancel();
                            backTimer = null;
                        }
                        finish();
                    }
                }
            }, 100, 2000);
        }
    }

    /**
     * Created on the main thread with its looper, so every message is handled where views may be
     * touched. Each message first hides the loading HUD.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressBar();
            // Code 2 has no named constant; it reports that the file list could not be read.
            if (msg.what == 2) {
                ToastUtils.showNomalShortToast(context, "文件列表读取失败，请稍后再试！");
            } else if (msg.what == SELECTED_CHANGE) {
                // The count shown is the size of selectedList; the total below sums the byte sizes
                // of those files.
                tv_choice_number.setText(selectedList.size() + "");
                double allSize = 0;
                for (FileInfo file : selectedList) {
                    allSize += file.getSize();
                }
                // Converts bytes to megabytes and shows gigabytes above 1024 M. setScale(1, ROUND_HALF_UP)
                // rounds half-up to one decimal. For example, 1,610,612,736 bytes is 1536 M, shown
                // as "1.5G", and 5,347,738 bytes is shown as "5.1M".
                double M = (allSize / 1024) / 1024;
                if (M > 1024) {
                    double G = M / 1024;
                    BigDecimal bigDecimal = new BigDecimal(G);
                    G = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_total_size.setText("（共" + G + "G）");
                } else {
                    BigDecimal bigDecimal = new BigDecimal(M);
                    M = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_total_size.setText("（共" + M + "M）");
                }
                // Delete works on any non-empty selection and download only on exactly one file,
                // which the download handler relies on when it reads the first entry.
                if (selectedList.size() > 0) {
                    btn_delete.setBackground(ContextCompat.getDrawable(context, R.drawable.red_btn_bg));
                    btn_delete.setClickable(true);
                } else {
                    btn_delete.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_btn_bg2));
                    btn_delete.setClickable(false);
                }
                if (selectedList.size() == 1) {
                    btn_download.setBackground(ContextCompat.getDrawable(context, R.drawable.orange_btn_bg));
                    btn_download.setClickable(true);
                } else {
                    btn_download.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_btn_bg2));
                    btn_download.setClickable(false);
                }
            } else if (msg.what == PERFORM_MANAGE) {
                // A simulated tap toggles edit mode through the manage button's own listener, so
                // that listener's clean-up and its full adapter refresh run too.
                rb_manage.performClick();
            } else if (msg.what == DELETE_FAIL) {
                // Shows the failure text and dismisses the dialog after 2 s; the task cancels its
                // own timer, so it runs once.
                tv_delete.setText("删除失败");
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        deleteDialog.dismiss();
                        timer.cancel();
                    }
                }, 2000, 2000);
            } else if (msg.what == SET_IMG) {
                // The path is both the ThumbLoader key and the tag of the cell's image view. If no
                // view with that tag is in the list, the bitmap stays only in the cache.
                Bundle bundle = msg.getData();
                String path = bundle.getString("path");
                LogFactory.e(tag, "--设置图像---" + path + "====" + ThumbLoader.getInstance().getBitmap(path));
                ImageView iv = rv_video.findViewWithTag(path);
                if (iv != null) {
                    iv.setImageBitmap(ThumbLoader.getInstance().getBitmap(path));
                }
            }
        }
    };

    @Override
    protected void initEvents() {
        // The button text is the edit state, and "编辑" means not editing. Entering edit mode clears
        // every selection flag in the groups; leaving it clears selectedList but keeps the flags,
        // which the next entry resets. Either way SELECTED_CHANGE and a full refresh follow.
        rb_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("编辑".equals(rb_manage.getText().toString())) {
                    JieliGroupedListAdapter.isEdit = true;
                    rb_manage.setText("取消");
                    fl_bottom.setVisibility(View.VISIBLE);

                    for (VideoGroupJieliModel groupItem : groupList) {
                        groupItem.setGroupSelected(false);
                        for (FileInfo fileInfo : groupItem.getList()) {
                            fileInfo.setChildSelected(false);
                        }
                    }

                } else {
                    JieliGroupedListAdapter.isEdit = false;
                    rb_manage.setText("编辑");
                    fl_bottom.setVisibility(View.GONE);
                    selectedList.clear();
                }
                Message message = new Message();
                message.what = SELECTED_CHANGE;
                mHandler.sendMessage(message);
                groupedListAdapter.notifyDataChanged();

            }
        });
        // Header taps act only in edit mode and toggle the whole group. Selecting stamps each file
        // with its group and child index, which the delete handler later uses to remove it, and
        // the contains checks keep selectedList free of duplicates.
        groupedListAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
                if (JieliGroupedListAdapter.isEdit) {
                    if (groupList.get(groupPosition).isGroupSelected()) {
                        groupList.get(groupPosition).setGroupSelected(false);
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
                            groupList.get(groupPosition).getList().get(i).setChildPosition(i);
                            groupList.get(groupPosition).getList().get(i).setGroupPosition(groupPosition);
                            if (!selectedList.contains(groupList.get(groupPosition).getList().get(i))) {
                                selectedList.add(groupList.get(groupPosition).getList().get(i));
                            }
                        }
                    }
                    Message message = new Message();
                    message.what = SELECTED_CHANGE;
                    mHandler.sendMessage(message);
                    groupedListAdapter.notifyGroupChanged(groupPosition);//刷新当前头部和子列表
                }
            }
        });
        //子item点击事件
        groupedListAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                // Read before the mode check, since both branches need it.
                FileInfo fileInfo = groupList.get(groupPosition).getList().get(childPosition);
                // In edit mode a tap toggles one file and stamps its indices when it is selected;
                // only that cell is refreshed.
                if (JieliGroupedListAdapter.isEdit) {//当前处于编辑状态
                    if (fileInfo.isChildSelected()) {//当前已经处于选中状态
                        groupList.get(groupPosition).getList().get(childPosition).setChildSelected(false);
                        if (selectedList.contains(groupList.get(groupPosition).getList().get(childPosition))) {
                            selectedList.remove(groupList.get(groupPosition).getList().get(childPosition));
                        }
                    } else {//当前为未择状态
                        groupList.get(groupPosition).getList().get(childPosition).setChildSelected(true);
                        groupList.get(groupPosition).getList().get(childPosition).setChildPosition(childPosition);
                        groupList.get(groupPosition).getList().get(childPosition).setGroupPosition(groupPosition);
                        if (!selectedList.contains(groupList.get(groupPosition).getList().get(childPosition))) {
                            selectedList.add(groupList.get(groupPosition).getList().get(childPosition));
                        }
                    }
                    Message message = new Message();
                    message.what = SELECTED_CHANGE;
                    mHandler.sendMessage(message);
                    groupedListAdapter.notifyChildChanged(groupPosition, childPosition);
                } else {//当前不处于编辑状态  点击事件为播放录像
                    // Outside edit mode the file is played by PlayerActivity, using the device's
                    // HTTP address followed by the file path.
                    Bundle bundle = new Bundle();
                    bundle.putString("video_path", fileInfo.getPath());
                    bundle.putLong("video_create_time", fileInfo.getStartTime().getTimeInMillis());
                    Intent intentPlay = new Intent(JieliVideoListActivity.this, PlayerActivity.class);
                    intentPlay.putExtra("video_play",  Constant.deviceAddress("http://192.168.1.1:8080/") + fileInfo.getPath());
                    intentPlay.putExtra("phone", 0);
                    startActivity(intentPlay);
                }
            }
        });
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is clickable only when exactly one file is selected, so index 0 is
                // that file.
                FileInfo fileInfo = selectedList.get(0);
                name = fileInfo.getName();
                size = fileInfo.getSize();
                // Path of the local copy; it is final so the dialog callback can use it.
                final File dvrFile = new File(BitmapUtils.getSDPath() + "/VOC/" + name);
                // Converts to megabytes, rounded half-up to one decimal; for example, 10,485,760
                // bytes becomes 10.0.
                double M = (size / 1024) / 1024;
                BigDecimal bigDecimal = new BigDecimal(M);
                size = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                // An existing local copy triggers a confirmation, and on confirm the old file is
                // deleted before the download restarts from scratch. Otherwise the download starts
                // straight away.
                if (dvrFile.exists() && dvrFile.isFile()) {
                    TipDialog tipDialog = new TipDialog(context, "文件已存在，您是否要重新下载？");
                    tipDialog.setDialogListener(new TipDialog.OnDialogListener() {
                        @Override
                        public void dialogPositiveListener(View contentView, DialogInterface dialog, int which) {
                            FileUtil.deleteFile(new File(dvrFile.getPath()), false);
                            startDown(fileInfo);

                        }
                    }).showDialog();
                } else {
                    startDown(fileInfo);

                }
            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion starts only after confirmation; deleteVideo then shows its own progress
                // dialog.
                TipDialog tipDialog = new TipDialog(context, "您确认要删除所选文件吗？");
                tipDialog.setDialogListener(new TipDialog.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener(View contentView, DialogInterface dialog, int which) {
                        deleteVideo();

                    }
                }).showDialog();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cover connection so no frame arrives after the activity is gone.
        if (mVideoThumbnail != null) {
            Dbug.i(tag, "mVideoThumbnail close - 003");
            mVideoThumbnail.close();
            mVideoThumbnail = null;
        }

        ClientManager.getClient().unregisterNotifyListener(onNotifyResponse);
        // Asks the device to start recording again as the list closes.
        startJieliVideo();
        if (listener != null) {
            listener.unregister();
        }
        // Timers are cancelled here as well, since they are still scheduled if neither task has
        // stopped them.
        if (wifiTimer != null) {
            wifiTimer.cancel();
            wifiTimer = null;
        }
        if (backTimer != null) {
            backTimer.cancel();
            backTimer = null;
        }
    }

    /**
     * Only sends the request; the list comes back later as a FORWARD or BEHIND_MEDIA_FILES_LIST
     * notification, handled in onNotifyResponse. A failed send is only logged. With no SD card,
     * the HUD is hidden and a toast is shown.
     */
    private void requestFileMsgText() {
        LogFactory.e(tag, "-requestFileMsgText-isSdcardExist=" + mApplication.isSdcardExist());
        if (mApplication.isSdcardExist()) {
            LogFactory.e(tag, "-requestFileMsgText- CameraType : " + mCameraType);
            ClientManager.getClient().tryToRequestMediaFiles(mCameraType, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code != 1) {
                        Dbug.e(tag, "Send failed");
                    }
                }
            });
        } else {
            hideProgressBar();
            VLCApplication.getInstance().showToastShort("请检测SD卡");
        }
    }

    /**
     * 解析数据
     *
     * @param desc 文件列表数据
     */
    private void tryToParseData(String desc) {
        // Empty text ends here with only a log. A successful parse replaces videoList and starts a
        // new sort; a failed one hides the HUD.
        if (TextUtils.isEmpty(desc)) {
            Dbug.e(tag, "tryToParseData: desc is empty!!");
            return;
        }
        JSonManager.getInstance().parseJSonData(desc, new OnCompletedListener<Boolean>() {

            @Override
            public void onCompleted(Boolean result) {
                if (result) {
                    videoList = JSonManager.getInstance().getInfoList();
                    updateDeviceFileList();
                } else {
                    Dbug.e(tag, "-tryToParseData- parseJSonData failed!!!");
                    hideProgressBar();
                }
            }
        });
    }

    /**
     * Linear search of totalList by exact path. Returns the first match, or null for an empty
     * path, for no list yet or for no match.
     */
    private FileInfo findFileInfo(String path) {
        FileInfo fileInfo = null;
        if (!TextUtils.isEmpty(path) && totalList != null) {
            for (FileInfo file : totalList) {
                if (path.equals(file.getPath())) {
                    fileInfo = file;
                    break;
                }
            }
        }
        return fileInfo;
    }

    private void updateDeviceFileList() {
        LogFactory.e(tag, "-------filecount------" + videoList.size());
        // A new task is made each time, since an AsyncTask instance can execute only once.
        rankTask = new RankTask();
        rankTask.execute();
    }

    // Device notifications
    private final OnNotifyListener onNotifyResponse = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo notifyInfo) {
            if (null == notifyInfo) return;
            String topic = notifyInfo.getTopic();
            LogFactory.e(tag, "------------回调了-----------" + topic);
            switch (topic) {
                // An SD card change re-requests the list after 1000 ms; a notification without
                // params is ignored.
                case "SD_STATUS":
                    if (notifyInfo.getParams() == null) {
                        Dbug.e(tag, "No param");
                        return;
                    }
                    // wait
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestFileMsgText();
                        }
                    }, 1000);
                    Dbug.e(tag, "TF state:" + notifyInfo);
                    break;
                case "FORWARD_MEDIA_FILES_LIST":
                case "BEHIND_MEDIA_FILES_LIST":
                    if (notifyInfo.getParams() == null) {
                        return;
                    }
                    String type = notifyInfo.getParams().get("type");
                    // Type "0" means the device has no media files: a toast is shown and nothing
                    // is downloaded.
                    if ("0".equals(type)) {
                        VLCApplication.getInstance().showToastShort(R.string.device_no_media_files);
                        return;
                    }
                    String path = notifyInfo.getParams().get("path");
                    if (TextUtils.isEmpty(path)) return;
                    // Only a list for the camera type set in the device settings is fetched; any
                    // other is logged and dropped.
                    int cameraType = AppUtils.getCameraType(path);
                    if (cameraType == mApplication.getDeviceSettingInfo().getCameraType()) {
                        // The list file is served over HTTP on port 8080 of the device address.
                        String url = AppUtils.formatUrl(ClientManager.getClient().getAddress(), 8080, path);
                        Dbug.e(tag, "url=" + url);
                        HttpManager.downloadFile(url, new okhttp3.Callback() {
                            @Override
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                Dbug.e(tag, "Error:" + e.getMessage());
                            }

                            @Override
                            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                Dbug.e(tag, "onResponse code = " + response.code());
                                if (response.code() == 200) {
                                    ResponseBody body = response.body();
                                    if (body != null) {
                                        String content = new String(body.bytes());
                                        Dbug.w(tag, "content length : " + content.length());
                                        if (!TextUtils.isEmpty(content)) {
                                            Dbug.e(tag, "content=" + content);
                                            tryToParseData(content);
                                        }
                                    }
                                }
                                response.close();
                            }
                        });
                    } else {
                        Dbug.e(tag, "cameraType is " + cameraType);
                    }
                    break;
                case "FILES_DELETE":
                    if (notifyInfo.getParams() == null) return;
                    // A file the device could not delete stays listed, and the dialog says so.
                    if (notifyInfo.getErrorType() != 0) {
                        mHandler.sendEmptyMessage(DELETE_FAIL);
                        return;
                    }
                    // Each confirmation names one deleted path. It is looked up in totalList to
                    // get the indices stamped when the file was selected.
                    String deletePath = notifyInfo.getParams().get("path");
                    LogFactory.e(tag,"-----收到删除回调："+deletePath);
                    if (!TextUtils.isEmpty(deletePath)) {
                        FileInfo fileInfo = findFileInfo(deletePath);
                        if (fileInfo != null) {
                            int groupPosition = fileInfo.getGroupPosition();
                            int childPosition = fileInfo.getChildPosition();
                            VideoGroupJieliModel groupItem = groupList.get(groupPosition);
                            ArrayList<FileInfo> list = groupItem.getList();
                            // Removal is by index. With the descending order from deleteVideo,
                            // removing a file or an emptied group does not shift the indices of
                            // files still waiting, and an emptied group is dropped entirely.
                            list.remove(childPosition);
                            groupItem.setList(list);
                            if (groupItem.getList().size() == 0) {
                                groupList.remove(groupPosition);
                            } else {
                                groupList.set(groupPosition, groupItem);
                            }
                            Log.e("-----deleteCount : " + deleteCount + "---- groupPosition:" + groupPosition + "-----childPosition:" + childPosition);
                            // Progress counts confirmations. When the count reaches the number
                            // selected, the dialog reports success, and after 1 s the manage
                            // button is replayed, which leaves edit mode and refreshes the adapter
                            // over the changed groupList.
                            deleteCount++;
                            pb_delete_progressbar.setProgress(deleteCount);
                            tv_delete_progress.setText(deleteCount + "");
                            if (deleteCount == selectedList.size()) {
                                tv_delete.setText("删除成功");
                                Timer successTimer = new Timer();
                                successTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        sendClickManageMSG();
                                        deleteDialog.dismiss();
                                        successTimer.cancel();
                                    }
                                }, 1000, 1000);
                            }
                        }
                    }
                    break;
                // Status "0" means covers are ready to send. The thumbnail client then connects by
                // TCP to the device address on port 2226 and delivers frames to onFrame.
                case "MULTI_COVER_FIGURE":
                    if (notifyInfo.getParams() == null) return;
                    Dbug.w(tag, "-" + "MULTI_VIDEO_COVER" + "- result=" + notifyInfo.getParams());
                    if ("0".equals(notifyInfo.getParams().get("status"))) {
                        if (mVideoThumbnail == null) {
                            mVideoThumbnail = ThumbnailManager.getInstance();
                        }
                        // create video thumbnail tcp service
                        Dbug.i(tag, "-" + "MULTI_VIDEO_COVER" + "- " + "create socket!");
                        mVideoThumbnail.create(2226, ClientManager.getClient().getAddress());
                        mVideoThumbnail.setOnFrameListener(JieliVideoListActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Last result of the foreground check made by backTimer.
     */
    private boolean isCurrentRunningForeground = true;

    //发送编辑按钮
    public void sendClickManageMSG() {
        Message message = new Message();
        message.what = PERFORM_MANAGE;
        mHandler.sendMessage(message);
    }


    // Video thumbnail
    private VideoThumbnail mVideoThumbnail;
    private Context context;
    /**
     * Both timers are set in init and cancelled by either task or by onDestroy.
     */
    private Timer wifiTimer;
    private Timer backTimer;

    /**
     * Frames with no data or no info are dropped. The first frame creates the codec, and each
     * frame with a positive size is converted to JPEG together with its file path; the result
     * comes back through mOnFrameCodecListener.
     */
    @Override
    public void onFrame(byte[] bytes, PictureInfo mediaInfo) {
        Dbug.w(tag, "-onFrame- start! ");
        if (bytes == null || mediaInfo == null) {
            return;
        }
        if (mFrameCodec == null) {
            mFrameCodec = new FrameCodec();
            mFrameCodec.setOnFrameCodecListener(mOnFrameCodecListener);
        }
        Dbug.e(tag, "-convertToJPG- " + "mediaInfo =" + mediaInfo.toString());
        int width = mediaInfo.getWidth();
        int height = mediaInfo.getHeight();
        if (width > 0 && height > 0) {
            Dbug.w(tag, "-convertToJPG- ret=" + mFrameCodec.convertToJPG(bytes, width, height, mediaInfo.getPath()));
        }
    }

    /**
     * Running SaveVideoThumb threads; each one removes itself when it finishes handling its data.
     */
    private Set<SaveVideoThumb> saveThreads;

    /**
     * Interrupts every tracked thread and forgets them all. An interrupt only sets the thread's
     * flag, so a thread already decoding runs to its end.
     */
    private void cancelSaveThread() {
        if (saveThreads != null) {
            for (SaveVideoThumb video : saveThreads) {
                video.interrupt();
            }
            saveThreads.clear();
        }
    }

    /**
     * onCompleted gives each JPEG its own thread, tracked in saveThreads. onError closes the cover
     * connection and drops the oldest pending entry from thumbList.
     */
    private final FrameCodec.OnFrameCodecListener mOnFrameCodecListener = new FrameCodec.OnFrameCodecListener() {
        @Override
        public void onCompleted(byte[] bytes, MediaMeta mediaMeta) {
            if (bytes != null) {
                Dbug.e(tag, "-onCompleted- bytes size=" + bytes.length + ",mediaMeta=" + mediaMeta);
                SaveVideoThumb saveThumb = new SaveVideoThumb(bytes, mediaMeta, mHandler);
                saveThreads.add(saveThumb);
                saveThumb.start();
            }
        }

        @Override
        public void onError(String message) {
            if (mVideoThumbnail != null) {
                Dbug.i(tag, "mVideoThumbnail close - 003");
                mVideoThumbnail.close();
                mVideoThumbnail = null;
            }
            synchronized (thumbList) {
                if (thumbList != null && thumbList.size() > 0) {
                    thumbList.remove(0);
                }
            }
        }
    };

    /**
     * Decodes one JPEG, scales it to the cell size, caches and saves it, then posts SET_IMG. A
     * failed decode drops the oldest pending entry and a successful one drops its own file; if
     * thumbList is then empty, the cover connection is closed.
     */
    private class SaveVideoThumb extends Thread {

        private byte[] data;
        private MediaMeta mediaMeta;
        private SoftReference<Handler> softReference;

        SaveVideoThumb(byte[] data, MediaMeta mediaMeta, Handler handler) {
            this.data = data;
            this.mediaMeta = mediaMeta;
            Dbug.e(tag, "-mediaMeta----path : " + mediaMeta.getPath());
            this.softReference = new SoftReference<>(handler);
        }

        @Override
        public void run() {
            super.run();
            Handler handler = softReference.get();
            // Empty data leaves the thread with nothing to do.
            if (data != null && data.length > 0) {
                Bitmap bitmap = null;
                boolean decodeFailed = false;
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    decodeFailed = true;
                } catch (Throwable throwable) {
                    synchronized (thumbList) {
                        if (thumbList != null && thumbList.size() > 0) {
                            thumbList.remove(0);
                        }
                    }
                    Dbug.e(tag, "-------当前数量--------" + thumbList.size());
                    if (thumbList != null && thumbList.size() == 0) {
                        Dbug.i(tag, "mVideoThumbnail close - 004");
                        if (mVideoThumbnail != null && !mVideoThumbnail.close()) {
                            Dbug.w(tag, "Close Video thumbnail failed");
                        }
                    }
                    saveThreads.remove(this);
                    throw throwable;
                }
                // A failed decode drops the oldest pending entry rather than its own file, so the
                // pending count still falls by one.
                if (decodeFailed) {
                    synchronized (thumbList) {
                        if (thumbList != null && thumbList.size() > 0) {
                            thumbList.remove(0);
                        }
                    }
                    Dbug.e(tag, "-------当前数量--------" + thumbList.size());
                    if (thumbList != null && thumbList.size() == 0) {
                        Dbug.i(tag, "mVideoThumbnail close - 004");
                        if (mVideoThumbnail != null && !mVideoThumbnail.close()) {
                            Dbug.w(tag, "Close Video thumbnail failed");
                        }
                    }
                } else {
                    // The frame is paired with its own file by mediaMeta's path, whatever order
                    // the decoding threads finish in.
                    FileInfo fileInfo = findFileInfo(mediaMeta.getPath());
                    if (thumbList != null) {
                        // Removed by object, so a null fileInfo removes nothing. decodeByteArray
                        // returns null for data it cannot decode, so such a frame is removed here
                        // but not saved.
                        thumbList.remove(fileInfo);
                    }
                    // Saving also needs a file found in totalList and a non-empty UUID from the
                    // application.
                    if (bitmap != null && fileInfo != null && !TextUtils.isEmpty(mApplication.getUUID())) {
                        String savePath = AppUtils.getVideoThumbPath() + AppUtils.getVideoThumbName(fileInfo);
                        // OPTIONS_RECYCLE_INPUT lets the full frame be recycled once the
                        // cell-sized copy exists; with the earlier example, a 1280x720 frame
                        // becomes 262x147.
                        Bitmap bitmapThumb = ThumbnailUtils.extractThumbnail(bitmap, viewWidth, viewHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        Dbug.e(tag, "-回调缩略图保存地址 : " + AppUtils.getVideoThumbPath() + AppUtils.getVideoThumbName(findFileInfo(mediaMeta.getPath())));
                        Dbug.e(tag, "-缩略图保存地址 : " + savePath);
                        // The bitmap is cached under savePath before the file is written, so
                        // SET_IMG finds it even if the write fails.
                        ThumbLoader.getInstance().addBitmap(savePath, bitmapThumb);
                        Dbug.w(tag, "-SaveVideoThumb- savePath : " + savePath);
                        // Written at quality 100; the outcome is only logged.
                        boolean saved = AppUtils.bitmapToFile(bitmapThumb, savePath, 100);
                        if (saved) {
                            Dbug.w(tag, "save bitmap ok!");
                        } else {
                            Dbug.w(tag, "save bitmap failed!");
                        }
                        // SET_IMG looks up the view with this tag on the main thread, where the
                        // list binds its cells.
                        Message message = new Message();
                        message.what = SET_IMG;
                        Bundle bundle = new Bundle();
                        bundle.putString("path", savePath);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                        Dbug.e(tag, "-------下载完成，设置图像--------");
                    }
                    Dbug.e(tag, "-------当前数量--------" + thumbList.size());
                    // Closing after the last pending cover ends the connection opened on
                    // MULTI_COVER_FIGURE.
                    if (thumbList != null && thumbList.size() == 0) {
                        Dbug.i(tag, "mVideoThumbnail close - 004");
                        if (mVideoThumbnail != null && !mVideoThumbnail.close()) {
                            Dbug.w(tag, "Close Video thumbnail failed");
                        }
                    }
                }
                saveThreads.remove(this);
            }
        }
    }

    /**
     * Videos whose covers were requested but not yet handled; requestVideoThumbnail rebuilds it.
     */
    private List<FileInfo> thumbList;

    /**
     * Requests covers only for videos without a saved thumbnail file, and skips while the service
     * is still receiving. thumbList is rebuilt with one entry per distinct path, in the same order
     * as the paths sent.
     */
    private void requestVideoThumbnail(List<FileInfo> data) {
        // send cmd to get cover
        if (mVideoThumbnail != null && mVideoThumbnail.isReceiving()) {
            return;
        }
        if (data == null) return;
        List<String> coverPaths = new ArrayList<>();  // save camera video to trans cover
        if (thumbList == null) {
            // Synchronized, as the save threads change it at once; a size check and the removal
            // that follows are done holding its lock.
            thumbList = Collections.synchronizedList(new ArrayList<>());
        } else {
            thumbList.clear();
        }
        for (FileInfo fileInfo : data) {
            if (fileInfo.isVideo()) {
                // A video counts as covered when a file exists at its thumbnail path.
                boolean hasExist = AppUtils.checkFileExist(AppUtils.getVideoThumbPath() + AppUtils.getVideoThumbName(fileInfo));
                if (!hasExist) { // judge already have cover
                    if (!coverPaths.contains(fileInfo.getPath())) {
                        coverPaths.add(fileInfo.getPath());
                        thumbList.add(fileInfo);
                    }
                }
            }
        }

        // request transmit cover
        if (coverPaths.size() > 0) {
            Dbug.e(tag, "-requestVideoThumbnail- tryToRequestVideoCover size = " + coverPaths.size());
            ClientManager.getClient().tryToRequestVideoCover(coverPaths, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code != 1) {
                        Dbug.e(tag, "Send failed");
                    }
                }
            });
        }
    }

    /**
     * Needs a file. The download is described by the file's start and end times; if there is no
     * info or the duration is not positive, a toast is shown and nothing starts. Otherwise
     * DownloadDialog runs the transfer.
     */
    private void startDown(FileInfo fileInfo) {
        if (fileInfo == null) return;
        LogFactory.e(tag, "-------开始下载------" + fileInfo.getPath());
        DownloadInfo info = VideoManager.getDownloadFileInfo(fileInfo.getStartTime().getTimeInMillis(), fileInfo.getEndTime().getTimeInMillis());
        if (info == null) {
            Dbug.e(tag, "info is null");
            VLCApplication.getInstance().showToastShort("Can not download");
            return;
        }
        info.setSize(fileInfo.getSize());
        if (info.getDuration() <= 0) {
            Dbug.e(tag, "开始下载：" + info.getDuration());
            VLCApplication.getInstance().showToastShort("无法下载，请重试");
            return;
        }
        DownloadDialog.newInstance(info, JieliVideoListActivity.this).show(getSupportFragmentManager(), "DownloadDialog");
    }

    /**
     * Builds a fresh progress dialog for each deletion; the FILES_DELETE handler updates its
     * views. The counts are taken from selectedList before sorting, which does not change its
     * size.
     */
    private void deleteVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_layout, null);
        deleteDialog = builder.create();
        deleteDialog.setView(view);
        tv_delete = view.findViewById(R.id.tv_delete);
        tv_delete_progress = view.findViewById(R.id.tv_progress);
        tv_delete_video_size = view.findViewById(R.id.tv_video_size);
        pb_delete_progressbar = view.findViewById(R.id.pb_progressbar);
        rb_delete_cancel = view.findViewById(R.id.rb_cancel);
        pb_delete_progressbar.setMax(selectedList.size());
        pb_delete_progressbar.setProgress(0);
        tv_delete_progress.setText("0");
        tv_delete_video_size.setText("/" + selectedList.size());
        deleteDialog.show();
        deleteDialog.setCanceledOnTouchOutside(false);
        // deleteCount restarts at 0 for this batch.
        isDeleteNow = true;
        deleteCount = 0;
        // Order by group then child position, descending, so removals keep earlier indices valid
        for (int i = 0; i < selectedList.size() - 1; i = i + 1) {
            for (int j = i + 1; j < selectedList.size(); j++) {
                // temp is read again for every j, since a swap can change which file sits at i.
                // Example: (group 0, child 2), (1, 0), (0, 5) ends as (1, 0), (0, 5), (0, 2).
                FileInfo temp = selectedList.get(i);
                if (selectedList.get(i).getGroupPosition() < selectedList.get(j).getGroupPosition()) {
                    selectedList.set(i, selectedList.get(j));
                    selectedList.set(j, temp);
                } else if (selectedList.get(i).getGroupPosition() == selectedList.get(j).getGroupPosition()) {
                    if (selectedList.get(i).getChildPosition() < selectedList.get(j).getChildPosition()) {
                        selectedList.set(i, selectedList.get(j));
                        selectedList.set(j, temp);
                    }
                }
            }
        }
        // Paths go to the device in the sorted order.
        mReady2DeleteList.clear();
        for (int i = 0; i < selectedList.size(); i++) {
            mReady2DeleteList.add(selectedList.get(i).getPath());
            LogFactory.e(tag,"--准备删除--"+selectedList.get(i).getPath());
        }
        ClientManager.getClient().tryToDeleteFile(mReady2DeleteList, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                // A failed send closes the dialog; edit mode and the selection stay as they are.
                if (code != 1) {
                    deleteDialog.dismiss();
                } else {
                    LogFactory.e(tag,"发送删除成功！");
                }
            }
        });
        // Cancel leaves edit mode through the manage button, which clears the selection, then
        // closes the dialog; the request already sent is not withdrawn here.
        rb_delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_manage.performClick();
                isDeleteNow = false;
                deleteDialog.dismiss();
            }
        });

    }


    /**
     * Finishes the activity; it takes a View as a click handler does.
     */
    public void closeVorangeDvrFiles(View v) {
        finish();
    }

    /**
     * Asks the device to resume recording; only a failed send is logged.
     */
    private void startJieliVideo() {
        Dbug.e(tag, "杰里开启录像");
        ClientManager.getClient().tryToRecordVideo(true, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != 1) {
                    Dbug.e(tag, "Send failed");
                }
            }
        });
    }

    /**
     * HUD from the last showProgressBar call; only that one is kept.
     */
    private KProgressHUD bkProgressHUD;

    /**
     * Each call makes a new spinning, cancellable HUD with 50% dim and keeps it in bkProgressHUD.
     */
    public void showProgressBar(String message) {
        bkProgressHUD = KProgressHUD.create(context);
        bkProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        bkProgressHUD.setLabel(message);
        bkProgressHUD.setCancellable(true);
        bkProgressHUD.setAnimationSpeed(2);
        bkProgressHUD.setDimAmount(0.5f);
        bkProgressHUD.show();
    }

    /**
     * Hide progress bar
     */
    public void hideProgressBar() {
        // Dismisses only the HUD shown last; if none was ever shown, nothing happens.
        if (bkProgressHUD != null) {
            bkProgressHUD.dismiss();
        }
    }

}
