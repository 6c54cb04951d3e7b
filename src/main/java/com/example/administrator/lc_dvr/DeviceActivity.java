/*
 * Connects the phone to a dash-cam over the camera's Wi-Fi and lists video files stored on the
 * phone. A Wi-Fi broadcast receiver, onResume and loadWiFi check VLCApplication.getDvrWifiName and
 * the device type. From those they choose which HTTP, JSON or client-library commands to send:
 * time sync, recording start or stop, and heartbeat timers. The two header buttons pause recording
 * on the device before opening the file or settings screens, and the reply to the stop decides
 * which screen opens. SortTask scans local videos off the main thread into list, and
 * RecyclerAdapter shows them with buttons that play, delete or share a file through a token
 * request, an upload and a share request. onDestroy cancels the timers, listeners, receiver and
 * latest scan that this flow creates.
 */
package com.example.administrator.lc_dvr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MessageEvent;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peldenex.udriver.MainMenuActivity;
import com.example.administrator.lc_dvr.base.VorangeType;
import com.example.administrator.lc_dvr.common.constant.Constant;
import com.example.administrator.lc_dvr.common.core.NetworkRequest;
import com.example.administrator.lc_dvr.common.core.ResultListener;
import com.example.administrator.lc_dvr.common.customview.TipDialog;
import com.example.administrator.lc_dvr.common.customview.recyclerview.ScrollWrapRecycler;
import com.example.administrator.lc_dvr.common.retrofit.RetrofitManager;
import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.example.administrator.lc_dvr.common.utils.CommonUtil;
import com.example.administrator.lc_dvr.common.utils.ListDataSave;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.example.administrator.lc_dvr.common.utils.NetUtils;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.example.administrator.lc_dvr.common.utils.TimeUtils;
import com.example.administrator.lc_dvr.common.utils.ToastUtils;
import com.example.administrator.lc_dvr.common.utils.Utils;
import com.example.administrator.lc_dvr.common.utils.XmlToJson;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.GetLoadVideoName;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.PlayerActivity;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.VorangeDvrFiles;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.bean.LocalFileInfo;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.load_video_thumbnail.MyVideoThumbLoader;
import com.example.administrator.lc_dvr.module.lc_dvr_setting.VorangeDvrSetting;
import com.jieli.JieliVideoListActivity;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.util.ClientManager;
import com.jieli.util.Dbug;
import com.jieli.util.IConstant;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lc.device.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.prinolix.Application;
import com.t7.T7VideoListActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.varma.android.aws.service.HTTPService;

import io.vov.vitamio.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceActivity extends AppCompatActivity {

    /**
     * Called as the last step of onCreate. Its body is empty here, so it only gives a subclass a
     * place to load data once views, receivers and listeners exist.
     */
    protected void loadData() {
    }

    /**
     * Holds the three Wi-Fi broadcast actions that WIFIReceiver is registered for in init, so any
     * change in Wi-Fi state, scan results or network state reaches onReceive.
     */
    private IntentFilter intentFilter;
    private ScrollWrapRecycler swr_local_video;
    private RecyclerAdapter adapter;
    private MyVideoThumbLoader mVideoThumbLoader;
    /**
     * Backing rows for RecyclerAdapter, read by the position tags set at bind time. Each scan
     * refills it on the main thread, newest file first, and myhandler then redraws the recycler.
     */
    private List<LocalFileInfo> list = new ArrayList<>();
    /**
     * Holds only the most recent SortTask started, whether by initLocalVideo, a delete or an
     * event. onDestroy cancels that one task.
     */
    private SortTask sortTask;
    /**
     * Scratch values overwritten on every onBindViewHolder call. They describe the row bound last,
     * not the row a user taps, so click handlers read list by position instead.
     */
    private String loadVideoName, loadVideoPath;
    private View headView;
    /**
     * The overlay from the latest showProgress call. Each call replaces the reference, and the
     * request callbacks dismiss whichever overlay is current at the time they run.
     */
    private KProgressHUD kProgressHUD;

    //头部相关
    private TextView tv_setting;
    private LinearLayout ll_connect_success, ll_connect_fail;
    private TextView tv_wifi_sessionID;
    private RelativeLayout rl_dvr_video, rl_setting, rl_video_empty;
    /**
     * Share state. getQiniuToken stores the upload token and the server's file name here, and
     * uploadShareVideo replaces shareFileURL with the address built from the uploaded key before
     * the share request. deleteName holds the full path of the file last confirmed for deletion.
     */
    private String qiniuToken, shareFileURL, deleteName;
    /**
     * Full path of the file being shared. The share click sets it before the token request, and
     * uploadShareVideo and WXVideoShare read it later for the file to upload and for its title.
     */
    private String strShare = "";
    /**
     * isNetwork decides whether rows show the share and report buttons. lastNetwork keeps the
     * value from the previous broadcast, so WIFIReceiver redraws the list only when availability
     * flips.
     */
    private boolean isNetwork = false;
    private boolean lastNetwork = false;//上一次的网络状态
    private LinearLayout customerLay, helpLay;
    private GetLoadVideoName getLoadVideoName;

    private WIFIReceiver wifiReceiver;
    /**
     * wifiTimer polls once a second for the device Wi-Fi to go away. terminationTimer and
     * mediaTimer send heartbeats every 10 seconds. Each field is null while its timer is not
     * running, which is how the start code avoids creating a second timer.
     */
    private Timer wifiTimer = null;
    private Timer terminationTimer = null;
    private Timer mediaTimer = null;
    private ListDataSave dataSave;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static, so it lasts longer than this activity. The success toast for time sync shows once
     * per process, and shows again only after a failed sync has set the flag back to true.
     */
    private static boolean isSyncTime = true; //同步时间是否提醒

    private final String tag = "DeviceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // findView must run before init and initEvents, because both use the header views it
        // inflates. init also registers the receiver and EventBus, and starts the permission chain
        // that finally builds the list.
        findView();
        init();
        initEvents();
        this.loadData();

    }

    public void onResume() {
        super.onResume();
        // Runs only when a device Wi-Fi name is known. It requests recording start, then starts a
        // once-per-second poll on the timer thread that posts to wifiHandler once the name is
        // gone. The null check stops a second resume from adding another poll.
        if (VLCApplication.getDvrWifiName(this.getMyActivity()) != null) {
            startRec();
            if (null == wifiTimer) {
                wifiTimer = new Timer();
                wifiTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (VLCApplication.getDvrWifiName(getMyActivity().getApplicationContext()) == null) {
                            wifiHandler.sendEmptyMessage(0);
                        }
                    }
                }, 1000, 1000);
            }
        }

        PreferenceUtil.commitInt("isVideoData", 0);
        //是否需要读取WiFi
        this.loadWiFi();
    }

    /**
     * Runs on the main thread for the poll's message. It sends the recording-start request again,
     * then cancels and clears the poll, so a later onResume can start a fresh one.
     */
    Handler wifiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startRec();
            if (wifiTimer != null) {
                wifiTimer.cancel();
                wifiTimer = null;
            }
        }
    };

    /**
     * Second step of the permission chain. Without storage write permission it asks for write and
     * read together under request code 0, and onRequestPermissionsResult then runs doFile. With
     * the permission already granted, initLocalVideo builds the list at once and the demo-file
     * step is skipped.
     */
    private void checkPer() {
        int checkWriteExternal = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkWriteExternal != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else {
            initLocalVideo();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes what init, onResume and WIFIReceiver set up. The client listeners are removed
        // only for the J1 type, which matches the only branch in WIFIReceiver that registers them.
        EventBus.getDefault().unregister(this);
        if (VLCApplication.getVorangeType(getMyActivity()) == VorangeType.J1) {
            ClientManager.getClient().unregisterConnectStateListener(deviceConnectStateListener);
            ClientManager.getClient().unregisterNotifyListener(onNotifyListener);
        }
        if (wifiTimer != null) {
            wifiTimer.cancel();
            wifiTimer = null;
        }
        if (terminationTimer != null) {
            terminationTimer.cancel();
            terminationTimer = null;
        }
        if (mediaTimer != null) {
            mediaTimer.cancel();
            mediaTimer = null;
        }
        if (wifiReceiver != null) {
            getMyActivity().unregisterReceiver(wifiReceiver);
        }
        // A cancelled AsyncTask does not run onPostExecute, so the overlay that onPostExecute
        // would have dismissed is dismissed here instead.
        if (sortTask != null) {
            sortTask.cancel(true);
            sortTask = null;
            if (kProgressHUD != null) {
                kProgressHUD.dismiss();
            }
        }
    }

    /**
     * Stops HTTPService through its static instance, but only while its static serviceRunning flag
     * is true. An exception from stopSelf is only printed.
     */
    public void exit() {
        LogFactory.e("Device", "--这里执行了吗exit---" + HTTPService.serviceRunning);
        if (HTTPService.serviceRunning) {
            try {
                HTTPService.instance.stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The header views are found on headView, a layout inflated separately that initLocalVideo
     * later attaches as the recycler's head view. The contact and help rows come from the
     * activity's own layout.
     */
    protected void findView() {
        swr_local_video = findViewById(R.id.swr_local_video);
        headView = View.inflate(getMyActivity(), R.layout.activity_device_head, null);
        //——————————————————头————————————————————
        tv_setting = headView.findViewById(R.id.tv_setting);
        ll_connect_success = headView.findViewById(R.id.ll_connect_success);
        ll_connect_fail = headView.findViewById(R.id.ll_connect_fail);
        tv_wifi_sessionID = headView.findViewById(R.id.tv_wifi_sessionID);
        rl_dvr_video = headView.findViewById(R.id.rl_dvr_video);
        rl_setting = headView.findViewById(R.id.rl_setting);
        rl_video_empty = headView.findViewById(R.id.rl_video_empty);

        customerLay = findViewById(R.id.customerLay);
        helpLay = findViewById(R.id.helpLay);
    }

    protected void init() {
        // 构成本地广播
        localBroadcastManager = LocalBroadcastManager.getInstance(getMyActivity());
        // Builds the setup hint in three parts: a plain prefix, a clickable span in orange with no
        // underline that opens the system Wi-Fi picker, and the Wi-Fi name pattern and password
        // lines. LinkMovementMethod lets the span receive taps, and long clicks are turned off.
        tv_setting.setText("2.手机连接记录仪WIFI，点击");
        SpannableString spannableString = new SpannableString("“连接行车记录设备”");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                intent.putExtra("extra_prefs_show_button_bar", true);
                intent.putExtra("wifi_enable_next_on_connect", true);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getMyActivity(), R.color.text_orange));
                //去除超链接的下划线
                ds.setUnderlineText(false);

            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_setting.append(spannableString);
        tv_setting.append("  WiFi名称：DASHCAM-XXXXXXXXXXXX " + "\n 连接密码：12345678" + "\n 连接成功后返回APP即可查看行车记录");
        tv_setting.setMovementMethod(LinkMovementMethod.getInstance());
        tv_setting.setLongClickable(false);

        dataSave = new ListDataSave(getMyActivity(), "baiyu");
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The receiver is registered on this activity and unregistered in onDestroy. Every Wi-Fi
        // broadcast it receives reruns the per-type connect work in onReceive.
        wifiReceiver = new WIFIReceiver();
        this.getMyActivity().registerReceiver(wifiReceiver, intentFilter);
        // Registration lets Event receive MessageEvent posts on the main thread until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        // The first map of the saved configsList, if the list is not empty, becomes
        // VLCApplication.configsDictionary. The delete handler reads its message text from that
        // map.
        List<Map<String, String>> templateList = dataSave.getDataList("configsList");
        if (!templateList.isEmpty()) VLCApplication.configsDictionary = templateList.get(0);

        checkPermission();
    }

    /**
     * First step of the permission chain. The dialog shows when location is not granted or when
     * the checkPermission preference is still empty, so on a first run it shows even if location
     * was granted before. The check mark shows an existing grant. Confirm either requests location
     * or, if it is already granted, saves the flag, closes the dialog and continues with checkPer.
     * With no dialog needed, checkPer runs at once.
     */
    private void checkPermission() {
        String per = PreferenceUtil.getString("checkPermission", "");
        LogFactory.e("Main", "---检查权限---" + per);
        int checkLocation = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (checkLocation != PackageManager.PERMISSION_GRANTED || "".equals(per)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_permission_tip, null);
            myDialog = builder.create();
            myDialog.setView(inflate);

            final Button confirm = inflate.findViewById(R.id.confirm_btn);
            final ImageView ivCheck = inflate.findViewById(R.id.checkImg);
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                ivCheck.setImageResource(R.drawable.checked);
            }
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        //没有授权，编写申请权限代码
                        ActivityCompat.requestPermissions(DeviceActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                0);
                    } else {
                        //授权成功之后，调转相应的代码部分
                        PreferenceUtil.commitString("checkPermission", "1");
                        myDialog.dismiss();
                        checkPer();
                    }
                }
            });
            myDialog.show();
            // Outside taps cannot close the dialog, so the chain continues only through the
            // confirm button or the permission result.
            myDialog.setCanceledOnTouchOutside(false);
            LogFactory.e("MAIN", "--IS HERE-");

        } else {
            checkPer();
        }
    }

    /**
     * Shared with onRequestPermissionsResult, which closes the dialog once the location answer
     * arrives.
     */
    private AlertDialog myDialog = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogFactory.e("Main", "--开启了授权--" + grantResults.length);

        if (permissions.length > 0) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])
                    || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
                doFile();
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showNomalShortToast(this, "位置权限开启成功");
                    PreferenceUtil.commitString("checkPermission", "1");
                }
                if (myDialog != null)
                    myDialog.dismiss();
                checkPer();
            }
        }
    }

    /**
     * Dials the dealer number saved as cusphone, but only after the consult-log request reaches
     * onResponse. Retrofit calls onResponse for any HTTP reply, including error codes. With no
     * saved number nothing is sent, and when the request itself fails nothing is dialled.
     */
    private void call() {
        final String dealerphone = PreferenceUtil.getString("cusphone", "");
        String servicecode = PreferenceUtil.getString("servicecode", "");
        String unitcode = PreferenceUtil.getString("unitcode", "");
        String personcode = PreferenceUtil.getString("personcode", "");
        if (CommonUtil.isStrEmpty(dealerphone)) return;

        Map<String, String> params = new HashMap<String, String>();
        params.put("dealer", unitcode);
        params.put("servicecode", servicecode);
        params.put("personcode", personcode);

        retrofit2.Callback<ResponseBody> requestCallback = new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                LogFactory.e("Device", "--写日志成功---" + dealerphone);
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + dealerphone);
                intent.setData(data);
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        };

        RetrofitManager.getInstance().create()
                .writeConsultLog(
                        NetUtils.getHeaders(),
                        params
                )
                .enqueue(requestCallback);
    }


    protected void initEvents() {
        customerLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                call();


            }
        });
        helpLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(DeviceActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });
        rl_dvr_video.setOnClickListener(new View.OnClickListener() {//查看行车记录
            @Override
            public void onClick(View view) {
                if (TimeUtils.isFastClick()){
                    return;
                }
                // Each device type has its own route to the file list. B1 opens MainMenuActivity
                // after confirmation. C1 and D1 check the SD card and stop recording over HTTP
                // first. D2, C5 and C6 switch the device into playback mode. J1 stops recording
                // through the client if it is recording. T7 opens its list at once. Any other type
                // does nothing.
                VorangeType vorangeType = VLCApplication.getVorangeType(getMyActivity());
                if (vorangeType == VorangeType.B1) {

                    new TipDialog(getMyActivity(), "执行本操作，设备录像将被暂停，确认继续吗？")
                        .setDialogListener(new TipDialog.OnDialogListener() {
                            @Override
                            public void dialogPositiveListener(View v, DialogInterface dialog, int which) {
                                Intent intent = new Intent(getMyActivity(), MainMenuActivity.class);
                                PreferenceUtil.commitBoolean("isReport", false);
                                startActivity(intent);
                            }
                        })
                        .showDialog();

                } else if (vorangeType == VorangeType.C1 || vorangeType == VorangeType.D1) {

                    new TipDialog(getMyActivity(), "执行本操作，设备录像将被暂停，确认继续吗？")
                        .setDialogListener(new TipDialog.OnDialogListener() {
                            @Override
                            public void dialogPositiveListener(View v, DialogInterface dialog, int which) {
                                showProgress(getString(R.string.filesManagerNow));
                                checkSDAndStopRec();
                            }
                        })
                        .showDialog();

                } else if (vorangeType == VorangeType.D2 || vorangeType == VorangeType.C5 || vorangeType == VorangeType.C6) {

                    new TipDialog(getMyActivity(), "执行本操作，设备录像将被暂停，确认继续吗？")
                        .setDialogListener(new TipDialog.OnDialogListener() {
                            @Override
                            public void dialogPositiveListener(View v, DialogInterface dialog, int which) {
                                showProgress(getString(R.string.filesManagerNow));
                                goMediaPlayBack();
                            }
                        })
                        .showDialog();

                } else if (vorangeType == VorangeType.J1) {

                    // The J1 route needs an SD card and reads the record state kept by
                    // VLCApplication. While the device is recording, isSetting false and isJClick
                    // true tell onNotifyListener to open the video list when the stop notification
                    // arrives. When it is not recording, the list opens at once.
                    if (!VLCApplication.getInstance().isSdcardExist()) {
                        VLCApplication.getInstance().showToastShort("请检测SD卡");
                        return;
                    }

                    int recordState = VLCApplication.getInstance().getDeviceSettingInfo().getRecordState();
                    if (IConstant.RECORD_STATE_RECORDING == recordState) { //  正在录像
                        isSetting = false;
                        new TipDialog(getMyActivity(), "执行本操作，设备录像将被暂停，确认继续吗？")
                            .setDialogListener(new TipDialog.OnDialogListener() {
                                @Override
                                public void dialogPositiveListener(View v, DialogInterface dialog, int which) {
                                    showProgress(getString(R.string.filesManagerNow));
                                    isJClick = true;
                                    stopJieliVideo();
                                }
                            })
                            .showDialog();
                    } else { //  停止录像
                        Intent intent = new Intent(getMyActivity(), JieliVideoListActivity.class);
                        startActivity(intent);
                    }

                } else if (vorangeType == VorangeType.T7) {

                    Intent intent = new Intent(getMyActivity(), T7VideoListActivity.class);
                    startActivity(intent);
                }
            }
        });
        rl_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Settings route per type. D2, C5, C6 and B1 only ask for confirmation before
                // opening VorangeDvrSetting. J1 follows the same stop-then-notify path as the
                // video button, but with isSetting true. T7 opens settings at once. Any other
                // type, C1 and D1 included, calls stopRec(2), whose success opens settings.
                VorangeType vorangeType = VLCApplication.getVorangeType(getMyActivity());
                if (vorangeType == VorangeType.D2 || vorangeType == VorangeType.C5 || vorangeType == VorangeType.C6 || vorangeType == VorangeType.B1) {

                    new TipDialog(getMyActivity(), "执行本操作，设备录像将被暂停，确认继续吗？")
                        .setDialogListener(new TipDialog.OnDialogListener() {
                            @Override
                            public void dialogPositiveListener(View v, DialogInterface dialog, int which) {

                                Intent intent = new Intent(getMyActivity(), VorangeDvrSetting.class);
                                startActivity(intent);
                            }
                        })
                        .showDialog();

                } else if (vorangeType == VorangeType.J1) {

                    if (!VLCApplication.getInstance().isSdcardExist()) {
                        VLCApplication.getInstance().showToastShort("请检测SD卡");
                        return;
                    }

                    int recordState = VLCApplication.getInstance().getDeviceSettingInfo().getRecordState();
                    if (IConstant.RECORD_STATE_RECORDING == recordState) { //  正在录像
                        isSetting = true;
                        new TipDialog(getMyActivity(), "执行本操作，设备录像将被暂停，确认继续吗？")
                            .setDialogListener(new TipDialog.OnDialogListener() {
                                @Override
                                public void dialogPositiveListener(View v, DialogInterface dialog, int which) {
                                    showProgress("请稍候，正在打开设置界面...");
                                    isJClick = true;
                                    stopJieliVideo();
                                }
                            })
                            .showDialog();
                    } else { // 停止录像
                        Intent intent = new Intent(getMyActivity(), VorangeDvrSetting.class);
                        startActivity(intent);
                    }
                } else if (vorangeType == VorangeType.T7) {

                    Intent intent = new Intent(getMyActivity(), VorangeDvrSetting.class);
                    startActivity(intent);
                } else {

                    new TipDialog(getMyActivity(), "执行本操作，设备录像将被暂停，确认继续吗？")
                            .setDialogListener(new TipDialog.OnDialogListener() {
                                @Override
                                public void dialogPositiveListener(View v, DialogInterface dialog, int which) {
                                    showProgress("请稍候，正在打开设置界面...");
                                    stopRec(2);
                                }
                            })
                            .showDialog();
                }
            }
        });
    }

    /**
     * Turns Wi-Fi off through the WifiManager held by VLCApplication.
     */
    private void disConectWifi() {
        VLCApplication.wifiManager.setWifiEnabled(false);
    }

    private void startLanding() {
        VLCApplication.removeALLActivity();
    }

    /**
     * A message of 15 starts a new scan of local videos, and 16 is only logged. A null event or
     * any other text is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event != null && "15".equals(event.getMessage())) {
            sortTask = new SortTask();
            sortTask.execute();//本地视图遍历
        } else if (event != null && "16".equals(event.getMessage())) {
            LogFactory.e("Dashcam", "-----收到刷新2---");
        }
    }

    /**
     * Lists the ACCIDENT folder and then the VOC folder under BitmapUtils.getSDPath, keeping names
     * that contain a video extension. For each one it records the folder and the modified time as
     * a yyyy_MMdd_HHmmss string, then sorts. The test is a substring match, so a name such as
     * clip.mp4.bak also matches. The two folders are listed separately, and ACCIDENT itself has no
     * video extension, so no file is added twice.
     */
    private class SortTask extends AsyncTask {
        private ArrayList<LocalFileInfo> tempList = new ArrayList<>();

        protected Object doInBackground(Object[] objects) {
            File myfile = new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/");
            File myfile2 = new File(BitmapUtils.getSDPath() + "/VOC/");
            // listFiles returns null for a folder that cannot be listed. The loop below then
            // throws, and the catch keeps whatever was already found: a missing ACCIDENT folder
            // gives an empty list, and a missing VOC folder keeps only the ACCIDENT files.
            File[] files = myfile.listFiles();
            File[] files2 = myfile2.listFiles();
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MMdd_HHmmss");
            try {
                if (tempList != null) {
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i].getName();
                        if (fileName.contains(".TS") || fileName.contains(".ts") || fileName.contains(".mov") || fileName.contains(".MOV") || fileName.contains(".mp4") || fileName.contains(".MP4")) {
                            if (fileName.equals("456.mp4")) {
                                continue;
                            }
                            LocalFileInfo info = new LocalFileInfo();
                            info.setFileName(fileName);
                            info.setFilePath(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/");
                            info.setFileCreateTime(sdf.format(new java.util.Date(files[i].lastModified())));
                            tempList.add(info);
                        }
                    }
                    for (int j = 0; j < files2.length; j++) {
                        String fileName = files2[j].getName();
                        if (fileName.contains(".TS") || fileName.contains(".ts") || fileName.contains(".mov") || fileName.contains(".MOV") || fileName.contains(".mp4") || fileName.contains(".MP4")) {
                            if (fileName.equals("456.mp4")) {
                                continue;
                            }
                            LocalFileInfo info = new LocalFileInfo();
                            info.setFileName(fileName);
                            info.setFilePath(BitmapUtils.getSDPath() + "/VOC/");
                            info.setFileCreateTime(sdf.format(new java.util.Date(files2[j].lastModified())));

                            tempList.add(info);
                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy_MMdd_HHmmss");
            Collections.sort(tempList, new Comparator<Object>() {
                @Override
                public int compare(Object lhs, Object rhs) {

                    try {
                        // The list is sorted newest first, because an older lhs sorts after rhs.
                        // Times are compared at one-second precision, as reparsed from the
                        // yyyy_MMdd_HHmmss strings; equal times, or an unparsable time, compare
                        // as 0.
                        return sdf2.parse(((LocalFileInfo) rhs).getFileCreateTime()).compareTo(sdf2.parse(((LocalFileInfo) lhs).getFileCreateTime()));
                    } catch (Exception e) {
                        return 0;
                    }

                }

            });

            return null;
        }

        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // list is replaced only here, on the main thread, so the adapter never reads tempList
            // while the background scan is filling it. Each scan has a tempList of its own.
            list.clear();
            for (LocalFileInfo info : tempList) {
                list.add(info);
            }
            tempList.clear();
            if (kProgressHUD != null) {
                kProgressHUD.dismiss();
            }
            Log.e("本地视频数 sortTask：" + list.size());
            // The redraw goes through myhandler, which also updates the empty-list notice in the
            // header.
            myhandler.sendEmptyMessage(0);
        }
    }

    /**
     * Redraw step shared by scans and network changes. It does nothing until initLocalVideo has
     * created the adapter, so a network change before the permission chain ends redraws nothing.
     * The header's empty notice shows exactly when list has no rows.
     */
    Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (adapter != null) {
                //  自适应高度
                swr_local_video.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                //空视频提示
                if (list.size() == 0) {
                    rl_video_empty.setVisibility(View.VISIBLE);
                } else {
                    rl_video_empty.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Binds each LocalFileInfo in list to a phone_video_item row. The adapter is itself the click
     * listener for four views per row, and each of those views carries its row index as a tag,
     * which onClick reads back to find the file.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> implements View.OnClickListener {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_video_item, parent, false);//加载布局
            return new ViewHolder(itemView);//创建实例并返回
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final LocalFileInfo localFileInfo = list.get(position);//获取指定位置上的一个实例
            loadVideoName = localFileInfo.getFileName();//获取某个文件名
            holder.text.setText(loadVideoName);
            // SortTask stored each folder with a trailing slash, so plain concatenation gives the
            // full path, for example ACCIDENT/ followed by the name.
            loadVideoPath = localFileInfo.getFilePath() + loadVideoName;
            File f = new File(loadVideoPath);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The size text uses the largest unit in which the size is at least 1, with one
            // decimal from #.0. For example, 1536 bytes gives 1.5KB and 500 bytes gives 500.0BT,
            // while 0 bytes gives .0BT because #.0 prints no leading zero. A missing file shows
            // 0BT and a folder shows nothing.
            String sizeText = "0BT";
            if (f.exists() && f.isFile()) {
                long size = f.length();
                DecimalFormat df = new DecimalFormat("#.0");
                if (size < 1024) sizeText = (df.format((double) size) + "BT");
                else if (size < 1048576)
                    sizeText = (df.format((double) size / 1024) + "KB");
                else if (size < 1073741824)
                    sizeText = (df.format((double) size / 1048576) + "MB");
                else sizeText = (df.format((double) size / 1073741824) + "GB");
            } else if (f.exists() && f.isDirectory()) {
                sizeText = "";
            } else {
                sizeText = "0BT";
            }
            TextView load_video_time_long = holder.load_video_time_long;
            load_video_time_long.setText("00:00");
            load_video_time_long.setTag(loadVideoPath);

            holder.phone_video_size.setText(sizeText);
            holder.load_video_date.setText(formatter.format(new java.util.Date(f.lastModified())));

            ImageView phone_video_img = holder.phone_video_img;
            // The image is reset to the placeholder first, so a recycled row does not show the
            // previous file's thumbnail while the asynchronous load for this path runs.
            phone_video_img.setImageResource(R.drawable.nophotos);
            phone_video_img.setTag(loadVideoPath);
            mVideoThumbLoader.showThumbByAsyncTask(loadVideoPath, phone_video_img, loadVideoName);

            // Share and report show only while isNetwork is true. A path containing 演示, as the
            // demo copies made by CopyFileTask do, never shows share.
            if (!isNetwork) {
                holder.fl_share.setVisibility(View.GONE);
                holder.fl_report.setVisibility(View.GONE);
            } else {
                holder.fl_share.setVisibility(View.VISIBLE);
                holder.fl_report.setVisibility(View.VISIBLE);
            }
            if (loadVideoPath.contains("演示")) {
                holder.fl_share.setVisibility(View.GONE);
            }
            //索引传递
            holder.text.setTag(position);
            holder.load_video_date.setTag(position);
            holder.phone_video_size.setTag(position);
            // This replaces the path tag set earlier on load_video_time_long with the row index.
            // onClick parses tags with Integer.parseInt, so only views whose tag is a number may
            // use this listener.
            holder.load_video_time_long.setTag(position);
            holder.deleteButton.setTag(position);
            holder.shareButton.setTag(position);
            holder.reportButton.setTag(position);
            holder.ll_video.setTag(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * The position comes from the tag set at bind time, so it refers to list as it was then.
         * Play sends the file name and whether it sits in the ACCIDENT folder. Delete removes the
         * file and rescans. Share uploads the file, and report only checks the network.
         */
        @Override
        public void onClick(View v) {
            final int position = Integer.parseInt(v.getTag().toString());
            if (v.getId() == R.id.ll_video) {//播放
                Intent intent = new Intent(getMyActivity(), PlayerActivity.class);
                intent.putExtra("phone", 1);//播放本地
                intent.putExtra("video_play", list.get(position).getFileName());
                if (list.get(position).getFilePath().contains("ACCIDENT")) {
                    intent.putExtra("is_recorder", 1);
                } else {
                    intent.putExtra("is_recorder", 0);
                }
                PreferenceUtil.commitBoolean("isReport", true);
                startActivity(intent);
            } else if (v.getId() == R.id.button_delete) {
                new TipDialog(getMyActivity(), "您确认要删除所选文件吗？")
                        .setDialogListener(new TipDialog.OnDialogListener() {
                            @Override
                            public void dialogPositiveListener(View v, DialogInterface dialog, int which) {

                                // The path is read when the dialog is confirmed, using the
                                // position captured at click time. A path that is not a regular
                                // file skips the delete but still shows the success text. A failed
                                // delete returns before the rescan. The success text comes from
                                // configsDictionary key APP-A-030 when that key is present.
                                deleteName = list.get(position).getFilePath() + list.get(position).getFileName();
                                File f = new File(deleteName);
                                if (f.isFile() && !f.delete()) {
                                    ToastUtils.showNomalShortToast(DeviceActivity.this.getMyActivity(), "文件删除失败！");
                                    return;
                                }
                                if (VLCApplication.configsDictionary.get("APP-A-030") != null) {
                                    ToastUtils.showNomalShortToast(DeviceActivity.this.getMyActivity(), VLCApplication.configsDictionary.get("APP-A-030"));
                                } else
                                    ToastUtils.showNomalShortToast(DeviceActivity.this.getMyActivity(), "文件已成功删除！");
                                //更新视频列表内容
                                sortTask = new SortTask();
                                sortTask.execute();//本地视图遍历
                            }
                        })
                        .showDialog();
            } else if (v.getId() == R.id.button_share) {
                // Only files in the ACCIDENT folder can be shared. After the network check, the
                // share goes through getQiniuToken, then uploadShareVideo, then WXVideoShare, all
                // using strShare as the file.
                if ((list.get(position) != null) && !list.get(position).getFilePath().contains("ACCIDENT")) {
                    ToastUtils.showNomalShortToast(DeviceActivity.this.getMyActivity(), "只有截取的事故小视频才可以分享哦！");
                    return;
                }
                if (NetUtils.isNetSystemUsable(getMyActivity())) {
                    showProgress("拼命加载中...");
                    strShare = list.get(position).getFilePath() + list.get(position).getFileName();
                    getQiniuToken();
                } else {
                    ToastUtils.showNomalShortToast(DeviceActivity.this.getMyActivity(), "连接失败，请检查您的网络连接");
                }
            } else if (v.getId() == R.id.button_report) {
                if (!NetUtils.isNetSystemUsable(getMyActivity())) {
                    ToastUtils.showNomalShortToast(DeviceActivity.this.getMyActivity(), "连接失败，请检查您的网络连接");
                }
            }
        }

        /**
         * Looks up each row view once. The four clickable views share the adapter as their
         * listener, and onBindViewHolder toggles the share and report frames.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView text;
            final ImageView phone_video_img;
            final TextView load_video_date;
            final TextView phone_video_size;
            final TextView load_video_time_long;
            final LinearLayout ll_video;
            final TextView deleteButton;
            final TextView shareButton;
            final TextView reportButton;
            final FrameLayout fl_delete, fl_share, fl_report;

            private ViewHolder(View view) {
                super(view);
                text = view.findViewById(R.id.phone_video_name);
                phone_video_img = view.findViewById(R.id.phone_video_img);
                load_video_date = view.findViewById(R.id.load_video_date);
                phone_video_size = view.findViewById(R.id.phone_video_size);
                load_video_time_long = view.findViewById(R.id.load_video_time_long);
                ll_video = view.findViewById(R.id.ll_video);
                deleteButton = view.findViewById(R.id.button_delete);
                shareButton = view.findViewById(R.id.button_share);
                reportButton = view.findViewById(R.id.button_report);
                fl_delete = view.findViewById(R.id.fl_delete);
                fl_share = view.findViewById(R.id.fl_share);
                fl_report = view.findViewById(R.id.fl_report);

                ll_video.setOnClickListener(RecyclerAdapter.this);
                deleteButton.setOnClickListener(RecyclerAdapter.this);
                shareButton.setOnClickListener(RecyclerAdapter.this);
                reportButton.setOnClickListener(RecyclerAdapter.this);
            }

        }

    }

    /**
     * First step of the D1 and C1 connect sequence. It sends one command and, whether the device
     * answers or the request fails, goes on to getDvrState. That method starts the date sync,
     * which on success starts the time sync, so one call queues up to four requests in order.
     */
    private void addDevice() {//D1或C1
        LogFactory.e("Device", "-----开始验证品牌的机型----");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.deviceAddress("http://192.168.1.254/?custom=1&cmd=3035"), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                getDvrState();//获取记录仪状态
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getDvrState();//获取记录仪状态
            }
        });
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * The XML reply is converted to JSON. Function holds two parallel arrays, Cmd and Status,
     * where Status[i] belongs to Cmd[i]. The date sync starts before parsing, so it runs whatever
     * the reply holds.
     */
    private void getDvrState() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.deviceAddress("http://192.168.1.254:80?custom=1&cmd=3014"), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                setDVRData();//同步时间
                LogFactory.e("Device", "Device status:" + response);
                JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                try {
                    JSONObject function = jsonObject.getJSONObject("Function");
                    JSONArray cmd = function.getJSONArray("Cmd");
                    JSONArray status = function.getJSONArray("Status");

                    if (VLCApplication.getVorangeType(getMyActivity()) == VorangeType.C1) {
                        int resolutionRatio = 0;
                        // For C1 the index is found by searching Cmd for 2002, and later for 2007.
                        // If a code is missing its index stays 0, so Status[0] is read. Example:
                        // Cmd [2001, 2002] with Status [0, 1] gives index 1, status 1, and stores
                        // 720.
                        for (int r = 0; r < cmd.length(); r++) {
                            if (cmd.getInt(r) == 2002) {
                                resolutionRatio = r;
                                break;
                            }
                        }

                        int qualityStatus = status.getInt(resolutionRatio);
                        LogFactory.e("Device", "pictureIndex--" + resolutionRatio + "qualityStatus===" + qualityStatus);
                        if (qualityStatus == 1) {//720p
                            PreferenceUtil.commitString("picture", "720");
                        } else {//1080p
                            PreferenceUtil.commitString("picture", "1080");
                        }
                        //是否开启录音
                        int voiceIndex = 0;
                        for (int v = 0; v < cmd.length(); v++) {
                            if (cmd.getInt(v) == 2007) {
                                voiceIndex = v;
                                break;
                            }
                        }
                        int audioState = status.getInt(voiceIndex);
                        LogFactory.e("Device", "voiceIndex--" + voiceIndex + "audioState===" + audioState);
                        if (audioState == 1) {//录音
                            PreferenceUtil.commitString("audio", "on");
                        } else {//静音
                            PreferenceUtil.commitString("audio", "off");
                        }

                    } else {
                        // Other types read fixed positions 3 and 13 of Status. An array with fewer
                        // than 14 entries throws at position 13 after picture is stored, leaving
                        // audio unchanged. With fewer than 4 entries, neither preference is
                        // stored.
                        int qualityStatus = status.getInt(3);
                        if (qualityStatus == 1) {//720p
                            PreferenceUtil.commitString("picture", "720");
                        } else {//1080p
                            PreferenceUtil.commitString("picture", "1080");
                        }
                        int audioState = status.getInt(13);
                        if (audioState == 1) {//录音
                            PreferenceUtil.commitString("audio", "on");
                        } else {//静音
                            PreferenceUtil.commitString("audio", "off");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed status request still tries the date sync, and closes the overlay.
                setDVRData();
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
            }
        });
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Compresses the bitmap to JPEG at quality 50 in memory. When needRecycle is true the bitmap
     * is recycled after compressing, so the caller must not use it afterwards. The stream is
     * closed only after its bytes are copied out.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Base address for the cgi commands, chosen by Constant from the current device type.
     */
    private String getHost() {
        return Constant.getHost(VLCApplication.getVorangeType(getMyActivity()));
    }

    /**
     * Runs on every resume. With a device Wi-Fi name it shows the connected header and, for D1 and
     * C1 only, starts the connect sequence and the heartbeat. Without a name it shows the failure
     * header and stops the heartbeat held in terminationTimer.
     */
    private void loadWiFi() {
        if (VLCApplication.getDvrWifiName() != null) {//有wifi才发送
            if (VLCApplication.getVorangeType(getMyActivity()) == VorangeType.D1 || VLCApplication.getVorangeType(getMyActivity()) == VorangeType.C1) {
                addDevice();//D1和C1
                terminationTap();//心跳
            }
            refreshWifi();
        } else {//没有wifi
            ll_connect_fail.setVisibility(View.VISIBLE);
            ll_connect_success.setVisibility(View.GONE);
            if (terminationTimer != null) {
                terminationTimer.cancel();
                terminationTimer = null;
            }
        }
    }

    /**
     * Shows the connected header and the device Wi-Fi name with double quotes removed, so
     * "DASHCAM" shows as DASHCAM. An empty name leaves the previous text in place.
     */
    private void refreshWifi() {
        ll_connect_fail.setVisibility(View.GONE);
        ll_connect_success.setVisibility(View.VISIBLE);
        String wifiName = VLCApplication.getDvrWifiName();
        if (CommonUtil.isStrNotEmpty(wifiName)) {
            tv_wifi_sessionID.setText(wifiName.replace("\"", ""));
        }
    }

    /**
     * Asks the device about its card. A Value of 1 goes on to stopRec(1); any other value closes
     * the overlay and shows the no-card toast. A failed request suggests turning off mobile data
     * and offers the roaming settings screen.
     */
    private void checkSDAndStopRec() {
        StringRequest request = new StringRequest(Request.Method.GET, Constant.deviceAddress("http://192.168.1.254:80/?custom=1&cmd=3024"), new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(s);
                try {
                    JSONObject function = jsonObject.getJSONObject("Function");
                    int value = function.getInt("Value");
                    if (value == 1) {//有sdcard
                        stopRec(1);
                    } else {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        Toast.makeText(getMyActivity(), R.string.noSDCard, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                new TipDialog(getMyActivity(), "请尝试关闭您的移动数据网络，重新连接哦")
                    .setDialogListener(new TipDialog.OnDialogListener() {
                        @Override
                        public void dialogPositiveListener(View v, DialogInterface dialog, int which) {

                            Intent i = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                            startActivity(i);
                        }
                    })
                    .showDialog();
            }
        });
        VLCApplication.queue.add(request);
    }

    /**
     * Sends the record command with par=1. A Status of 0 stores automatic_rec as 1. Failures are
     * ignored, which lets onResume and wifiHandler call it whether or not a device answers.
     */
    private void startRec() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.deviceAddress("http://192.168.1.254:80/?custom=1&cmd=2001&par=1"), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                try {
                    JSONObject function = jsonObject.getJSONObject("Function");
                    int status = function.getInt("Status");
                    if (status == 0) {
                        PreferenceUtil.commitInt("automatic_rec", 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Sends the same command with par=0. A Status of 0 or -22 counts as stopped: automatic_rec
     * becomes 0 and the overlay closes before target opens the next screen. After a failed
     * request, the mobile-data hint appears only when Utils.isMobile is true.
     */
    private void stopRec(int target) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.deviceAddress("http://192.168.1.254:80/?custom=1&cmd=2001&par=0"), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(response);
                try {
                    JSONObject function = jsonObject.getJSONObject("Function");
                    int status = function.getInt("Status");
                    if (status == 0 || status == -22) {
                        PreferenceUtil.commitInt("automatic_rec", 0);
                        kProgressHUD.dismiss();
                        // target picks the screen to open once recording has stopped. 1 opens
                        // VorangeDvrFiles (from checkSDAndStopRec) and 2 opens VorangeDvrSetting
                        // (from the settings button). Any other value only dismisses the progress.
                        switch (target) {
                            case 1://跳转切换
                            {
                                Intent intent = new Intent(getMyActivity(), VorangeDvrFiles.class);
                                PreferenceUtil.commitBoolean("isReport", false);
                                startActivity(intent);
                            }
                            break;
                            case 2: {
                                Intent intent = new Intent(getMyActivity(), VorangeDvrSetting.class);
                                startActivity(intent);
                            }
                            break;
                        }
                    } else {
                        if (kProgressHUD != null)
                            kProgressHUD.dismiss();
                        Toast.makeText(getMyActivity(), R.string.stopRecFail, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                if (Utils.isMobile(getMyActivity())) {
                    new TipDialog(getMyActivity(), "请关闭您的移动数据网络，重新连接哦")
                        .setDialogListener(new TipDialog.OnDialogListener() {
                            @Override
                            public void dialogPositiveListener(View v, DialogInterface dialog, int which) {
                                Intent i = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                                startActivity(i);
                            }
                        })
                        .showDialog();
                }

            }
        });
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Creates and shows a new spinner each time, replacing the stored reference. It is
     * cancellable, so a user may close it before the request that dismisses it finishes.
     */
    private void showProgress(String msg) {
        kProgressHUD = KProgressHUD.create(getMyActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(msg)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideProgress() {
        if (kProgressHUD != null) {
            kProgressHUD.dismiss();
        }
    }

    /**
     * Appends the phone's date to the command, as a four-digit year and two-digit month and day
     * joined by hyphens. Only a Status of 0 goes on to setDVRTime, so the time is sent only after
     * the date was accepted.
     */
    private void setDVRData() {
        String dvrTime = getPhoneDate();
        StringRequest request = new StringRequest(Request.Method.GET, Constant.deviceAddress("http://192.168.1.254:80/?custom=1&cmd=3005&str=") + dvrTime, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(s);
                try {
                    JSONObject function = jsonObject.getJSONObject("Function");
                    int status = function.getInt("Status");
                    if (status == 0) {
                        setDVRTime();
                    } else {
                        Toast.makeText(getMyActivity(), R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
            }
        });
        VLCApplication.queue.add(request);
    }

    /**
     * Sends the time as HH:mm:ss in 24-hour form, for example 09:05:03. A success toasts only
     * while isSyncTime is true and then clears the flag. A failure toasts and sets the flag to
     * true, so the next success toasts again.
     */
    private void setDVRTime() {
        String dvrTime = getPhoneTime();
        StringRequest request = new StringRequest(Request.Method.GET, Constant.deviceAddress("http://192.168.1.254:80/?custom=1&cmd=3006&str=") + dvrTime, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject = XmlToJson.convertXml2Json(s);
                try {
                    JSONObject function = jsonObject.getJSONObject("Function");
                    int status = function.getInt("Status");
                    if (status == 0) {
                        if (isSyncTime) {
                            isSyncTime = false;
                            Toast.makeText(getMyActivity(), R.string.synchronizationTimeSuccess, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getMyActivity(), R.string.synchronizationTimeFail, Toast.LENGTH_SHORT).show();
                        isSyncTime = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
            }
        });
        VLCApplication.queue.add(request);
    }

    private String getPhoneDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new java.util.Date(System.currentTimeMillis()));
    }

    private String getPhoneTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new java.util.Date(System.currentTimeMillis()));
    }

    /**
     * Starts one timer, if none exists, that sends a command every 10 seconds after a first
     * 10-second delay. It runs on the timer thread through NetworkRequest and ignores the results.
     * It keeps running until loadWiFi or WIFIReceiver finds no device Wi-Fi, or onDestroy cancels
     * it.
     */
    private void terminationTap() {//心跳
        if (null == terminationTimer) {
            terminationTimer = new Timer();
            terminationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    NetworkRequest networkRequest = new NetworkRequest(VLCApplication.getAppContext());
                    networkRequest.mapRequest(Constant.deviceAddress("http://192.168.1.254/?custom=1&cmd=3016"), null, new ResultListener() {
                        @Override
                        public void onSuccess(Object object) {//发送定时心跳
                        }

                        @Override
                        public void onFail(Object object) {
                        }

                        @Override
                        public void onFinally() {
                        }
                    });
                }
            }, 10000, 10000);
        }
    }

    /**
     * Asks the device to enter playback mode. The overlay closes on any answer, and
     * VorangeDvrFiles opens only when CommonUtil.isMediaSuccess accepts the reply. A failed
     * request only closes the overlay.
     */
    private void goMediaPlayBack() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getHost() + "/cgi-bin/Config.cgi?action=set&property=Playback&value=enter", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                if (CommonUtil.isMediaSuccess(s)) {
                    Intent intent = new Intent(getMyActivity(), VorangeDvrFiles.class);
                    PreferenceUtil.commitBoolean("isReport", false);
                    startActivity(intent);
                } else {
                    //模式设置失败 重试
                    ToastUtils.showNomalShortToast(DeviceActivity.this, "模式设置失败，请重试");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
            }
        });
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Sends the current time as yyyy$MM$dd$HH$mm$ss, with dollar signs between fields. Any reply
     * counts as success for the toast.
     */
    private void setMediaTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss");
        String time = sdf.format(new java.util.Date());
        LogFactory.e("DashcamMedia", "---设置时间---" + time);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getHost() + "/cgi-bin/Config.cgi?action=set&property=TimeSettings&value=" + time, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogFactory.e("DashcamMedia", "设置时间成功" + s);
                ToastUtils.showNomalShortToast(getMyActivity(), "时间同步成功");
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogFactory.e("DashcamMedia", "设置时间失败");
            }
        });
        VLCApplication.queue.add(stringRequest);
    }

    /**
     * Runs on the main thread for every registered Wi-Fi broadcast, so the per-type work repeats
     * each time. D1 and C1 rerun the connect sequence. D2, C5 and C6 resend the time. T7 posts the
     * time. J1 connects the client or starts recording. The heartbeat timers are guarded by their
     * null checks, so repeats do not add timers.
     */
    class WIFIReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (VLCApplication.getDvrWifiName() != null) {//有wifi才发送
                VorangeType vorangeType = VLCApplication.getVorangeType(getMyActivity());
                if (vorangeType == VorangeType.D1 || vorangeType == VorangeType.C1) {
                    addDevice();//D1和C1
                    terminationTap();//心跳
                } else if (vorangeType == VorangeType.D2 || vorangeType == VorangeType.C5 || vorangeType == VorangeType.C6) {
                    setMediaTime();
                    mediaHeart();
                } else if (vorangeType == VorangeType.T7) {
                    syncT7Time();
                } else if (vorangeType == VorangeType.J1) {
                    LogFactory.e(tag, "--杰里的wifi连接上了----" + ClientManager.getClient().isConnected());
                    if (!ClientManager.getClient().isConnected()) {
                        // When the client is not connected, this asks VLCApplication's service to
                        // connect and registers both listeners. Once the device is accessed, the
                        // connect-state listener starts recording if the device is on standby.
                        VLCApplication.getInstance().sendCommandToService(1, Constant.deviceAddress("192.168.1.1"));
                        ClientManager.getClient().registerConnectStateListener(deviceConnectStateListener);
                        ClientManager.getClient().registerNotifyListener(onNotifyListener);
                    } else {
                        //查询当前是否正在录像
                        int recordState = VLCApplication.getInstance().getDeviceSettingInfo().getRecordState();
                        if (IConstant.RECORD_STATE_STANDBY == recordState) { // 待机状态
                            startJieliVideo();
                        }
                    }
                }
                refreshWifi();
            } else {
                ll_connect_fail.setVisibility(View.VISIBLE);
                ll_connect_success.setVisibility(View.GONE);
                if (terminationTimer != null) {
                    terminationTimer.cancel();
                    terminationTimer = null;
                }
                if (mediaTimer != null) {
                    mediaTimer.cancel();
                    mediaTimer = null;
                }
            }

            // Waits at most three 100 ms sleeps, about 300 ms, for the network to become usable,
            // on the thread that delivers the broadcast. The result is compared with lastNetwork
            // so rows redraw only on a change; for example, going from false to true shows the
            // share buttons.
            int tryTime = 0;
            while (!NetUtils.isNetSystemUsable(getMyActivity())) {
                try {
                    Thread.sleep(100);
                    tryTime++;
                    if (tryTime == 3) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isNetwork = NetUtils.isNetSystemUsable(getMyActivity());
            LogFactory.e("Dashcam", "---网络发生了变化-----" + isNetwork);
            if (isNetwork != lastNetwork) {
                myhandler.sendEmptyMessage(0);//刷新适配器 把分享的显示或者隐藏
                lastNetwork = isNetwork;
            }

        }
    }

    /**
     * Builds the JSON body by hand from Calendar fields, adding 1 because MONTH counts from 0.
     * Values are not zero-padded, so 09:05:03 is sent as hours 9, minutes 5, seconds 3.
     */
    private void syncT7Time() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);//获取年份
        int month = cal.get(Calendar.MONTH) + 1;//获取月份
        int day = cal.get(Calendar.DAY_OF_MONTH);//获取日
        int hour = cal.get(Calendar.HOUR_OF_DAY);//获取小时
        int minute = cal.get(Calendar.MINUTE);//分
        int second = cal.get(Calendar.SECOND);//秒

        String time = " {\"year\":" + year + ",\"month\":" + month + ",\"day\":" + day + ",\"hours\":" + hour + ",\"minutes\":" + minute + ",\"seconds\":" + second + "}";

        LogFactory.e("Device", "--t7同步时间--" + time);
        new NetworkRequest(this).mapRequestPostJSON(Constant.deviceAddress("http://192.168.1.1:8083/api/set_setting"), time, false, true, new ResultListener() {
            @Override
            public void onSuccess(Object object) {
                LogFactory.e("setting", "--suc---" + object.toString());
                ToastUtils.showNomalShortToast(DeviceActivity.this, "时间同步成功");
            }

            @Override
            public void onFail(Object object) {
            }

            @Override
            public void onFinally() {
            }
        });
    }

    /**
     * On state 0, the branch its log marks as a successful connection, this asks for device access
     * with the version string 1.0.0. Whatever reply code comes back, it starts recording if the
     * stored record state is standby.
     */
    private OnConnectStateListener deviceConnectStateListener = new OnConnectStateListener() {
        @Override
        public void onStateChanged(Integer state) {
            LogFactory.e(tag, "--onStateChanged-- " + Constants.getConnectDescription(state));
            if (state == 0) {
                LogFactory.e(tag, "杰里设备连接成功, connect device success...");
                ClientManager.getClient().tryToAccessDevice("1.0.0", new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        if (code != 1) {
                            LogFactory.e(tag, "Send failed!!!");
                        }
                        //查询当前是否正在录像
                        int recordState = VLCApplication.getInstance().getDeviceSettingInfo().getRecordState();
                        if (IConstant.RECORD_STATE_STANDBY == recordState) { // 待机状态
                            startJieliVideo();
                        }
                    }
                });
            }
        }
    };

    /**
     * Handles device notifications. An error on VIDEO_CTRL closes the overlay and reports that
     * stopping failed; errors on other topics are only logged. A VIDEO_CTRL status that is present
     * and not 1 counts as stopped. A screen opens only when a header button has set isJClick, and
     * isSetting picks settings or the video list. isJClick is then cleared, so later notifications
     * open nothing.
     */
    private OnNotifyListener onNotifyListener = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo info) {
            if (info.getErrorType() != 0) {
                Dbug.e(tag, Code.getCodeDescription(info.getErrorType()));
                switch (info.getTopic()) {
                    case "VIDEO_CTRL": {
                        hideProgress();
                        ToastUtils.showNomalShortToast(getMyActivity(), "停止录像失败，请重试！");
                        break;
                    }
                }
                return;
            }
            switch (info.getTopic()) {
                case "VIDEO_CTRL": {
                    String status = info.getParams().get("status");
                    if (!TextUtils.isEmpty(status) && !"1".equals(status)) { // 停止成功
                        // 停止
                        if (isJClick) {

                            hideProgress();
                            Dbug.e(tag, "杰里停止录像成功了" + info.toString());
                            isJClick = false;

                            if (isSetting) {
                                Intent intent = new Intent(DeviceActivity.this, VorangeDvrSetting.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(DeviceActivity.this, JieliVideoListActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                    break;
                }
                //SDCARD在线状态
                case "SD_STATUS": {
                    String online = info.getParams().get("online");
                    "1".equals(online);
                    break;
                }
            }
        }
    };

    /**
     * Checks only the send result here: any code other than 1 closes the overlay and shows a
     * toast. The stop itself is confirmed later by a VIDEO_CTRL notification to onNotifyListener.
     */
    private void stopJieliVideo() {
        Dbug.e(tag, "杰里开始停止录像");
        ClientManager.getClient().tryToRecordVideo(false, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != 1) {
                    hideProgress();
                    ToastUtils.showNomalShortToast(getMyActivity(), "停止录像失败，请重试！");
                    Dbug.e(tag, "Send failed");
                }
            }
        });

    }

    /**
     * Asks the client to start recording. As with the stop, a send code other than 1 closes the
     * overlay and shows the start-failure toast.
     */
    private void startJieliVideo() {
        Dbug.e(tag, "杰里开启停止录像");
        ClientManager.getClient().tryToRecordVideo(true, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != 1) {
                    hideProgress();
                    ToastUtils.showNomalShortToast(getMyActivity(), "开启录像失败，请重试！");
                    Dbug.e(tag, "Send failed");
                }

            }
        });

    }

    /**
     * Set by the header buttons before stopJieliVideo and read by onNotifyListener, which may run
     * well after the dialog closed. Together they say whether a screen should open and which one.
     */
    private boolean isSetting = false;
    private boolean isJClick = false;

    /**
     * Works like terminationTap but for the cgi-based types. If no timer exists it starts one that
     * queues a playback heartbeat on VLCApplication.queue every 10 seconds after a 10-second
     * delay. Replies are only logged.
     */
    private void mediaHeart() {
        if (mediaTimer == null) {
            mediaTimer = new Timer();
            mediaTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //下载发包
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, getHost() + "/cgi-bin/Config.cgi?action=set&property=Playback&value=heartbeat", new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            LogFactory.e("Setting", "-----D2发送心跳成功-----");
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    });
                    VLCApplication.queue.add(stringRequest);
                }
            }, 10000, 10000);
        }
    }

    /**
     * Last step of the permission chain. It creates both folders if they are missing, gives the
     * recycler its layout manager, adapter and header, then starts a scan. The header is attached
     * only here, so the connect header appears in the list once permissions are settled.
     */
    private void initLocalVideo() {
        LogFactory.e("Main", "-----开始加载视频---");
        mVideoThumbLoader = new MyVideoThumbLoader();
        getLoadVideoName = new GetLoadVideoName();
        File file0 = new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/");
        if (!file0.exists()) {
            file0.mkdirs();
        }
        File file2 = new File(BitmapUtils.getSDPath() + "/VOC/");
        if (!file2.exists()) {
            file2.mkdirs();
        }
        swr_local_video.setLayoutManager(new LinearLayoutManager(getMyActivity()));

        adapter = new RecyclerAdapter();
        swr_local_video.addHeadView(headView);
        swr_local_video.setAdapter(adapter);
        LogFactory.e("Main", "-----视频加载完毕---");
        sortTask = new SortTask();
        sortTask.execute();//本地视图遍历
    }

    /**
     * Runs after the storage answer. It makes the ACCIDENT folder, deletes two named demo files if
     * present, then builds the list straight away when both display-named demos exist. Otherwise
     * it copies them first in CopyFileTask.
     */
    private void doFile() {
        File file0 = new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/");
        if (!file0.isDirectory()) {
            file0.mkdir();
        }
        File file1 = new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/单目演示视频.mp4");
        if (file1.exists()) {
            file1.delete();
        }
        File file2 = new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/demo1.mp4");
        if (file2.exists()) {
            file2.delete();
        }
        File file3 = new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/双目演示视频.mp4");
        File file4 = new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/四目演示视频.mp4");
        if (file3.exists() && file4.exists()) {
            initLocalVideo();
        } else {
            new CopyFileTask().execute();

        }

    }

    /**
     * Copies two asset videos into the ACCIDENT folder off the main thread. Back on the main
     * thread it renames them to the two names doFile checks for, so the next start skips the copy.
     * initLocalVideo runs even when a copy or rename fails.
     */
    private class CopyFileTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... voids) {
            LogFactory.e("Splash", "--开始执行拷贝任务1--");
            Utils.copyFilesFassets(getApplicationContext(), "demo2.mp4", BitmapUtils.getSDPath() + "/VOC/ACCIDENT");
            Utils.copyFilesFassets(getApplicationContext(), "demo3.mp4", BitmapUtils.getSDPath() + "/VOC/ACCIDENT");
            LogFactory.e("Splash", "--开始执行拷贝任务2--");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            File file2 = new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/demo2.mp4");
            File file3 = new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/demo3.mp4");
            LogFactory.e("Splash", "--任务完成--" + file2.exists() + "---" + file3.exists());
            // demo2 becomes the four-camera demo name and demo3 the two-camera name; doFile checks
            // for both.
            if (file2.exists()) {
                file2.renameTo(new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/四目演示视频.mp4"));
            }
            if (file3.exists()) {
                file3.renameTo(new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/双目演示视频.mp4"));
            }
            initLocalVideo();
        }
    }

    /**
     * Requests an upload token with argument 1. From data it takes token and the first entry of
     * fileName, then uploads under that name with .mp4 appended. A non-200 reply, unreadable JSON
     * or an empty fileName array ends in onFailure, which closes the overlay and shows a toast.
     */
    private void getQiniuToken() {
        Callback<ResponseBody> getTokenCallback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (200 == response.code()) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        qiniuToken = jsonObject.getJSONObject("data").getString("token");
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("fileName");
                        shareFileURL = jsonArray.get(0).toString();
                        uploadShareVideo(shareFileURL + ".mp4");
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Any other reply fails the share as a failed request does.
                onFailure(call, null);

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                Toast.makeText(getMyActivity(), "视频分享失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        };

        RetrofitManager.getInstance()
                .create()
                .getQiniuToken(
                        NetUtils.getHeaders(),
                        1
                )
                .enqueue(getTokenCallback);
    }

    /**
     * Uploads the file at strShare under fileName using the stored token. On success the returned
     * key is appended to a fixed base address to form shareFileURL, the overlay closes and the
     * share request is sent. A missing file or a failed upload closes the overlay with a toast.
     */
    private void uploadShareVideo(String fileName) {


        final File file = new File(strShare);
        if (file.exists()) {
            VLCApplication.uploadManager.put(file, fileName, qiniuToken, new UpCompletionHandler() {
                @Override
                public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject1) {

                    if (responseInfo.isOK()) {

                        try {

                            String key = jsonObject1.getString("key");
                            shareFileURL = "http://cdn.dashcam.example/" + key;
                            if (kProgressHUD != null) {
                                kProgressHUD.dismiss();
                            }
                            WXVideoShare(shareFileURL, getMyActivity());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        Toast.makeText(getMyActivity(), "视频分享失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                }
            }, null);

        } else {
            if (null != kProgressHUD) {
                kProgressHUD.dismiss();
            }
            Toast.makeText(getMyActivity(), "视频文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares a video link into a chat session, with the local file name as title. buildTransaction
     * gives each request its own id.
     */
    public void WXVideoShare(String url, Context context) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = new File(strShare).getName();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        Application.wxapi.sendReq(req);
    }

    /**
     * Joins the type and the current millisecond count, for example video followed by the digits.
     * A null type gives the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns this activity, so anonymous classes and callbacks can use it as a Context without
     * writing DeviceActivity.this.
     */
    private AppCompatActivity getMyActivity() {
        return this;
    }

}
