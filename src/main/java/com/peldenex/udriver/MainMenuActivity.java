/*
 * Lists the video files on a TF card reached over Wi-Fi through the shared Udriver driver, groups
 * them by hour in a three-column grid, and lets the user play, download or delete them. init
 * registers this screen as the driver's listener, starts the local HTTP service if needed and
 * launches a monitor thread that waits for the connection, then reads the Wi-Fi link details and
 * starts the driver. Scan results arrive in onFileScanDone, which fills groupList for the adapter.
 * Edit mode builds selectedList, which drives a single-file download reported through the loading
 * callbacks, or a delete run in which DeleteTask posts one DELETE_PROGRESS message per file to
 * mHandler. Two timers close the screen when the recorder network disappears or the app leaves the
 * foreground, and onDestroy removes the listeners and closes the device.
 */
package com.peldenex.udriver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.MessageEvent;
import com.peldenex.wifi.api.UdriverFileInfo;
import com.example.administrator.lc_dvr.base.BaseActivity;
import com.example.administrator.lc_dvr.base.VorangeType;
import com.example.administrator.lc_dvr.bean.VideoBean_B;
import com.example.administrator.lc_dvr.bean.VideoGroup_B;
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
import com.example.administrator.lc_dvr.service.FileUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lc.device.R;
import com.varma.android.aws.app.AppSettings;
import com.varma.android.aws.service.HTTPService;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.videolan.libvlc.VLCApplication;

public class MainMenuActivity extends BaseActivity implements WiFiSDConfiguration, Udriver.LoginResultListener,
        Udriver.FileListener, Udriver.FileEventListener
        , Udriver.FormatListener, Udriver.DeleteListener, Udriver.DirectoryListener {
    /**
     * Sleep in milliseconds between connection checks in the monitor thread started by scanWSD.
     */
    public final int SCAN_WSD_INTERVAL = 200;
    /**
     * Phone's Wi-Fi IPv4 address in dotted form, written by linkSetting after a connection and
     * passed to the driver.
     */
    public static String ipStr = "";
    /**
     * Read by the monitor thread on each pass and cleared in onDestroy; volatile so the background
     * thread sees the change and stops looping.
     */
    private volatile boolean isLoginResult = true;

    /**
     * Non-null only after init started HTTPService from this class; static so a later instance
     * does not start it a second time. onDestroy and exit reset it to null.
     */
    private static Intent httpServerIntent;
    private static boolean listenerRemove;
    /**
     * Last instance that ran init, shared statically; onDestroy clears it only when it still
     * points at the instance being destroyed.
     */
    public static MainMenuActivity mainMenu;
    /**
     * Current network name without surrounding quotes, as resolved by linkSetting.
     */
    public static String ssid = "";
    /**
     * what codes handled by mHandler: selection summary refresh, leaving edit mode, and one step
     * of the delete run.
     */
    private static final int SELECTED_CHANGE = 1;
    private static final int PERFORM_MANAGE = 3;
    private static final int DELETE_PROGRESS = 5;

    private RadioButton rb_manage, rb_download_cancel, rb_delete_cancel;
    private TextView tv_choice_number, tv_total_size, tv_download, tv_download_progress, tv_download_video_size, tv_delete, tv_delete_progress, tv_delete_video_size;
    private Button btn_download, btn_delete;
    private ProgressBar pb_download_progressbar, pb_delete_progressbar;
    private FrameLayout fl_bottom;
    private RecyclerView rv_video;

    private KProgressHUD kProgressHUD;
    public Activity runningActivity;
    private WifiManager wifiManager;
    private AlertDialog downloadDialog, deleteDialog;

    private ArrayList<VideoGroup_B> groupList;
    /**
     * Files picked in edit mode, in click order until DeleteTask sorts them; deleteCount indexes
     * into this list during a delete, so it must not change while one runs.
     */
    private ArrayList<VideoBean_B> selectedList;
    private ScreenListener listener;

    /**
     * Toggled by onDeleteFileDone and reset by DeleteTask before each step, so only a second done
     * callback within one step posts to deleteHandler.
     */
    private AtomicBoolean delItem = new AtomicBoolean(false);
    private UdriverFileListViewAdapter udriverFileListViewAdapter;

    /**
     * size is the chosen file's length in megabytes rounded to one decimal, for display;
     * downloadLen is the length in bytes, the divisor for progress percentages.
     */
    private double size, downloadLen;
    /**
     * isDeleteNow gates DELETE_PROGRESS handling and is cleared by the delete cancel button;
     * isDownload marks a running download so stop, cancel and completion handle it only once.
     */
    private boolean isDeleteNow, isDownload;
    private String name;
    /**
     * Number of files removed so far in the current delete run; also the index of the next entry
     * of selectedList to delete.
     */
    private int deleteCount = 0;
    /**
     * Both timers are created once in init and cancelled and nulled in onDestroy.
     */
    private Timer wifiTimer, backTimer;
    /**
     * Last foreground check made by backTimer on its own thread.
     */
    private boolean isCurrentRunningForeground = true;
    /**
     * a channel to update delete items
     */
    private Handler deleteHandler = new DeleteItemHandler();

    /**
     * Layout inflated for this screen by the base class.
     */
    @Override
    protected int setViewId() {
        return R.layout.activity_menu_udriver;
    }

    /**
     * Binds the views of the main layout; the download and delete dialog views are looked up
     * later, each time a dialog is built.
     */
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

    public static Context context;

    /**
     * Returns the most recently initialised instance, or null before any init and after its
     * destroy.
     */
    public static Context getInstance() {
        return context;
    }

    /**
     * Sets up shared state, listeners, the HTTP service, the file list and the connection monitor.
     * setFileListView runs here, so udriverFileListViewAdapter exists only after init, and
     * initEvents depends on it.
     */
    @Override
    protected void init() {
        // The loading HUD appears only when a recorder network name is known; onFileScanDone or a
        // card format error dismisses it.
        if (VLCApplication.getDvrWifiName(MainMenuActivity.this) != null) {
            showProgress("拼命加载中...");
        }

        // Paired with unregister in onDestroy; Event receives the posted MessageEvent objects on
        // the main thread.
        EventBus.getDefault().register(this);
        listenerRemove = false;
        groupList = new ArrayList<>();
        selectedList = new ArrayList<>();
        fl_bottom.setVisibility(View.GONE);
        isDeleteNow = false;
        isDownload = false;
        // Publishes this instance through the static fields used by getInstance,
        // getWifiConfiguration and the toasts in downloadProcessor and onFormatWriteBusy.
        mainMenu = this;
        runningActivity = this;
        context = this;
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Each of these four registrations is undone in onDestroy; the delete listener is added
        // separately, only while a delete runs.
        Udriver.udriver.addLoginResultListener(this);
        Udriver.udriver.addFileListener(this);
        Udriver.udriver.addFileEventListener(this);
        Udriver.udriver.addDirectoryListener(this);

        LogFactory.e("MainMenu","----这里启动了吗？---"+httpServerIntent+"----"+HTTPService.serviceRunning);
        // Starts the HTTP service only when neither this class has started it nor the service
        // reports itself running, so reopening the screen does not start a second copy.
        if (httpServerIntent == null && HTTPService.serviceRunning== false) {
            LogFactory.e("MainMenu","----这里启动了吗？---");
            httpServerIntent = new Intent(this, HTTPService.class);
            this.startService(httpServerIntent);
            AppSettings.setServiceStarted(this, true);
        }
        // Creates the adapter over groupList itself, so later scans that refill groupList need
        // only a notify call.
        setFileListView();
        Udriver.udriver.addListener();

        // Returns at once; the connection wait happens on a background thread.
        scanWSD();

        listener = new ScreenListener(MainMenuActivity.this);
        // Turning the screen off ends this screen; the other two callbacks only log.
        listener.register(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                android.util.Log.e("ScreenListener", ".....回调...onScreenOn.......");
            }

            @Override
            public void onScreenOff() {
                MainMenuActivity.this.finish();
                android.util.Log.e("ScreenListener", ".....回调...onScreenOff.......");
            }

            @Override
            public void onUserPresent() {
                android.util.Log.e("ScreenListener", ".....回调...onUserPresent.......");
            }
        });
        // 定义定时器: 定时监听是否还有连接
        if (wifiTimer == null) {
            wifiTimer = new Timer();
            wifiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (VLCApplication.getDvrWifiName(MainMenuActivity.this) == null) {
                        MainMenuActivity.this.finish();
                    }
                }
            }, 500, 500);
        }

        // 定义定时器: 定时检查是否还在前台
        if (backTimer == null) {
            backTimer = new Timer();
            backTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isCurrentRunningForeground = Utils.isRunningForeground(MainMenuActivity.this);
                    if (!isCurrentRunningForeground) {
                        MainMenuActivity.this.finish();
                    }
                }
            }, 100, 500);
        }
    }

    /**
     * Wires the edit toggle, the group and child clicks, and the download and delete buttons;
     * every selection change posts SELECTED_CHANGE so the summary and button states are recomputed
     * on the main thread.
     */
    @Override
    protected void initEvents() {
        rb_manage.setOnClickListener(new View.OnClickListener() {// 编辑
            @Override
            public void onClick(View v) {
                // The button text decides the mode, so the label strings set below must stay
                // exactly in step with this comparison.
                if ("编辑".equals(rb_manage.getText().toString())) {
                    UdriverFileListViewAdapter.isEdit = true;
                    rb_manage.setText("取消");
                    fl_bottom.setVisibility(View.VISIBLE);
                    // Entering edit mode clears every group and child flag; leaving it clears only
                    // selectedList, so flags left from the last session are reset here on the next
                    // entry.
                    for (VideoGroup_B videoGroup_b : groupList) {
                        videoGroup_b.setGroupSelected(false);
                        for (VideoBean_B videoBean_b : videoGroup_b.getList()) {
                            videoBean_b.setChildSelected(false);
                        }
                    }

                } else {
                    UdriverFileListViewAdapter.isEdit = false;
                    rb_manage.setText("编辑");
                    fl_bottom.setVisibility(View.GONE);
                    selectedList.clear();
                }
                Message msg = new Message();
                msg.what = SELECTED_CHANGE;
                mHandler.sendMessage(msg);
                udriverFileListViewAdapter.notifyDataChanged();
            }
        });
        udriverFileListViewAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {// 分组头部点击
            @Override
            public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
                // Header clicks have no effect outside edit mode.
                if (UdriverFileListViewAdapter.isEdit) {// 是否是编辑模式
                    // Selecting a header selects or clears its whole group, adding or removing
                    // each child without creating duplicates in selectedList.
                    if (groupList.get(groupPosition).isGroupSelected()) {// 是否选中
                        VideoGroup_B videoGroup_b = groupList.get(groupPosition);
                        videoGroup_b.setGroupSelected(false);
                        for (int i = 0; i < groupList.get(groupPosition).getList().size(); i++) {
                            groupList.get(groupPosition).getList().get(i).setChildSelected(false);
                            if (selectedList.contains(groupList.get(groupPosition).getList().get(i))) {
                                selectedList.remove(groupList.get(groupPosition).getList().get(i));
                            }
                        }
                    } else {
                        VideoGroup_B videoGroup_b = groupList.get(groupPosition);
                        videoGroup_b.setGroupSelected(true);
                        for (int i = 0; i < groupList.get(groupPosition).getList().size(); i++) {
                            groupList.get(groupPosition).getList().get(i).setChildSelected(true);
                            // Records where each child sits in groupList; the delete step later
                            // uses these two indexes to remove the entry from the list.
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
                    udriverFileListViewAdapter.notifyGroupChanged(groupPosition);
                }
            }
        });
        udriverFileListViewAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {// 分组孩子点击
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                VideoBean_B videoBean = groupList.get(groupPosition).getList().get(childPosition);
                name = videoBean.getFileBean().getFileName();

                // In edit mode a child click toggles that one file; otherwise it starts playback.
                if (UdriverFileListViewAdapter.isEdit) {// 是否是编辑模式
                    if (videoBean.isChildSelected()) {// 是否选中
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
                    udriverFileListViewAdapter.notifyChildChanged(groupPosition, childPosition);
                } else {
                    VideoBean_B videoBean_b = groupList.get(groupPosition).getList().get(childPosition);
                    UdriverFileInfo udriverFileInfo = videoBean_b.getFileBean();
                    int type = getFileType(udriverFileInfo.getFileName());
                    if (type == 3) { // 视频
                        Udriver.udriver.playVideo(udriverFileInfo);
                    }
                }
            }
        });
        // The button is clickable only when exactly one file is selected, so get(0) is the chosen
        // file.
        btn_download.setOnClickListener(new View.OnClickListener() {// 下载
            @Override
            public void onClick(View v) {
                final VideoBean_B videoBean_b = selectedList.get(0);
                name = videoBean_b.getFileBean().getFileName();
                // Bytes to megabytes rounded half up to one decimal; for example 52,480,000 bytes
                // gives 50.05 MB, which rounds to 50.1.
                size = videoBean_b.getFileBean().getFileLength();
                size = size / 1024 / 1024;
                BigDecimal bigDecimal = new BigDecimal(size);
                size = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                // If the file already sits in the local download folder, the user is asked first
                // and the old copy is deleted before the download starts again.
                String path = BitmapUtils.getSDPath() + "/VOC/" + name;
                final File dvrFile = new File(path);
                if (dvrFile.exists() && dvrFile.isFile()) {
                    new TipDialog(MainMenuActivity.this, "文件已存在，您是否要重新下载？").setDialogListener(new TipDialog.OnDialogListener() {
                        @Override
                        public void dialogPositiveListener(View v, DialogInterface dialog, int which) {
                            FileUtil.deleteFile(new File(dvrFile.getPath()),false);
                            startDownload(size, videoBean_b);
                        }
                    }).showDialog();
                } else {
                    startDownload(size, videoBean_b);
                }
            }
        });
        // Asks for confirmation, then deleteVideo opens the progress dialog and starts the
        // background delete.
        btn_delete.setOnClickListener(new View.OnClickListener() {// 删除
            @Override
            public void onClick(View v) {
                new TipDialog(MainMenuActivity.this, "您确认要删除所选文件吗？").setDialogListener(new TipDialog.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener(View v, DialogInterface dialog, int which) {
                        deleteVideo();
                    }
                }).showDialog();
            }
        });
    }

    /**
     * Created on the main thread, so timer and background threads post here to change views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Recomputes the count and total size of the selection, and enables delete for one or
            // more files and download for exactly one.
            if (msg.what == SELECTED_CHANGE) {
                tv_choice_number.setText("" + selectedList.size());
                double selectedVideoSize = 0;
                for (VideoBean_B selectedBean : selectedList) {
                    selectedVideoSize += selectedBean.getFileBean().getFileLength();
                }
                selectedVideoSize = selectedVideoSize / 1024 / 1024;
                // Above 1024 MB the total is shown in gigabytes; for example 1,610,612,736 bytes
                // is 1536 MB, which becomes 1.5 G, while 1536 bytes in all shows as 0.0 M.
                if (selectedVideoSize > 1024) {
                    selectedVideoSize = selectedVideoSize / 1024;
                    BigDecimal bigDecimal = new BigDecimal(selectedVideoSize);
                    double v = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_total_size.setText("（共" + v + "G）");
                } else {
                    BigDecimal bigDecimal = new BigDecimal(selectedVideoSize);
                    double v = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_total_size.setText("（共" + v + "M）");
                }
                if (selectedList.size() > 0) {
                    btn_delete.setBackground(ContextCompat.getDrawable(MainMenuActivity.this, R.drawable.red_btn_bg));
                    btn_delete.setClickable(true);
                } else {
                    btn_delete.setBackground(ContextCompat.getDrawable(MainMenuActivity.this, R.drawable.gray_btn_bg2));
                    btn_delete.setClickable(false);
                }
                if (selectedList.size() == 1) {
                    btn_download.setBackground(ContextCompat.getDrawable(MainMenuActivity.this, R.drawable.orange_btn_bg));
                    btn_download.setClickable(true);
                } else {
                    btn_download.setBackground(ContextCompat.getDrawable(MainMenuActivity.this, R.drawable.gray_btn_bg2));
                    btn_download.setClickable(false);
                }
            } else if (msg.what == PERFORM_MANAGE) {
                rb_manage.performClick();
            } else if (msg.what == DELETE_PROGRESS) {
                // A cancelled run ignores messages that are still queued.
                if (isDeleteNow == false) {
                    return;
                }
                Udriver.udriver.deleteFile(selectedList.get(deleteCount).getFileBean());
                int deleteGroupPosition = selectedList.get(deleteCount).getGroupPosition();
                int deleteChildPosition = selectedList.get(deleteCount).getChildPosition();
                VideoGroup_B videoGroup_b = groupList.get(deleteGroupPosition);
                ArrayList<VideoBean_B> list = videoGroup_b.getList();
                // Removing by stored index works because DeleteTask sorted the selection from the
                // highest group and child position down, so later removals never hit indexes
                // already shifted by earlier ones.
                list.remove(deleteChildPosition);
                videoGroup_b.setList(list);
                // A group that becomes empty is dropped; as groups are handled from the highest
                // index down, dropping one does not shift the groups still to come.
                if (videoGroup_b.getList().size() == 0) {
                    groupList.remove(deleteGroupPosition);
                } else {
                    groupList.set(deleteGroupPosition, videoGroup_b);
                }
                Log.e("-----deleteCount : " + deleteCount + "---- groupPosition:" + deleteGroupPosition + "-----childPosition:" + deleteChildPosition);
                deleteCount++;
                pb_delete_progressbar.setProgress(deleteCount);
                tv_delete_progress.setText("" + deleteCount);
                // After the last item, waits 2 s and then posts PERFORM_MANAGE so the edit mode is
                // left on the main thread. The timer cancels itself after its first run, so its
                // period never comes into play.
                if (deleteCount == selectedList.size()) {
                    tv_delete.setText("删除成功");
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sendClickManageMSG();//在这里异步处理
                            Udriver.udriver.removeDeleteFileListener(MainMenuActivity.this);
                            deleteDialog.dismiss();
                            timer.cancel();
                        }
                    }, 2000, 1000);
                }
            }
        }
    };

    /**
     * Makes this screen the activity that playVideo launches the player from.
     */
    @Override
    public void onResume() {
        super.onResume();
        runningActivity = this;
        LogFactory.e("B", "--------是否还有连接------" + Udriver.udriver.isConnected());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Leaving the screen while a download runs stops it; isDownload stays set, so a later
     * completion or stop event is still handled.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isDownload) {
            udriverFileListViewAdapter.notifyDataSetChanged();
            try {
                Udriver.udriver.downloadFileStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Undoes what init set up: listeners, event bus, a running download, the device link, the
     * screen listener and both timers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first, so the connect thread can't link the card again once it is closed below.
        isLoginResult = false;
        EventBus.getDefault().unregister(this);
        Udriver.udriver.removeLoginResultListener(this);
        Udriver.udriver.removeFileListener(this);
        Udriver.udriver.removeFileEventListener(this);
        Udriver.udriver.removeDirectoryListener(this);
        try {
            Udriver.udriver.downloadFileStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When no recorder network name is known the device is closed with false; on the B1 model
        // it is closed with true; for other models it is left open.
        if (VLCApplication.getDvrWifiName(this) == null) {
            Udriver.udriver.closeDevice(false);
            android.util.Log.e("","调用的是：false");
        } else if (VLCApplication.getVorangeType(this) == VorangeType.B1) {
            Udriver.udriver.closeDevice(true);//only process B1 model
        }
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
        // Resetting the intent lets the next instance's init start the service again if it is not
        // running.
        httpServerIntent = null;
        // A newer instance may already have taken over the static references, so only this
        // instance's own references are cleared.
        if (mainMenu == this) {
            mainMenu = null;
            context = null;
        }
    }

    /**
     * Runs on the main thread for every MessageEvent posted on the default bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        // An event with message "9" stops a running download and clears the flag so it is handled
        // once.
        if (event != null && "9".equals(event.getMessage())) {
            if (isDownload) {
                isDownload = false;
                udriverFileListViewAdapter.notifyDataSetChanged();
                try {
                    Udriver.udriver.downloadFileStop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (event != null && "restart_service".equals(event.getMessage())) {
            restartService();
        }
    }

    /**
     * Three columns; GroupedGridLayoutManager gets the adapter so it can lay out group headers and
     * children.
     */
    private void setFileListView() {
        udriverFileListViewAdapter = new UdriverFileListViewAdapter(this, groupList);
        rv_video.setAdapter(udriverFileListViewAdapter);
        // 分组列表网格布局
        GroupedGridLayoutManager gridLayoutManager = new GroupedGridLayoutManager(this, 3, udriverFileListViewAdapter);
        rv_video.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onDataUpdate() {
    }

    @Override
    public void onDeviceReadyListener() {
    }

    /**
     * Result 1 returns without doing anything; any other result makes sure the local folder exists
     * and starts the driver with it.
     */
    private void loginResult(int result) {
        if (result == 1) {
            return;
        }
        // The folder name comes from the default preferences under "localPath", with "WSD" when
        // unset, and is created under external storage.
        SharedPreferences def = PreferenceManager.getDefaultSharedPreferences(this);
        String localPath = def.getString("localPath", "WSD");

        String localPathRoot = Environment.getExternalStorageDirectory().toString();
        File localDir = new File(localPathRoot, localPath);
        localDir.mkdirs();
        try {
            // Exceptions from start are ignored, so a failed start leaves only the absence of scan
            // callbacks.
            Udriver.udriver.start("", "", localPath);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDeviceFoundListener() {
    }

    // 每200ms检查一次连接，连接后开始扫描
    public void scanWSD() {
        LogFactory.e("Main", "-------开始文件扫描-----");

        // Runs off the main thread, so the wait and the setup calls after it never block the UI.
        Thread monitor = new Thread("Monitor") {
            @Override
            public void run() {
                LogFactory.e("MainMenu","----一直在链接吗1---"+isLoginResult);
                // Polls every SCAN_WSD_INTERVAL ms and re-initialises the driver on each failed
                // check. A connection leaves the loop, after which setup continues on this
                // background thread; the screen's destroy (isLoginResult false) ends the thread.
                while (true) {
                    try {
                        Thread.sleep(SCAN_WSD_INTERVAL);
                    } catch (Exception e) {
                    }
                    if (!isLoginResult)
                        return;
                    if (Udriver.udriver.isConnected())
                        break;
                    LogFactory.e("MainMenu","----一直在链接吗1---");
                    Udriver.udriver.initialUdriver(getApplicationContext());
                }
                LogFactory.e("MainMenu","----一直在链接吗2---");
                // After the connection: read the network name and IP, turn USB off, start the
                // driver with result 0, then report the device as found, in this order.
                linkSetting();
                Udriver.udriver.turnOffUsb();
                loginResult(0);
                Udriver.udriver.setOnDeviceFound();
            }
        };
        monitor.start();
    }

    /**
     * Stops the HTTP service if it reports itself running and clears the static intent, so a later
     * init can start it again.
     */
    public static void exit() {
        LogFactory.e("MainMenu","--这里执行了吗exit---"+HTTPService.serviceRunning);
        // Notify the WebServer to stop.
        if (HTTPService.serviceRunning)
            try {
                HTTPService.instance.stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        httpServerIntent = null;
    }

    /**
     * Empty or null paths are ignored; other paths are turned into a URL on the local HTTP server
     * and handed to PlayerActivity.
     */
    void playVideo(String url) {
        if (url == null || "".equals(url)) {
            return;
        }
        url = "http://127.0.0.1:8080/" + url.replace(" ", "0");
        Intent intent = new Intent(runningActivity,
                PlayerActivity.class);
        intent.putExtra("phone", 0);
        intent.putExtra("video_play", url);
        startActivity(intent);
    }

    private String getExternalMemoryPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Returns null when StatFs cannot be built, and calculateSizeInBytes then reports 0 free
     * bytes.
     */
    private StatFs getStatFs(String path) {
        try {
            return new StatFs(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Codes are 1 image, 2 music, 3 video, 4 anything else, checked in that order, so a name
     * matching several checks gets the first.
     */
    public static int getFileType(String fileName) {
        if (Udriver.isSupportedImageType(fileName)) {
            return 1;
        } else if (Udriver.isSupportedMusicType(fileName)) {
            return 2;
        } else if (Udriver.isSupportedVideoType(fileName)) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Resolves the current network name and the phone's IP, and passes the IP to the driver; does
     * nothing without connection info.
     */
    private void linkSetting() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            // When the reported name has this colon-separated pair form, the name is taken from
            // the configured network marked CURRENT instead, with its quotes removed.
            if (ssid.matches("..:..:..:..:..:.. ")) {
                List<WifiConfiguration> cl = getWifiConfiguration();
                for (WifiConfiguration cs : cl) {
                    if (cs.status == WifiConfiguration.Status.CURRENT) {
                        if ((cs.SSID.indexOf("\"")) == 0) {
                            ssid = cs.SSID.substring(1, cs.SSID.length() - 1);
                        } else
                            ssid = cs.SSID;
                    }
                }
            } else {
                // Otherwise a name wrapped in double quotes has them stripped.
                if ((ssid.substring(0, 1).equals("\"")) && (ssid.substring(ssid.length() - 1).equals("\"")))
                    ssid = ssid.substring(1, ssid.length() - 1);
            }
            // getIpAddress holds the first octet in the lowest byte; for example 0x0101A8C0 is
            // formatted as 192.168.1.1.
            int ip = wifiInfo.getIpAddress();
            ipStr = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
            try {
                Udriver.udriver.setMyIp(ipStr);
            } catch (Exception e) {
            }
        }
    }

    private class SSID {
        String name, key;

        public SSID(String name, String key) {
            this.name = name;
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Free bytes on the given file system; from API 18 the direct call is used, earlier versions
     * multiply available blocks by block size. A null StatFs gives 0.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private long calculateSizeInBytes(StatFs statFs) {
        long result = 0;
        if (statFs != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                result = statFs.getAvailableBytes();
            } else {
                long size = statFs.getBlockSize();
                long count = statFs.getAvailableBlocks();
                result = count * size;
            }
        }
        return result;
    }

    /**
     * Free space on the external storage root, checked before each download.
     */
    private long getAvailableExternalMemorySize() {
        String path = getExternalMemoryPath();
        StatFs statFs = getStatFs(path);
        return calculateSizeInBytes(statFs);
    }

    /**
     * Returns 0 when the download was started and -1 when it was refused for lack of space;
     * startDownload treats any nonzero value as an error.
     */
    private int downloadProcessor(final UdriverFileInfo udriverFileInfo) {
        // If the file is larger than the free space, a toast is shown and -1 returned without
        // starting the download.
        if (udriverFileInfo.getFileLength() > getAvailableExternalMemorySize()) {
            Toast.makeText(context, "not enough space", Toast.LENGTH_LONG).show();
            return -1;
        }
        // Downloads go to the VOC folder on the SD path, the same place the download button checks
        // for an existing copy.
        File localPath = new File(BitmapUtils.getSDPath() + "/VOC/");
        if (!localPath.exists()) {
            localPath.mkdirs();
        }
        String objName = udriverFileInfo.getFileName();
        final File toFile = new File(localPath, objName);
        // The file's thumbnail is saved through the adapter before the transfer begins.
        udriverFileListViewAdapter.saveBitmap(udriverFileInfo);
        // Stored in bytes so onFileLoadingProgress can compute percentages against it.
        downloadLen = udriverFileInfo.getFileLength();
        Udriver.udriver.downloadFile(udriverFileInfo, toFile);
        return 0;
    }

    /**
     * Acts only when a download is in progress and its dialog exists: posts the "15" event, shows
     * success, then leaves edit mode and closes the dialog 2 s later.
     */
    @Override
    public void onFileLoadingComplete() {
        LogFactory.e("B", "-----------onFileLoadingComplete-------");
        if (isDownload && tv_download != null) {
            EventBus.getDefault().post(new MessageEvent("15"));
            tv_download.setText("下载完成");
            isDownload = false;
            // The delayed work runs on the timer thread; leaving edit mode goes through mHandler,
            // and the timer cancels itself after its first run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendClickManageMSG();//在这里异步处理
                    downloadDialog.dismiss();
                    timer.cancel();
                }
            }, 2000, 100);
        }
    }

    /**
     * len is taken as bytes received; for example 26,214,400 of 52,428,800 bytes gives 50, shown
     * on the bar and as "50%".
     */
    @Override
    public void onFileLoadingProgress(int len) {
        LogFactory.e("B", "-----------onFileLoadingProgress-------" + len);
        if (pb_download_progressbar != null) {
            pb_download_progressbar.setProgress((int) (((double) len / downloadLen) * 100));
        }
        if (tv_download_progress != null) {
            tv_download_progress.setText((int) (((double) len / downloadLen) * 100) + "%");
        }
    }

    /**
     * Shows the failure text, clears isDownload, and after 2 s leaves edit mode and closes the
     * dialog; also called directly when downloadProcessor refuses to start.
     */
    @Override
    public void onFileLoadingError() {
        tv_download.setText("下载失败");
        isDownload = false;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendClickManageMSG();//在这里异步处理
                downloadDialog.dismiss();
                timer.cancel();
            }
        }, 2000, 2000);
    }

    @Override
    public void onLoginResultListener(int result) {
        loginResult(result);
    }

    /**
     * Each of the three card error callbacks shows the same format message and dismisses the
     * loading HUD if there is one.
     */
    @Override
    public void onDeviceErrorDuplicateFileListener() {
        ToastUtils.showNomalShortToast(this, "您TF卡格式不正确，请格式化为FAT32格式");
        if (kProgressHUD != null) {
            kProgressHUD.dismiss();
        }
    }

    @Override
    public void onDeviceErrorUnknownFormatListener() {
        ToastUtils.showNomalShortToast(this, "您TF卡格式不正确，请格式化为FAT32格式");
        if (kProgressHUD != null) {
            kProgressHUD.dismiss();
        }
    }

    @Override
    public void onDeviceErrorUnFormatListener() {
        ToastUtils.showNomalShortToast(this, "您TF卡格式不正确，请格式化为FAT32格式");
        if (kProgressHUD != null) {
            kProgressHUD.dismiss();
        }
    }

    @Override
    public void onFormatProgress(int current, int total) {
    }

    /**
     * Uses the static context, so it needs an instance to have run init.
     */
    @Override
    public void onFormatWriteBusy() {
        Toast.makeText(context, "card is Busy, please Wait", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the failure text and closes the delete dialog after 2 s; the run itself is neither
     * stopped nor restarted here.
     */
    @Override
    public void onDeleteFileBusy() {
        tv_delete.setText("删除失败");
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                deleteDialog.dismiss();
                timer.cancel();
            }
        }, 2000, 1000);
    }

    /**
     * Unregisters the delete listener, then uses delItem: the first call after DeleteTask's reset
     * only sets the flag, and a second call sends the file to deleteHandler.
     */
    @Override
    public void onDeleteFileDone(final UdriverFileInfo udriverFileInfo) {
        Udriver.udriver.removeDeleteFileListener(this);
        synchronized (delItem) {
            if (delItem.get()) {
                Message message = deleteHandler.obtainMessage(0, udriverFileInfo);
                deleteHandler.sendMessage(message);
            } else {
                delItem.set(true);
            }
        }
    }

    @Override
    public void onDeleteFileError() {
        tv_delete.setText("删除失败");
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                deleteDialog.dismiss();
                timer.cancel();
            }
        }, 2000, 1000);
    }


    @Override
    public void onDirectoryReady(Object obj) {
    }

    @Override
    public void onDirectoryDirAdded() {
    }

    @Override
    public void onDirectortRootReady(Object path) {
    }

    /**
     * The map carries the file under "file" and the bitmap under "thumbnail"; a null bitmap is
     * ignored.
     */
    @Override
    public void onDirectoryThumbnail(Object thumbnail) {
        HashMap<String, Object> tn = (HashMap<String, Object>) thumbnail;
        UdriverFileInfo fileInfo = (UdriverFileInfo) tn.get("file");
        Bitmap bitmap = (Bitmap) tn.get("thumbnail");

        // The thumbnail is matched to its ImageView by a tag equal to the file path. If that view
        // is not currently in the list, the bitmap is only cached, for the row bound later.
        ImageView imageView = (ImageView) rv_video.findViewWithTag(fileInfo.getFilePath());
        if (bitmap != null) {
            if (imageView != null)
                imageView.setImageBitmap(bitmap);
            udriverFileListViewAdapter.putBitmap(fileInfo, bitmap);
        }
    }

    @Override
    public void onDirectoryWriteFileDone(Object writeResult) {
    }

    @Override
    public void onDirectoryFileUpload() {
    }

    @Override
    public void onDirectoryAddFileResult(Object writeResult) {
    }

    @Override
    public void onGetTsFilePlayTime(UdriverFileInfo fileInfo) {
    }

    @Override
    public void onFileScan(Object object) {
    }

    /**
     * Playback starts only when the driver reports the stream as playable, with info used as the
     * path.
     */
    @Override
    public void onFileVideoStreamCapability(boolean videoIsPlayed, Object info) {
        if (videoIsPlayed) {
            playVideo((String) info);
        }
    }

    /**
     * Called when the card scan ends: dismisses the HUD, keeps only video files and groups them by
     * hour of creation into groupList for the grid.
     */
    @Override
    public void onFileScanDone() {
        if (null != kProgressHUD) {
            kProgressHUD.dismiss();
        }

        // An empty card shows a hint and leaves groupList as it was.
        if(Udriver.udriver.getFileListWithinfo().size() == 0){// 文件列表为空时提示
            ToastUtils.showNomalShortToast(this, "文件列表为空，请先录制");
            return;
        }

        // oldDate is seeded from the first unfiltered entry; the grouping loop below sets it again
        // to the date of the first file that passes the filter, so the first group is that hour.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss");
        String oldDate = sdf.format(new Date(Udriver.udriver.getFileListWithinfo().get(0).getFileCreateDate()));
        ArrayList<VideoBean_B> videoBeanList = new ArrayList<>();
        LogFactory.e("Main", "-------文件扫描结束-----" + Udriver.udriver.getFileListWithinfo().size());
        // 只保留视频文件
        List<UdriverFileInfo> udriverFileInfos = new ArrayList<>();
        // A file is kept only if its lower-cased name contains a video extension anywhere, its
        // length is positive and its name has no tilde; a name like "clip.mp4.bak" also passes the
        // first test.
        for(int i = 0; i < Udriver.udriver.getFileListWithinfo().size(); i++){
            UdriverFileInfo udriverFileInfo = Udriver.udriver.getFileListWithinfo().get(i);
            if (!(udriverFileInfo.getFileName().toLowerCase().contains(".ts")
                    || udriverFileInfo.getFileName().toLowerCase().contains(".mp4")
                    || udriverFileInfo.getFileName().toLowerCase().contains(".mov")
                    || udriverFileInfo.getFileName().toLowerCase().contains(".avi")
                    || udriverFileInfo.getFileName().toLowerCase().contains(".h264"))) {// 非视频文件
                continue;
            }
            if (udriverFileInfo.getFileLength() <= 0) {// 文件大小小于等于0
                continue;
            }
            if (udriverFileInfo.getFileName().contains("~")) {// 文件带有~
                continue;
            }
            udriverFileInfos.add(udriverFileInfo);
        }
        LogFactory.e("Main", "-------过滤后文件-----" + udriverFileInfos.size());
        // A later scan (a new link's) replaces the groups of an earlier one.
        groupList.clear();
        // Files are grouped in scan order; a new group starts whenever a file's hour differs from
        // the running group's, so the same hour met again after another one forms a second group.
        for (int i = 0; i < udriverFileInfos.size(); i++) {
            final UdriverFileInfo fileInfo = udriverFileInfos.get(i);
            String date = sdf.format(new Date(fileInfo.getFileCreateDate()));

            VideoBean_B videoBean_b = new VideoBean_B(false, 0, 0, fileInfo);
            if (videoBeanList.isEmpty()) {
                oldDate = date;
            }
            // The first 13 characters of the timestamp are year, month, day and hour; for example
            // files at 13:05, 13:40 and 14:10 on one day form two groups of two and one.
            if (date.substring(0, 13).equals(oldDate.substring(0, 13))) {
                videoBeanList.add(videoBean_b);
                // The last file closes the running group. That group is titled with oldDate, the
                // full timestamp of its first file.
                if (i == udriverFileInfos.size() - 1) {
                    ArrayList<VideoBean_B> saveList = new ArrayList<>();
                    saveList.addAll(videoBeanList);
                    groupList.add(new VideoGroup_B(oldDate, saveList));
                }
            } else {
                // The hour changed: the running group is saved under its first file's timestamp,
                // and a new one starts with this file.
                ArrayList<VideoBean_B> saveList = new ArrayList<>();
                saveList.addAll(videoBeanList);
                groupList.add(new VideoGroup_B(oldDate, saveList));
                videoBeanList.clear();
                videoBeanList.add(videoBean_b);
                oldDate = date;
                // 最后一个文件单独成组
                if (i == udriverFileInfos.size() - 1) {
                    ArrayList<VideoBean_B> lastList = new ArrayList<>();
                    lastList.addAll(videoBeanList);
                    groupList.add(new VideoGroup_B(oldDate, lastList));
                }
            }
        }
        LogFactory.e("Main", "-------文件处理结束-----" + groupList.size());
        udriverFileListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the static context, so it works only while an initialised instance exists.
     */
    public static List<WifiConfiguration> getWifiConfiguration() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConfiguredNetworks();
    }

    /**
     * Replaces kProgressHUD with a new cancellable spinner and shows it.
     */
    private void showProgress(String msg) {
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(msg)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        kProgressHUD.show();
    }

    /**
     * Called from timer threads; the message makes mHandler leave edit mode on the main thread.
     */
    private void sendClickManageMSG() {
        Message msg = new Message();
        msg.what = PERFORM_MANAGE;
        mHandler.sendMessage(msg);
    }

    /**
     * Builds a progress dialog for the one chosen file and starts the download; videoSize is the
     * megabyte figure shown in the dialog.
     */
    private void startDownload(double videoSize, final VideoBean_B videoBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_download_layout, null);
        downloadDialog = builder.create();
        downloadDialog.setView(dialogView);
        tv_download = (TextView) dialogView.findViewById(R.id.tv_download);
        tv_download_progress = (TextView) dialogView.findViewById(R.id.tv_progress);
        tv_download_video_size = (TextView) dialogView.findViewById(R.id.tv_video_size);
        pb_download_progressbar = (ProgressBar) dialogView.findViewById(R.id.pb_progressbar);
        rb_download_cancel = (RadioButton) dialogView.findViewById(R.id.rb_cancel);
        pb_download_progressbar.setMax(100);
        pb_download_progressbar.setProgress(0);
        tv_download_video_size.setText("共" + videoSize + "M");
        downloadDialog.show();
        downloadDialog.setCanceledOnTouchOutside(false);
        // Set before the download starts, so the completion and error callbacks find the flag
        // already on.
        isDownload = true;
        // When the space check fails, the dialog stays open and the error path closes it 2 s
        // later.
        if (downloadProcessor(videoBean.getFileBean()) != 0) {
            onFileLoadingError();
        }
        // Cancel leaves edit mode, stops the transfer and closes the dialog at once.
        rb_download_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_manage.performClick();
                try {
                    Udriver.udriver.downloadFileStop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isDownload = false;
                downloadDialog.dismiss();
            }
        });
    }

    /**
     * Builds the delete dialog with a progress bar counting files, resets the run state and starts
     * DeleteTask.
     */
    private void deleteVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_layout, null);
        deleteDialog = builder.create();
        deleteDialog.setView(dialogView);
        tv_delete = (TextView) dialogView.findViewById(R.id.tv_delete);
        tv_delete_progress = (TextView) dialogView.findViewById(R.id.tv_progress);
        tv_delete_video_size = (TextView) dialogView.findViewById(R.id.tv_video_size);
        pb_delete_progressbar = (ProgressBar) dialogView.findViewById(R.id.pb_progressbar);
        rb_delete_cancel = (RadioButton) dialogView.findViewById(R.id.rb_cancel);
        pb_delete_progressbar.setMax(selectedList.size());
        pb_delete_progressbar.setProgress(0);
        tv_delete_progress.setText("0");
        tv_delete_video_size.setText("/" + selectedList.size());
        deleteDialog.show();
        deleteDialog.setCanceledOnTouchOutside(false);
        // These must be set before DeleteTask runs, since its messages read them on the main
        // thread.
        isDeleteNow = true;
        deleteCount = 0;
        // Removed again after the last file or in onDeleteFileDone.
        Udriver.udriver.addDeleteFileListener(this);
        new DeleteTask().execute();
        rb_delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_manage.performClick();
                isDeleteNow = false;
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Sorts the selection and then paces the delete, sending one DELETE_PROGRESS message every 500
     * ms until all files are done or the run is cancelled.
     */
    private class DeleteTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // 按分组和子项位置倒序排列，从后往前删除
            for (int i = 0; i < selectedList.size() - 1; i++) {
                // Swap-based sort: for example positions (0,1), (1,0), (0,3) become (1,0), (0,3),
                // (0,1). It reorders selectedList in place on this background thread.
                for (int j = i + 1; j < selectedList.size(); j++) {
                    VideoBean_B temp = selectedList.get(i);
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
            // Sleeps before each message, so n files take about n × 500 ms; the number of messages
            // equals the size of the selection.
            for (int i = 0; i < selectedList.size(); i++) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reset before each step, so onDeleteFileDone counts done callbacks per step.
                delItem.set(false);
                if (isDeleteNow == false) {
                    return null;
                }
                Message msg = new Message();
                msg.what = DELETE_PROGRESS;
                mHandler.sendMessage(msg);
            }
            return null;
        }
    }

    /**
     * Takes a View and only finishes the screen.
     */
    public void closeVorangeDvrFiles(View v) {
        this.finish();
    }

    /**
     * Receives the what 0 messages from onDeleteFileDone, which carry the deleted file's
     * UdriverFileInfo.
     */
    class DeleteItemHandler extends Handler {
        @Override
        public void handleMessage(Message msg){
            if(msg.what == 0){
                UdriverFileInfo udriverFileInfo = (UdriverFileInfo)msg.obj;
            }
        }
    }

    /**
     * Unlike init, starts the service without checking whether it is running and leaves
     * httpServerIntent unchanged.
     */
    private void restartService() {
        LogFactory.e("MainMenu","----这里启动了吗？---"+httpServerIntent+"----"+HTTPService.serviceRunning);
        startService(new Intent(this, HTTPService.class));
        AppSettings.setServiceStarted(this, true);
    }

}
