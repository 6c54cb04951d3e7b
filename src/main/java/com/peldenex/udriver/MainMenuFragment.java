/*
 * Connects to a Wi-Fi storage device through the shared Udriver object, lists the video files it
 * reports, grouped by the hour they were created, and lets the user play one, download one to the
 * SD card, or delete several on the device. In init, the listeners are registered and scanWSD
 * starts a polling thread; once the device is connected, that thread runs linkSetting and then
 * loginResult, which starts the driver. The driver later calls onFileScanDone, which rebuilds
 * groupList for the grid adapter. Clicks in edit mode fill selectedList, and the mHandler queue
 * refreshes the selection summary and runs each delete step. Download and delete callbacks update
 * their dialogs, and a timer leaves edit mode two seconds after each job ends.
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
import com.example.administrator.lc_dvr.base.BaseFragment;
import com.example.administrator.lc_dvr.base.VorangeType;
import com.example.administrator.lc_dvr.bean.VideoBean_B;
import com.example.administrator.lc_dvr.bean.VideoGroup_B;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.BaseViewHolder;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedGridLayoutManager;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedRecyclerViewAdapter;
import com.example.administrator.lc_dvr.common.customview.TipDialog;
import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.example.administrator.lc_dvr.common.utils.ToastUtils;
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

public class MainMenuFragment extends BaseFragment implements WiFiSDConfiguration, Udriver.LoginResultListener,
        Udriver.FileListener, Udriver.FileEventListener, Udriver.FormatListener, Udriver.DeleteListener,
        Udriver.DirectoryListener {
    /**
     * Message codes handled by mHandler: SELECTED_CHANGE refreshes the selection summary,
     * PERFORM_MANAGE clicks rb_manage, and DELETE_PROGRESS deletes the next selected file.
     */
    private static final int SELECTED_CHANGE = 1;
    private static final int PERFORM_MANAGE = 3;
    private static final int DELETE_PROGRESS = 5;
    /**
     * Milliseconds the connect thread in scanWSD sleeps between checks.
     */
    public final int SCAN_WSD_INTERVAL = 200;
    /**
     * Static, so a later fragment instance does not start HTTPService again: init starts it only
     * while this is null and the service reports it is not running.
     */
    private static Intent httpServerIntent;
    /**
     * Filled by linkSetting: ipStr holds the phone's Wi-Fi address as a dotted quad, and ssid
     * holds the network name without surrounding quotes.
     */
    public static String ipStr = "";
    public static String ssid = "";
    private WifiManager wifiManager;
    /**
     * Latest instance, set in init and cleared in onDestroy only while it still points at the
     * instance being destroyed.
     */
    public static MainMenuFragment mainMenu;
    /**
     * File name of the last clicked item or the download target.
     */
    private String name;
    /**
     * Download size in megabytes, rounded to one decimal in the download click handler and shown
     * in the download dialog.
     */
    private double size;
    private UdriverFileListViewAdapter udriverFileListViewAdapter;
    /**
     * Static so that exit() and getWifiConfiguration can reach it. It is set in init and cleared
     * in onDestroy, so those methods need a fragment between the two.
     */
    public static Context context;
    /**
     * Set in init and again in onResume; playVideo builds its Intent from it.
     */
    public Activity runningActivity;
    /**
     * Loading spinner shown by init when a DVR Wi-Fi name is known; onFileScanDone and the three
     * card-format error callbacks dismiss it.
     */
    private KProgressHUD kProgressHUD;

    private RadioButton rb_manage;

    private TextView tv_choice_number;

    private TextView tv_total_size;

    private TextView tv_delete;

    private RadioButton rb_delete_cancel;

    private TextView tv_delete_progress;

    private TextView tv_delete_video_size;

    private ProgressBar pb_delete_progressbar;

    private AlertDialog deleteDialog;

    private TextView tv_download;

    private RadioButton rb_download_cancel;

    private TextView tv_download_progress;

    private TextView tv_download_video_size;

    private ProgressBar pb_download_progressbar;

    private AlertDialog downloadDialog;
    /**
     * Static flag set by onPause once it has removed the driver listeners, so that onResume adds
     * them back only after such a removal; init resets it.
     */
    private static boolean listenerRemove;
    /**
     * Volatile because the Monitor thread reads it while onDestroy writes it on the main thread;
     * once it is false the connect loop stops.
     */
    private volatile boolean isLoginResult = true;
    private RecyclerView rv_video;
    /**
     * Groups of videos sharing a creation hour, backing the adapter; onFileScanDone rebuilds it
     * and the DELETE_PROGRESS handler trims it.
     */
    private ArrayList<VideoGroup_B> groupList;
    /**
     * Items currently selected in edit mode. Each item carries the group and child positions
     * recorded when it was selected, and the delete steps index groupList with those positions.
     */
    private ArrayList<VideoBean_B> selectedList;
    private FrameLayout fl_bottom;
    private Button btn_download;
    private Button btn_delete;
    /**
     * True while a delete job runs; cancelling sets it false, which stops both DeleteTask and any
     * DELETE_PROGRESS message still queued.
     */
    private boolean isDeleteNow;
    /**
     * True from startDownload until completion, error or cancel; onStop and event "9" stop the
     * transfer only while it is set.
     */
    private boolean isDownload;
    /**
     * Total bytes of the current download, used as the denominator of the progress percentage.
     */
    private double downloadLen;
    /**
     * Index into the sorted selectedList of the next file to delete; it also serves as the
     * progress count shown in the dialog.
     */
    private int deleteCount;
    /**
     * Flag shared by DeleteTask, which clears it before each step, and onDeleteFileDone, which
     * sets it on the first completion and forwards later ones to deleteHandler.
     */
    private AtomicBoolean delItem = new AtomicBoolean(false);

    @Override
    protected void loadData() {

    }

    @Override
    public void onDataUpdate() {

    }

    @Override
    protected int setViewId() {
        return R.layout.activity_menu_udriver;
    }

    @Override
    protected void findView(View view) {
        rv_video = (RecyclerView) view.findViewById(R.id.rv_video);
        rb_manage = (RadioButton) view.findViewById(R.id.rb_manage);
        tv_choice_number = (TextView) view.findViewById(R.id.tv_choice_number);
        tv_total_size = (TextView) view.findViewById(R.id.tv_total_size);
        btn_download = (Button) view.findViewById(R.id.btn_download);
        btn_delete = (Button) view.findViewById(R.id.btn_delete);
        fl_bottom = (FrameLayout) view.findViewById(R.id.fl_bottom);
    }

    @Override
    protected void init() {
        // The spinner appears only when a DVR Wi-Fi name is stored; it stays up until the file
        // scan ends or a card error arrives.
        if (VLCApplication.getDvrWifiName(getActivity()) != null) {
            showProgress("拼命加载中...");
        }
        // Registers Event for EventBus messages; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        listenerRemove = false;
        groupList = new ArrayList<>();
        selectedList = new ArrayList<>();
        fl_bottom.setVisibility(View.GONE);
        isDeleteNow = false;
        isDownload = false;
        // The static references let exit and getWifiConfiguration reach this instance's Context.
        mainMenu = this;
        runningActivity = this.getActivity();
        context = getContext();
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // These four listeners are removed in onPause and added back in onResume; the delete
        // listener is managed separately by the delete job.
        Udriver.udriver.addLoginResultListener(this);
        Udriver.udriver.addFileListener(this);
        Udriver.udriver.addFileEventListener(this);
        Udriver.udriver.addDirectoryListener(this);
        // HTTPService is started at most once per process: the static intent stays set after the
        // first start, and the service's own running flag is checked as well.
        if (httpServerIntent == null) {
            // Create Service Intent
            if (!HTTPService.serviceRunning) {
                httpServerIntent = new Intent(getActivity(), HTTPService.class);
                getActivity().startService(httpServerIntent);
                AppSettings.setServiceStarted(getActivity(), true);
            }
        }
        //判断网络情况，然后调用scanWSD（）方法连接设备
        if (!Udriver.udriver.isConnected()) {
            scanWSD();
            LogFactory.e("MainMenu", "----here1---");
        } else {
            // When already connected, scanning happens only with Wi-Fi on; scanWSD then sees the
            // connection on its first pass and runs the link steps right away.
            if (wifiManager.isWifiEnabled()) {
                scanWSD();
                LogFactory.e("MainMenu", "----here2---");
            }

        }
        // Temp folder under the app's files directory; exit deletes the files in it and then the
        // folder.
        String localPath = getActivity().getApplicationContext().getFilesDir() + "/temp/";
        File newPath = new File(localPath);
        newPath.mkdirs();
        // Creates the adapter here, because initEvents attaches the header and child click
        // listeners to it.
        setFileListView();
    }

    @Override
    protected void initEvents() {
        rb_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is toggled by the button's own label: the edit label turns edit mode
                // on and clears every group and item selection flag, while the other label turns
                // it off and empties selectedList.
                if ("编辑".equals(rb_manage.getText().toString())) {
                    udriverFileListViewAdapter.isEdit = true;
                    rb_manage.setText("取消");
                    fl_bottom.setVisibility(View.VISIBLE);
                    for (VideoGroup_B bean : groupList) {
                        bean.setGroupSelected(false);
                        List<VideoBean_B> list = bean.getList();
                        for (VideoBean_B videoBean : list) {
                            videoBean.setChildSelected(false);
                        }
                    }
                } else {
                    udriverFileListViewAdapter.isEdit = false;
                    rb_manage.setText("编辑");
                    fl_bottom.setVisibility(View.GONE);
                    selectedList.clear();
                }
                // Posted to mHandler so that the count, the total size and the button states
                // follow the new mode.
                Message msg = new Message();
                msg.what = SELECTED_CHANGE;
                mHandler.sendMessage(msg);
                udriverFileListViewAdapter.notifyDataChanged();
            }
        });


        // In edit mode a header click selects or deselects a whole group; the contains checks keep
        // selectedList free of duplicates when the group was partly selected.
        udriverFileListViewAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
                if (udriverFileListViewAdapter.isEdit) {
                    boolean groupSelected = groupList.get(groupPosition).isGroupSelected();
                    if (groupSelected) {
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
                            // Positions are stored at selection time; DeleteTask sorts by them and
                            // the delete step removes entries from groupList at these indexes.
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
        // In edit mode a child click toggles that one item; outside edit mode it asks the driver
        // to play the file, but only when getFileType classes it as video.
        udriverFileListViewAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                VideoBean_B videoBean = groupList.get(groupPosition).getList().get(childPosition);
                name = videoBean.getFileBean().getFileName();
                if (udriverFileListViewAdapter.isEdit) {
                    if (videoBean.isChildSelected()) {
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
                    udriverFileListViewAdapter.notifyChildChanged(groupPosition, childPosition); //刷新当前子项
                } else {
                    UdriverFileInfo udriverFile = groupList.get(groupPosition).getList().get(childPosition).getFileBean();
                    int fileType = getFileType(udriverFile.getFileName()); //判断文件类型
                    // only videos are played
                    if (fileType == 3) {
                        // The driver's answer comes back through onFileVideoStreamCapability,
                        // which opens the player.
                        Udriver.udriver.playVideo(udriverFile);
                    }
                }
            }
        });
        //下载
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download always uses the first selected item; mHandler makes the download button
                // clickable only when exactly one item is selected. The size is converted from
                // bytes to megabytes and rounded half-up to one decimal, for example 52,428,800
                // bytes gives 50.0 and 1,100,000 bytes gives 1.0.
                final VideoBean_B videoBean = selectedList.get(0);
                name = videoBean.getFileBean().getFileName();
                size = videoBean.getFileBean().getFileLength();
                double down = size / 1024 / 1024;
                BigDecimal bg = new BigDecimal(down);
                size = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

                //检查本地是否存在
                final File dvrFile = new File(BitmapUtils.getSDPath() + "/VOC/" + name);
                // The path checked here is the same VOC folder that downloadProcessor writes to;
                // if a copy already exists, the user is asked first, and confirming deletes it
                // before the download starts.
                if (dvrFile.exists() && dvrFile.isFile()) {
                    TipDialog tipDialog = new TipDialog(getActivity(), "文件已存在，您是否要重新下载？");
                    tipDialog.setDialogListener(new TipDialog.OnDialogListener() {
                        @Override
                        public void dialogPositiveListener(View view, DialogInterface dialog, int which) {
                            FileUtil.deleteFile(new File(dvrFile.getPath()), false);
                            startDownload(size, videoBean);
                        }
                    }).showDialog();
                } else {
                    startDownload(size, videoBean);
                }
            }
        });
        //删除
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete job starts only after the user confirms in the dialog.
                TipDialog tipDialog = new TipDialog(getActivity(), "您确认要删除所选文件吗？");
                tipDialog.setDialogListener(new TipDialog.OnDialogListener() {
                    @Override
                    public void dialogPositiveListener(View view, DialogInterface dialog, int which) {
                        deleteVideo();
                    }
                }).showDialog();
            }
        });
    }


    private void setFileListView() {
        // A grid of three columns; the grouped layout manager is given the adapter along with the
        // context.
        udriverFileListViewAdapter = new UdriverFileListViewAdapter(getActivity(), groupList);
        rv_video.setAdapter(udriverFileListViewAdapter);
        GroupedGridLayoutManager gridLayoutManager = new GroupedGridLayoutManager(getActivity(), 3, udriverFileListViewAdapter);
        rv_video.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Result 1 does nothing. Any other value, including the 0 passed by scanWSD, creates the local
     * folder named by the "localPath" preference (default "WSD") under external storage and starts
     * the driver with it. Exceptions from start are swallowed, and nothing happens when the
     * fragment is detached.
     */
    private void loginResult(int login_result) {
        switch (login_result) {
            case 1: // login failed
                return;
            default: // login success
                if (getActivity() != null) {
                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    String local_path = pref.getString("localPath", "WSD");
                    String SDCardRoot = Environment.getExternalStorageDirectory()
                            .toString();
                    File the_path = new File(SDCardRoot, local_path);
                    the_path.mkdirs();
                    try {
                        Udriver.udriver.start("", "",
                                local_path);
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    /**
     * Each call starts a new thread named Monitor, so the sleeps, the driver setup and the link
     * steps all run off the main thread.
     */
    public void scanWSD() {
        LogFactory.e("Main","-------开始文件扫描-----");
        new Thread("Monitor") {
            public void run() {
                LogFactory.e("MainMenu", "----一直在链接哪1---"+isLoginResult);
                // Polls every SCAN_WSD_INTERVAL ms and calls initialUdriver on each pass until the
                // device reports connected. Then it reads the Wi-Fi link, runs the success branch
                // of loginResult and stops. The fragment's destroy (isLoginResult false) ends it too.
                while (true) {
                    try {
                        Thread.sleep(SCAN_WSD_INTERVAL);

                    } catch (Exception e) {

                    }
                    // Checked after each sleep, so a destroyed fragment stops the loop within one
                    // interval.
                    if (!isLoginResult)
                        return;
                    if (!Udriver.udriver.isConnected()) {
                        LogFactory.e("MainMenu", "----一直在链接哪1---");
                        // Uses the static context; onDestroy clears it only after setting
                        // isLoginResult false, and the loop checks that flag first.
                        Udriver.udriver.initialUdriver(context
                                .getApplicationContext());
                    } else {
                        LogFactory.e("MainMenu", "----一直在链接哪2---");
                        // linkSetting runs first, so setMyIp already holds the phone's address
                        // when loginResult starts the driver and setOnDeviceFound follows.
                        linkSetting();
                        loginResult(0);
                        Udriver.udriver.setOnDeviceFound();
                        break;
                    }

                }
            }

        }.start();

    }


    /**
     * Stops HTTPService when it is running, empties and removes the temp folder, then ends the
     * process. Failures are printed and do not stop the later steps, so System.exit is always
     * reached.
     */
    public static void exit() {
        if (HTTPService.serviceRunning) {

            try {
                HTTPService.instance.stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            String localPath = context.getApplicationContext().getFilesDir()
                    + "/temp/";
            File path = new File(localPath);
            File[] files = path.listFiles();
            for (File f : files) {
                f.delete();
            }
            path.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    void playVideo(String key) {
        if (key == null || "".equals(key)) {
            return;
        }
        key = "http://127.0.0.1:8080/" + key.replace(" ", "0");
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent(runningActivity, PlayerActivity.class);
        intent.putExtra("phone", 0);
        intent.putExtra("video_play", key);
        startActivity(intent);
    }

    /**
     * Root of external storage, used only for the free-space check before a download.
     */
    private String getExternalMemoryPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Retrieve the StatFs objects containing size information
     *
     * @param path The path were the SD card is mounted.
     * @return The StatFs object to retrieve the size values.
     */
    private StatFs getStatFs(String path) {
        // A failed StatFs returns null; calculateSizeInBytes turns that into 0 available bytes, so
        // downloadProcessor then refuses any file of positive length.
        try {
            return new StatFs(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void onDirectoryFileUpload() {

    }

    /**
     * Types are tried in order image, music, video, so a name matched by several of the lists gets
     * the lowest code; 4 means none matched.
     */
    public static int getFileType(String filename) {
        if (Udriver.isSupportedImageType(filename))
            return 1;
        if (Udriver.isSupportedMusicType(filename))
            return 2;
        if (Udriver.isSupportedVideoType(filename))
            return 3;
        else
            return 4;
    }


    /**
     * Needs the static context, which only exists between init and onDestroy.
     */
    public static List<WifiConfiguration> getWifiConfiguration() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConfiguredNetworks();
    }

    private class SSID {
        String name;
        String key;

        public SSID(String name, String key) {
            super();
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
     * Reads the current Wi-Fi connection, normalizes its SSID into ssid, formats the phone's IP
     * into ipStr and hands that address to the driver; with no connection info, nothing changes.
     */
    private void linkSetting() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {

            ssid = info.getSSID();

            // When the reported SSID has the form of six colon-separated two-character groups
            // followed by a space, the name is taken instead from the configured network whose
            // status is CURRENT; the loop does not break, so the last such entry wins.
            if (ssid.matches("..:..:..:..:..:.. ")) {
                List<WifiConfiguration> list = getWifiConfiguration();
                for (WifiConfiguration config : list) {
                    if (config.status == WifiConfiguration.Status.CURRENT) {
                        String display_name = config.SSID;
                        // A stored SSID in quotes has its first and last characters removed;
                        // otherwise it is used as it is.
                        int pos = display_name.indexOf("\"");
                        if (pos == 0) {
                            display_name = display_name.substring(1,
                                    display_name.length() - 1);
                            ssid = display_name;
                        } else {
                            ssid = display_name;
                        }
                    }

                }

            } else {
                // Otherwise the quotes are stripped only when both the first and the last
                // character are double quotes, so "\"CAM_01\"" becomes CAM_01 and an unquoted name
                // is left alone.
                if (ssid.substring(0, 1).equals("\"") &&
                        ssid.substring(ssid.length() - 1).equals("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }

            // getIpAddress returns the address with the first octet in the lowest byte, so
            // 0x0101A8C0 is formatted as 192.168.1.1.
            int ipAddress = info.getIpAddress();
            ipStr = String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));

            try {
                // Failures of setMyIp are ignored.
                Udriver.udriver.setMyIp(ipStr);
            } catch (Exception e) {
            }
        }

    }



    /**
     * Receives what 0 from onDeleteFileDone, with the deleted file as obj; other codes are
     * ignored.
     */
    class DeleteItemHandler extends Handler {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    final UdriverFileInfo file = (UdriverFileInfo) msg.obj;
                    break;
            }

        }

    }

    /**
     * Free bytes for a StatFs, and 0 for null. API 18 and later read getAvailableBytes directly.
     * Older versions multiply blocks by block size as longs, since for example 1,000,000 blocks of
     * 4096 bytes is 4,096,000,000, beyond the int maximum of 2,147,483,647.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private long calculateSizeInBytes(StatFs statFs) {
        long size = 0;
        if (statFs != null) {
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                size = statFs.getAvailableBytes();

            } else {
                long sdAvailSize = (long) statFs.getAvailableBlocks()
                        * (long) statFs.getBlockSize();
                size = sdAvailSize;
            }

        }
        return size;
    }

    /**
     * Free bytes at the external storage root, or 0 when it cannot be read.
     */
    private long getAvailableExternalMemorySize() {
        return calculateSizeInBytes(getStatFs(getExternalMemoryPath()));
    }

    // 下载文件处理
    // 成功返回0
    private int downloadProcessor(UdriverFileInfo file) {
        // 检查磁盘空间
        long fileSize = file.getFileLength();
        // A file larger than the free space gets a toast and -1, which makes startDownload run
        // onFileLoadingError.
        if (fileSize > getAvailableExternalMemorySize()) {
            Toast.makeText(context, "not enough space", Toast.LENGTH_LONG)
                    .show();
            return -1;
        }

        // Same VOC folder that the download click checks for an existing copy; it is created when
        // missing.
        String sdCard = BitmapUtils.getSDPath() + "/VOC/";
        File sdFile = new File(sdCard);
        if (!sdFile.exists()) {
            sdFile.mkdirs();
        }
        String filterName = file.getFileName();
        File dlFile = new File(sdFile, filterName);
        //保存缩略图
        udriverFileListViewAdapter.saveBitmap(file);
        // Stored before downloadFile is called, so the progress callbacks already have the total
        // size.
        downloadLen = file.getFileLength();
        Udriver.udriver.downloadFile(file, dlFile);
        return 0;
    }


    /**
     * Driver callback; it takes the same path that scanWSD takes with result 0.
     */
    @Override
    public void onLoginResultListener(int result) {
        loginResult(result);
    }

    @Override
    public void onDeviceReadyListener() {

    }

    /**
     * All three card-format error callbacks show the same toast asking for the card to be
     * formatted as FAT32, and close the loading spinner.
     */
    @Override
    public void onDeviceErrorDuplicateFileListener() {
        ToastUtils.showNomalShortToast(getActivity(),"您TF卡格式不正确，请格式化为FAT32格式");
        if(kProgressHUD!=null){
            kProgressHUD.dismiss();
        }
    }


    public void onDeviceFoundListener() {

    }

    @Override
    public void onDeviceErrorUnknownFormatListener() {
        ToastUtils.showNomalShortToast(getActivity(),"您TF卡格式不正确，请格式化为FAT32格式");
        if(kProgressHUD!=null){
            kProgressHUD.dismiss();
        }
    }

    @Override
    public void onDeviceErrorUnFormatListener() {
        ToastUtils.showNomalShortToast(getActivity(),"您TF卡格式不正确，请格式化为FAT32格式");
        if(kProgressHUD!=null){
            kProgressHUD.dismiss();
        }
    }


    //文件扫描完成
    @Override
    public void onFileScanDone() {
        //获取文件list并分组处理
        if(kProgressHUD!=null){
            kProgressHUD.dismiss();
        }
        // An empty list shows a toast and returns before groupList is cleared, so the groups from
        // an earlier scan stay on screen.
        if(Udriver.udriver.getFileListWithinfo().size()==0){
            ToastUtils.showNomalShortToast(getActivity(),"文件列表为空，请先录制");
            return;
        }
        // The first 13 characters of this format cover year through hour, so files created at
        // 10:05 and 10:59 on the same day share a group, while 11:00 starts a new one.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss");
        // The first group's key is set again below from the first file that passes the filters.
        String oldDate = sdf.format(new Date(Udriver.udriver.getFileListWithinfo().get(0).getFileCreateDate()));
        List<VideoBean_B> videoBeanList = new ArrayList<>();
        LogFactory.e("Main","-------文件扫描结束-----"+Udriver.udriver.getFileListWithinfo().size());
        // A later scan (a new link's) replaces the groups of an earlier one.
        groupList.clear();
        for (int i = 0; i < Udriver.udriver.getFileListWithinfo().size(); i++) {
            //只处理视频文件，获取 createdate 及 size 信息
            UdriverFileInfo file = Udriver.udriver.getFileListWithinfo().get(i);
            String currentDate = sdf.format(new Date(file.getFileCreateDate()));
            LogFactory.e("Main","-------文件-----"+file.getFileName()+"--"+file.getFileLength()+"---"+currentDate);
            // Only names containing .ts, .mp4, .mov or .avi in all lower or all upper case are
            // kept, so a name such as "x.Mp4" is skipped; files of zero length and names
            // containing "~" are skipped too.
            if (!file.getFileName().contains(".ts") && !file.getFileName().contains(".TS") && !file.getFileName().contains(".MP4") && !file.getFileName().contains(".mp4")
            && !file.getFileName().contains(".mov") && !file.getFileName().contains(".MOV") && !file.getFileName().contains(".avi") && !file.getFileName().contains(".AVI")) {
                continue;
            }
            if(file.getFileLength()<=0) {
                continue;
            }
            if(file.getFileName().contains("~")){
                continue;
            }
            // New items start unselected, with positions of 0 until they are selected.
            VideoBean_B videoBean = new VideoBean_B(false, 0, 0, file);
            // An empty working list means this is the first kept file, so the group key starts
            // from its date.
            if (videoBeanList.isEmpty()) {
                oldDate = currentDate;
            }
            // Each file is compared only with the current group's hour, so the list order decides
            // grouping: if the same hour appears again after a different hour, it forms a second
            // group.
            if (currentDate.substring(0, 13).equals(oldDate.substring(0, 13))) {
                videoBeanList.add(videoBean);
            } else {
                // Copied into a new list because videoBeanList is cleared and reused for the next
                // group.
                ArrayList<VideoBean_B> saveList = new ArrayList<>();
                saveList.addAll(videoBeanList);
                // The group key is the full formatted date of the group's first file.
                VideoGroup_B videoGroup = new VideoGroup_B(oldDate, saveList);
                groupList.add(videoGroup);
                videoBeanList.clear();
                videoBeanList.add(videoBean);
                oldDate = currentDate;
            }
        }
        //最后一组
        if (!videoBeanList.isEmpty()) {
            ArrayList<VideoBean_B> saveList = new ArrayList<>();
            saveList.addAll(videoBeanList);
            VideoGroup_B videoGroup = new VideoGroup_B(oldDate, saveList);
            groupList.add(videoGroup);
        }
        LogFactory.e("Main","-------文件扫描结束-----"+groupList.size());
        udriverFileListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFormatProgress(int i, int i1) {

    }

    @Override
    public void onFormatWriteBusy() {
        Toast.makeText(context, "card is Busy, please Wait", Toast.LENGTH_LONG)
                .show();

    }

    @Override
    public void onDeleteFileBusy() {
        // Shows the failure text and closes the delete dialog two seconds later; the timer cancels
        // itself on its first run, so its period never fires.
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
    public void onFileVideoStreamCapability(boolean videoIsPlayed, Object info) {//跳转播放
        // info is the key that playVideo turns into a local URL.
        if (videoIsPlayed) {
            playVideo((String) info);
        }
    }


    @Override
    public void onFileScan(Object o) {

    }

    @Override
    public void onFileLoadingComplete() {
        // Posts event "15" to other subscribers, shows the success text and clears isDownload; two
        // seconds later edit mode is left through PERFORM_MANAGE and the dialog closes. The driver
        // is then told to continue fetching thumbnails.
        EventBus.getDefault().post(new MessageEvent("15"));
        tv_download.setText("下载完成");
        isDownload = false;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so leaving edit mode is routed through
                // mHandler instead of calling performClick directly.
                sendClickManageMSG();
                downloadDialog.dismiss();
                timer.cancel();
            }
        }, 2000, 100);
        Udriver.udriver.continueGetTsThumbnail();
    }

    @Override
    public void onFileLoadingProgress(int len) {
        // The division is done in double before scaling, so 26,214,400 of 52,428,800 bytes gives
        // 50. Both views exist only after startDownload has built the dialog, hence the null
        // checks.
        if (pb_download_progressbar != null)
            pb_download_progressbar.setProgress((int) ((double) len / downloadLen * 100));
        if (tv_download_progress != null)
            tv_download_progress.setText((int) ((double) len / downloadLen * 100) + "%");
    }

    @Override
    public void onFileLoadingError() {
        // Mirrors the completion path without the event or the thumbnail step.
        tv_download.setText("下载失败");
        isDownload = false;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendClickManageMSG();
                downloadDialog.dismiss();
                timer.cancel();
            }
        }, 2000, 2000);

    }

    @Override
    public void onGetTsFilePlayTime(UdriverFileInfo fileInfo) {

    }

    @Override
    public void onDeleteFileDone(UdriverFileInfo file) {
        // Each completion removes this fragment as the delete listener. Under the delItem lock,
        // the first completion since DeleteTask last cleared the flag only sets it, and a later
        // one is forwarded to deleteHandler.
        Udriver.udriver.removeDeleteFileListener(this);
        synchronized (delItem) {
            if (delItem.get()) {
                Message msg = deleteHandler.obtainMessage(0, file);
                deleteHandler.sendMessage(msg);
            } else {
                delItem.set(true);
            }
        }
    }

    //onDeleteFileDone(UdriverFileInfo file)方法回调以及更新提醒处理
    private Handler deleteHandler = new DeleteItemHandler();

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
    public void onDirectortRootReady(Object o) {
    }

    @Override
    public void onDirectoryReady(Object o) {

    }

    @Override
    public void onDirectoryDirAdded() {

    }

    @Override
    public void onDirectoryAddFileResult(Object o) {

    }

    @Override
    public void onDirectoryWriteFileDone(Object o) {

    }

    @Override
    public void onDirectoryThumbnail(Object object) {
        // The map carries the file under "file" and the bitmap under "thumbnail". A null bitmap is
        // ignored; otherwise it is cached in the adapter even when no visible view is tagged with
        // the file's path.
        HashMap<String, Object> map = (HashMap<String, Object>) object;
        UdriverFileInfo file = (UdriverFileInfo) map.get("file");
        Bitmap bm = (Bitmap) map.get("thumbnail");

        ImageView imageView = rv_video.findViewWithTag(file.getFilePath());
        if (bm != null) {
            if (imageView != null)
                imageView.setImageBitmap(bm);
            udriverFileListViewAdapter.putBitmap(file, bm);

        }
    }


    public void onResume() {
        super.onResume();
        runningActivity = getActivity();
        // Listeners are added back only after onPause removed them; the first resume after init
        // skips this, because init has already added them.
        if (listenerRemove) {
            listenerRemove = false;
            Udriver.udriver.addLoginResultListener(this); //添加account 监听
            Udriver.udriver.addFileListener(this);
            Udriver.udriver.addFileEventListener(this);
            Udriver.udriver.addDirectoryListener(this);
            udriverFileListViewAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The delete listener is not removed here; the delete job removes it itself.
        Udriver.udriver.removeLoginResultListener(this); //移除account 监听
        Udriver.udriver.removeFileListener(this);
        Udriver.udriver.removeFileEventListener(this);
        Udriver.udriver.removeDirectoryListener(this);
        listenerRemove = true;
    }


    @Override
    public void onStop() {
        super.onStop();
        // An active transfer is stopped when the fragment stops, but isDownload stays set.
        if (isDownload) {
            udriverFileListViewAdapter.notifyDataSetChanged();
            try {
                Udriver.udriver.downloadFileStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first, so the connect thread can't link the card again once it is closed below.
        isLoginResult = false;
        // Matches the registration in init.
        EventBus.getDefault().unregister(this);
        try {
            Udriver.udriver.downloadFileStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no DVR Wi-Fi name, the device is closed with false; with a name and type B1, it is
        // closed with true; for other types it is left open.
        if (VLCApplication.getDvrWifiName(getActivity()) == null) {
            Udriver.udriver.closeDevice(false);
            android.util.Log.e("", "调用的是：" + "false");
        } else if (VLCApplication.getVorangeType(getActivity()) == VorangeType.B1) {
            Udriver.udriver.closeDevice(true);
        }
        // The statics are cleared only when they still belong to this instance, so a newer
        // instance's references survive an older one's destroy.
        if (mainMenu == this) {
            mainMenu = null;
            context = null;
        }
    }

    /**
     * Runs on the main thread. Message "9" stops an active download and clears isDownload; other
     * messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        if (messageEvent != null) {
            if ("9".equals(messageEvent.getMessage())) {
                if (isDownload) {
                    isDownload = false;
                    udriverFileListViewAdapter.notifyDataSetChanged();
                    try {
                        Udriver.udriver.downloadFileStop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * The user can cancel this spinner.
     */
    private void showProgress(String mess) {
        kProgressHUD = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(mess)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    /**
     * Main-thread handler through which timers, DeleteTask and click handlers route every UI
     * change they need.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SELECTED_CHANGE) {
                // The count is the selection size. The sizes are summed in bytes and shown in
                // megabytes, or in gigabytes above 1024 MB: 104,857,600 bytes shows 100.0M, and
                // 1,610,612,736 bytes shows 1.5G.
                tv_choice_number.setText(selectedList.size() + "");
                double total_size = 0;
                for (VideoBean_B bean : selectedList) {
                    total_size += bean.getFileBean().getFileLength();
                }
                total_size = total_size / 1024 / 1024; //B to M
                if (total_size > 1024) {//显示单位是G
                    total_size = total_size / 1024;
                    BigDecimal bg = new BigDecimal(total_size);
                    double f1 = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_total_size.setText("（共" + f1 + "G）");
                } else {//显示单位是M
                    BigDecimal bg = new BigDecimal(total_size);
                    double f1 = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_total_size.setText("（共" + f1 + "M）");
                }

                // Delete is enabled for any non-empty selection.
                if (selectedList.size() > 0) {
                    btn_delete.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.red_btn_bg));
                    btn_delete.setClickable(true);
                } else {
                    btn_delete.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_btn_bg2));
                    btn_delete.setClickable(false);
                }

                // Download is enabled only for exactly one selected item, the one the download
                // click reads at index 0.
                if (selectedList.size() == 1) {
                    btn_download.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.orange_btn_bg));
                    btn_download.setClickable(true);
                } else {
                    btn_download.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gray_btn_bg2));
                    btn_download.setClickable(false);
                }
            } else if (msg.what == PERFORM_MANAGE) {
                // Clicking rb_manage toggles the mode, so from edit mode this leaves it and
                // empties selectedList.
                rb_manage.performClick();
            } else if (msg.what == DELETE_PROGRESS) {
                //倒序删除
                if (!isDeleteNow) {
                    return;
                }
                // Returns without deleting once cancelled. Otherwise the file is deleted on the
                // device and removed from groupList at its stored positions. Because DeleteTask
                // sorted the selection by descending group and child, later entries go first and
                // earlier indexes stay valid: with children 1 and 3 of group 0 selected, child 3
                // is removed before child 1. A group left empty is removed, and groups after it
                // were already handled.
                Udriver.udriver.deleteFile(selectedList.get(deleteCount).getFileBean());
                int groupPosition = selectedList.get(deleteCount).getGroupPosition();
                int childPosition = selectedList.get(deleteCount).getChildPosition();
                VideoGroup_B group = groupList.get(groupPosition);
                ArrayList<VideoBean_B> list = group.getList();
                list.remove(childPosition);
                group.setList(list);
                if (group.getList().size() == 0) {
                    groupList.remove(groupPosition);
                } else {
                    groupList.set(groupPosition, group);
                }
                Log.e("-----deleteCount : " + deleteCount + "---- groupPosition:" + groupPosition + "-----childPosition:" + childPosition);

                deleteCount++;
                // The progress bar's maximum is the selection size, so it fills on the last step.
                pb_delete_progressbar.setProgress(deleteCount);
                tv_delete_progress.setText(deleteCount + "");
                // After the last file, the success text is shown, and two seconds later edit mode
                // is left, the delete listener is removed and the dialog closes.
                if (deleteCount == selectedList.size()) {
                    tv_delete.setText("删除成功");
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sendClickManageMSG();
                            Udriver.udriver.removeDeleteFileListener(MainMenuFragment.this);
                            deleteDialog.dismiss();
                            timer.cancel();
                        }
                    }, 2000, 1000);
                }
            }

        }

    };

    /**
     * Lets timer threads leave edit mode by posting to mHandler.
     */
    private void sendClickManageMSG() {
        Message msg = new Message();
        msg.what = PERFORM_MANAGE;
        mHandler.sendMessage(msg);
    }

    /**
     * Builds and shows the download dialog, sets isDownload, then starts the transfer. The dialog
     * views are created here, so the progress and completion callbacks need this method to have
     * run first.
     */
    private void startDownload(double size, VideoBean_B videoBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_download_layout, null);
        downloadDialog = builder.create();
        downloadDialog.setView(view);
        tv_download = (TextView) view.findViewById(R.id.tv_download);
        tv_download_progress = (TextView) view.findViewById(R.id.tv_progress);
        tv_download_video_size = (TextView) view.findViewById(R.id.tv_video_size);
        pb_download_progressbar = (ProgressBar) view.findViewById(R.id.pb_progressbar);
        rb_download_cancel = (RadioButton) view.findViewById(R.id.rb_cancel);
        pb_download_progressbar.setMax(100);
        pb_download_progressbar.setProgress(0);
        tv_download_video_size.setText("共" + size + "M");
        downloadDialog.show();
        downloadDialog.setCanceledOnTouchOutside(false);

        isDownload = true;
        //开始下载
        if (downloadProcessor(videoBean.getFileBean()) != 0) {
            // A refused download is reported through the same path as a failed transfer.
            onFileLoadingError();
        }
        //取消下载
        rb_download_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves edit mode, stops the transfer, clears isDownload and closes the
                // dialog.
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
     * Sizes the dialog's progress to the selection count, marks the job as running, registers the
     * delete listener before DeleteTask starts, and wires cancel.
     */
    private void deleteVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_layout, null);
        deleteDialog = builder.create();
        deleteDialog.setView(view);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        tv_delete_progress = (TextView) view.findViewById(R.id.tv_progress);
        tv_delete_video_size = (TextView) view.findViewById(R.id.tv_video_size);
        pb_delete_progressbar = (ProgressBar) view.findViewById(R.id.pb_progressbar);
        rb_delete_cancel = (RadioButton) view.findViewById(R.id.rb_cancel);
        pb_delete_progressbar.setMax(selectedList.size());
        pb_delete_progressbar.setProgress(0);
        tv_delete_progress.setText("0");
        tv_delete_video_size.setText("/" + selectedList.size());
        deleteDialog.show();
        deleteDialog.setCanceledOnTouchOutside(false);

        isDeleteNow = true;
        deleteCount = 0;
        Udriver.udriver.addDeleteFileListener(MainMenuFragment.this);
        DeleteTask deleteTask = new DeleteTask();
        deleteTask.execute();
        //取消删除
        rb_delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves edit mode and sets isDeleteNow false, so the next tick stops;
                // files already deleted stay deleted.
                rb_manage.performClick();
                isDeleteNow = false;
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Sorts the selection and then paces the delete steps; the actual deleting happens in mHandler
     * on the main thread.
     */
    private class DeleteTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            //先进行排序处理
            for (int i = 0; i < selectedList.size() - 1; i++) {
                // Exchange sort into descending order by group, then by child within a group, for
                // example (0,1),(1,0),(0,3) becomes (1,0),(0,3),(0,1).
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
            //逐一删除
            for (int i = 0; i < selectedList.size(); i++) {
                // One DELETE_PROGRESS message per selected item, 500 ms apart; cancellation is
                // checked after each pause.
                try {
                    Thread.sleep(500); //每隔0.5秒删除一个
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Cleared before each step, so the next completion callback starts the delItem
                // sequence over.
                delItem.set(false);
                if (!isDeleteNow) {
                    return null;
                }
                Message msg = new Message();
                msg.what = DELETE_PROGRESS;
                mHandler.sendMessage(msg);
            }
            return null;
        }
    }
}
