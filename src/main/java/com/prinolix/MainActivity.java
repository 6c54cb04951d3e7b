/*
 * Hosts a uni-app mini program and acts as its native bridge. onCreate starts the mini program,
 * opening the login page when no login is saved, and then handles each event the mini program
 * sends. These events open native screens, store login and plate data, start WeChat or Alipay
 * payments, share a web page, check for upgrades or restart the app. Replies go back through
 * curCallback, the callback of the most recent event: Alipay results arrive through mHandler, and
 * the local broadcasts "17" and "18" arrive through LocalReceiver. Server calls go through
 * Retrofit and their results are kept in PreferenceUtil. onResume uploads a pending plate, and
 * closing the mini program ends the whole process.
 */
package com.prinolix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.example.administrator.lc_dvr.DeviceActivity;
import com.example.administrator.lc_dvr.PayResult;
import com.example.administrator.lc_dvr.common.retrofit.RetrofitManager;
import com.example.administrator.lc_dvr.common.utils.CommonUtil;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.example.administrator.lc_dvr.common.utils.NetUtils;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.example.administrator.lc_dvr.common.utils.Utils;
import com.example.administrator.lc_dvr.module.lc_report.RecordingFiles;
import com.example.administrator.lc_dvr.module.lc_report.Upgrade2;
import com.seltaria.SeltariaIndexActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.varma.android.aws.service.HTTPService;
import com.xinfeng.XfMainActivity;

import io.dcloud.feature.sdk.DCUniMPJSCallback;
import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends Activity {

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
     * as the activity.
     */
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    /**
     * Tags Alipay results posted to mHandler; it must stay distinct from what 1, which is the
     * upgrade prompt.
     */
    private static final int SDK_PAY_FLAG = 2;

    /**
     * Created as a field of the activity, so it is bound to the thread that builds the activity,
     * and the Alipay worker thread posts its result here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // what 1 is posted only by checkUpgrade() once a newer server version has been
                    // found.
                    Intent intent = new Intent(MainActivity.this, Upgrade2.class);
                    // forcedUpdate is always true here, whichever of the two checkUpgrade branches
                    // posted the message.
                    intent.putExtra("forcedUpdate", true);
                    intent.putExtra("apptype", "2");
                    startActivity(intent);
                    break;
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    LogFactory.e("TT", "----支付宝状态---" + resultStatus);
                    // The status is mapped to errcode: "9000" gives 0, "6001" gives -2, and
                    // anything else gives -1. This is the same key that LocalReceiver's "17"
                    // branch sends.
                    int errorcode = -1;
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        errorcode = 0;
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        errorcode = -2;
                    } else {
                        //支付遇到问题
                        errorcode = -1;
                    }
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("errcode", errorcode);
                        // Replies to whichever callback was stored last; any exception, including
                        // one from a null curCallback, is swallowed.
                        curCallback.invoke(obj);
                    } catch (Exception e) {

                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        // Both actions are handled in LocalReceiver; any other action sent locally is not
        // delivered here.
        filter.addAction("17");
        filter.addAction("18");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, filter);

        try {
            //获取登录信息
            String loginInfo = PreferenceUtil.getString("loginInfo", "");
            // The same versionName is passed to the mini program and later compared against the
            // server version in checkUpgrade.
            String appversion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            LogFactory.e("Main", "----" + appversion);

            JSONObject obj = new JSONObject();
            obj.put("apptype", "1");
            obj.put("appname", "旅橙");
            obj.put("appversion", appversion);
            // With no saved login the mini program opens at pages/login/login; otherwise an empty
            // page path is passed.
            if (CommonUtil.isStrEmpty(loginInfo)) {
                DCUniMPSDK.getInstance().startApp(MainActivity.this, "__UNI__9F05E7F", MySplashView.class,"pages/login/login", obj);
            } else {
                DCUniMPSDK.getInstance().startApp(MainActivity.this, "__UNI__9F05E7F", MySplashView.class, "", obj);
            }

            // Closing the mini program stops HTTPService, finishes this activity and exits the
            // process, so no native screen outlives it.
            DCUniMPSDK.getInstance().setUniMPOnCloseCallBack(new DCUniMPSDK.IUniMPOnCloseCallBack() {
                @Override
                public void onClose(String appid) {
                    LogFactory.e("Main", appid + "被关闭了");
                    exit();
                    finish();
                    System.exit(0);
                }
            });
            DCUniMPSDK.getInstance().setOnUniMPEventCallBack(new DCUniMPSDK.IOnUniMPEventCallBack() {
                @Override
                public void onUniMPEventReceive(String event, Object data, DCUniMPJSCallback callback) {
                    LogFactory.e("Device", "onUniMPEventReceive    event=" + event);
                    // 登录数据含 tokenid，不写入日志
                    if (data != null && !"loginSuccess".equals(event)) {
                        LogFactory.e("Device", "onUniMPEventReceive    data=" + data.toString());
                    }
                    // Only the event names listed below are acted on. Every event, known or not,
                    // still reaches the curCallback assignment at the end.
                    if ("record".equals(event)) {
                        Intent intent = new Intent(MainActivity.this, DeviceActivity.class);
                        startActivity(intent);

                    } else if ("xinfeng".equals(event)) {
                        Intent intent = new Intent(MainActivity.this, XfMainActivity.class);
                        startActivity(intent);

                    } else if ("seltaria".equals(event)) {
                        Intent intent = new Intent(MainActivity.this, SeltariaIndexActivity.class);
                        startActivity(intent);

                    } else if ("send_carnumber".equals(event)) {
                        // Saved as the pending plate that onResume uploads.
                        try {
                            // The payload is read through its toString, so it must serialize as
                            // JSON text.
                            String jsonString = data.toString();
                            JSONObject jsonObj = new JSONObject(jsonString);
                            // A payload without carnumber throws, and nothing is stored.
                            PreferenceUtil.commitString("carnumber_update", jsonObj.getString("carnumber"));
                            LogFactory.e("Main", "---------接收到车牌号-----" + jsonObj.getString("carnumber"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("logoutSuccess".equals(event)) {//退出登录，清空登录信息
                        // Clearing loginInfo makes the next onCreate open the login page.
                        PreferenceUtil.commitString("loginInfo", "");

                    } else if ("loginSuccess".equals(event)) {//接收到登录信息
                        // The whole payload is saved before parsing. If, for example, tokenid is
                        // missing, mobile and personcode are still committed, the tokenid read
                        // throws, and registerAlias and getPersonalInfo never run.
                        PreferenceUtil.commitString("loginInfo", data.toString());
                        try {
                            String jsonString = data.toString();
                            JSONObject jsonObj = new JSONObject(jsonString);
                            PreferenceUtil.commitString("mobile", jsonObj.getString("mobile"));
                            PreferenceUtil.commitString("personcode", jsonObj.getString("personcode"));
                            PreferenceUtil.commitString("tokenid", jsonObj.getString("tokenid"));
                            LogFactory.e("Main", "---loginSuccess-------" + jsonObj.getString("mobile"));
                            registerAlias(jsonObj.getString("personcode"));
                            //GetPersonInfoByMobile
                            getPersonalInfo(jsonObj.getString("mobile"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("payment".equals(event)) {
                        //支付
                        try {
                            String jsonString = data.toString();
                            JSONObject jsonObj = new JSONObject(jsonString);
                            // Only "wxpay" and "alipay" start a payment; any other type is
                            // ignored.
                            if ("wxpay".equals(jsonObj.getString("type"))) {
                                JSONObject orderInfo = jsonObj.getJSONObject("orderInfo");
                                // Every field is read from orderInfo before sending, so one
                                // missing key throws and no request is sent.
                                PayReq request = new PayReq();
                                request.appId = orderInfo.getString("appid");
                                request.partnerId = orderInfo.getString("partnerid");
                                request.prepayId = orderInfo.getString("prepayid");
                                request.nonceStr = orderInfo.getString("noncestr");
                                request.timeStamp = orderInfo.getString("timestamp");
                                request.packageValue = orderInfo.getString("package");
                                request.sign = orderInfo.getString("sign");
                                request.extData = "app data";
                                // Only the sendReq result is logged; curCallback is not invoked on
                                // this path.
                                LogFactory.e("Main", "-----支付发起成功了吗---" + Application.wxapi.sendReq(request));
                            } else if ("alipay".equals(jsonObj.getString("type"))) {
                                // Declared final so the runnable can read it from its own thread.
                                final JSONObject orderInfo = jsonObj.getJSONObject("orderInfo");
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            PayTask alipay = new PayTask(MainActivity.this);
                                            // payV2 blocks until the payment flow ends, which is
                                            // why it runs on a separate thread. Its result map
                                            // reaches the main-thread handler as an SDK_PAY_FLAG
                                            // message.
                                            Map<String, String> result = alipay.payV2(orderInfo.getString("order"), true);
                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            mHandler.sendMessage(msg);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("accidentvideo".equals(event)) {
                        Intent intent = new Intent(MainActivity.this, RecordingFiles.class);
                        startActivity(intent);

                    } else if ("updateapp".equals(event)) {
                        // false makes checkUpgrade prompt for any newer version, not only a
                        // mandatory one.
                        checkUpgrade(false);

                    } else if ("restart".equals(event)) {
                        restartApplication(MainActivity.this);
                    } else if ("commonshare".equals(event)) {
                        try {
                            String jsonString = data.toString();
                            JSONObject jsonObj = new JSONObject(jsonString);
                            WXWebpageObject webpage = new WXWebpageObject();
                            String title = jsonObj.getString("title");

                            String url = jsonObj.getString("url");
                            String message = jsonObj.getString("message");
                            // scene must be present or the share aborts, yet req.scene is set to
                            // the session scene regardless of its value.
                            String scene = jsonObj.getString("scene");
                            LogFactory.e("Main", "----" + title + "---" + message);
                            webpage.webpageUrl = url;

                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = title;
                            msg.description = message;

                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.wx_icon);
                            // The thumbnail always comes from the bundled wx_icon drawable, not
                            // from the payload.
                            byte[] thumbData = DeviceActivity.bmpToByteArray(thumb, true);
                            msg.thumbData = thumbData;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneSession;

                            Application.wxapi.sendReq(req);

                        } catch (Exception e) {
                            LogFactory.e("Main", "-----" + e);
                        }

                    }
                    // Assigned after the branch runs, for every event. Later pay results and
                    // broadcasts therefore answer the callback of the latest event, not
                    // necessarily the one that started them.
                    curCallback = callback;
                }
            });


            //APP升级
            checkUpgrade(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void backUniapp() {
    }

    /**
     * Null until the first mini program event arrives. mHandler and LocalReceiver both read it.
     */
    DCUniMPJSCallback curCallback;

    /**
     * Static so it can be called without an activity instance. The service is stopped only when
     * HTTPService reports itself running, and errors from stopSelf are logged.
     */
    public static void exit() {
        LogFactory.e("MainMenu", "--这里执行了吗exit---" + HTTPService.serviceRunning);
        if (HTTPService.serviceRunning) {
            try {
                HTTPService.instance.stopSelf();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Declared as an inner class so it can read the activity's curCallback.
     */
    class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogFactory.e("Main", "------收到广播---" + intent.getAction());
            if ("17".equals(intent.getAction())) {
                LogFactory.e("Main", "接收到微信支付通知");
                try {
                    JSONObject obj = new JSONObject();
                    // A broadcast without an errorcode extra reads as 0, the same value the Alipay
                    // handler uses for success.
                    obj.put("errcode", intent.getIntExtra("errorcode", 0));
                    curCallback.invoke(obj);
                } catch (Exception ex) {

                }
            } else if ("18".equals(intent.getAction())) {
                LogFactory.e("Main", "选择视频" + intent.getStringExtra("fileName"));
                try {
                    JSONObject obj = new JSONObject();
                    // The chosen file name is returned to the mini program under the key "id".
                    obj.put("id", intent.getStringExtra("fileName"));
                    curCallback.invoke(obj);
                } catch (Exception ex) {

                }

            }

        }
    }

    /**
     * Asks the server for the latest Android version and records whether an upgrade exists. For
     * example, with server "2.1.0" and installed "2.0.3", a compareVersion result of 1 sets
     * isUpgrade to true. The startup call (isForce true) then prompts only when mustupdate is
     * "yes", while the updateapp call (false) always prompts.
     */
    private void checkUpgrade(final boolean isForce) {
        Map<String, String> params = new HashMap<>();
        params.put("kind", "android");
        params.put("apptype", "1");

        Call<ResponseBody> versionCall = RetrofitManager.getInstance().create().updateAPP(NetUtils.getHeaders(), params);
        versionCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-200 response or success false stores nothing and shows no prompt; a
                    // network failure is ignored.
                    if (200 == response.code()) {
                        String data = response.body().string();
                        LogFactory.e("Main", "check version---:" + data);

                        JSONObject jsonObj = new JSONObject(data);
                        if (jsonObj.getBoolean("success")) {
                            String version = jsonObj.getJSONObject("datas").getJSONObject("clientinfo").getString("version");
                            String mustupdate = jsonObj.getJSONObject("datas").getJSONObject("clientinfo").getString("mustupdate");
                            LogFactory.e("Main", "check version:" + version + "----" + mustupdate);
                            // The server version is stored before comparing, even when it is not
                            // newer.
                            PreferenceUtil.commitString("version", version);

                            try {
                                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                String currentVersion = pinfo.versionName;
                                if (Utils.compareVersion(version, currentVersion) == 1) {//后台版本大于现在的版本则更新
                                    PreferenceUtil.commitBoolean("isUpgrade", true);
                                    if (mustupdate.equals("yes") && isForce) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        mHandler.sendMessage(msg);//发送更新提示消息
                                    } else if (isForce == false) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        mHandler.sendMessage(msg);//发送更新提示消息
                                    }

                                } else {
                                    // Any compareVersion result other than 1 clears the flag.
                                    PreferenceUtil.commitBoolean("isUpgrade", false);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Looks up the user by mobile and caches the cusphone, servicecode and unitcode values used
     * elsewhere through PreferenceUtil.
     */
    private void getPersonalInfo(String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);//手机号

        Call<ResponseBody> personInfoCall = RetrofitManager.getInstance().create().getPersonInfoByMobile(NetUtils.getHeaders(), params);
        personInfoCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (200 == response.code()) {
                        String data = response.body().string();
                        LogFactory.e("Main", "---res---" + data);
                        JSONObject jsonObj = new JSONObject(data);

                        String msg = jsonObj.getString("msg");
                        // Success is judged by comparing the msg text, not a status code.
                        if (msg.equals("操作成功")) {
                            JSONObject datas = jsonObj.getJSONObject("datas");
                            // All three values are read before any commit, so a missing nested
                            // object throws and none of them are stored.
                            String cusPhone = datas.getJSONObject("dealersys").getString("mobile");
                            String servicecode = datas.getJSONObject("SERVICEM2").getString("servicecode");
                            String unitcode = datas.getJSONObject("unitinfo").getString("unitcode");
                            LogFactory.e("Main", "获取到cus" + cusPhone);
                            PreferenceUtil.commitString("cusphone", cusPhone);
                            PreferenceUtil.commitString("servicecode", servicecode);
                            PreferenceUtil.commitString("unitcode", unitcode);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Relaunches the app's launch activity and then kills the current process.
     */
    public void restartApplication(Context context) {
        // The flag is committed before the process is killed, so the next start can read it.
        PreferenceUtil.commitBoolean("restart", true);
        LogFactory.e("Main", "app restart……");
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        //关闭当前进程
        Process.killProcess(Process.myPid());
    }

    /**
     * 设备注册
     */
    private void registerAlias(String alias) {
        // The personcode is used as the push alias under a fixed alias type. The result is only
        // logged.
        PushAgent.getInstance(getApplicationContext()).addAlias(alias, "LVCHENGSHIGUTONG",
                new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        LogFactory.e("zch", "isSuccess:" + isSuccess + ",message:" + message);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogFactory.e("Main", "-----是在这个页面吗-----");
        // Set by the send_carnumber event and cleared only after a successful upload.
        String carNumber = PreferenceUtil.getString("carnumber_update", "");
        //车牌号提交服务器
        String personCode = PreferenceUtil.getString("personcode", "");
        LogFactory.e("Main", "-----开始同步车牌-----" + carNumber + "---" + personCode);
        // An empty pending plate sends no request. The personcode is sent as stored, even if it is
        // empty.
        if (CommonUtil.isStrNotEmpty(carNumber)) {
            Map<String, String> params = new HashMap<>();
            params.put("personcode", personCode);
            params.put("carnumber", carNumber);

            Call<ResponseBody> carNumberCall = RetrofitManager.getInstance().create().syncCarNumber(NetUtils.getHeaders(), params);
            carNumberCall.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.code() == 200) {
                        // Cleared only on HTTP 200, so a failed or non-200 upload is retried on
                        // the next onResume.
                        PreferenceUtil.commitString("carnumber_update", "");
                        LogFactory.e("Main", "----------车牌号同步成功----");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }

    }
}
