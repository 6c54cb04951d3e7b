/*
 * Shows a device's common settings as switch images and option labels, loaded from the device's
 * get_preference JSON array and changed through set_preference posts. loadData fetches the array,
 * keeps it in the array field, and redraws each switch and label by the entry's id. openClose and
 * the picker opened by showDialog both post a single setting object, and a successful post calls
 * loadData again, so the screen only shows values the device has reported back. A repeating timer
 * started in onResume closes the screen once the app no longer reports a device Wi-Fi name.
 */
package com.t7;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.administrator.lc_dvr.base.BaseActivity;
import com.example.administrator.lc_dvr.common.constant.Constant;
import com.example.administrator.lc_dvr.common.core.NetworkRequest;
import com.example.administrator.lc_dvr.common.core.ResultListener;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.example.administrator.lc_dvr.common.utils.ToastUtils;
import com.lc.device.R;
import com.t7.view.T7DataSetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.VLCApplication;

/**
 * Description:常用设置
 */

public class T7PreSettingActivity extends BaseActivity {

    /**
     * One switch image per boolean setting, each named after the setting id it shows, e.g. img37
     * is drawn from the entry with id 37.
     */
    private ImageView img1;
    private ImageView img2;
    private ImageView img10;
    private ImageView img11;
    private ImageView img28;
    private ImageView img22;
    private ImageView img30;
    private ImageView img31;
    private ImageView img35;
    private ImageView img37;
    private ImageView img87;
    private ImageView img88;
    private ImageView img94;

    /**
     * Labels showing the current choice of the four list settings, ids 36, 21, 93 and 32.
     */
    private TextView txt36;
    private TextView txt21;
    private TextView txt93;
    private TextView txt32;

    /**
     * Option labels for the four list settings, filled from each setting's valueList on every
     * load, and named after the setting's id like txt36. The index fields hold the position of the
     * current value in each list.
     */
    private List<String> list36 = new ArrayList<>();
    private List<String> list21 = new ArrayList<>();
    private List<String> list93 = new ArrayList<>();
    private List<String> list32 = new ArrayList<>();
    private int index36 = 0;
    private int index21 = 0;
    private int index93 = 0;
    private int index32 = 0;

    /**
     * Polls once a second for the device Wi-Fi name; it is null whenever no timer runs, which is
     * how onResume knows to start one.
     */
    private Timer wifiTimer;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected int setViewId() {
        return R.layout.t7_pre_activity;
    }

    @Override
    protected void findView() {
        img37 = findViewById(R.id.switch37);
        img1 = findViewById(R.id.switch1);
        img28 = findViewById(R.id.switch28);
        img22 = findViewById(R.id.switch22);
        img94 = findViewById(R.id.switch94);
        img30 = findViewById(R.id.switch30);
        img10 = findViewById(R.id.switch10);
        img87 = findViewById(R.id.switch87);
        img88 = findViewById(R.id.switch88);
        img2 = findViewById(R.id.switch2);
        img11 = findViewById(R.id.switch11);
        img31 = findViewById(R.id.switch31);
        img35 = findViewById(R.id.switch35);

        txt36 = findViewById(R.id.txt36);
        txt21 = findViewById(R.id.txt21);
        txt93 = findViewById(R.id.txt93);
        txt32 = findViewById(R.id.txt32);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {
        // Also called from setT7Preference after each successful set, so every change is followed
        // by a full reload of all settings rather than a local update.
        getT7Preference();
    }

    /************************
     * 开关转换
     ***********************/

    private JSONArray array = new JSONArray();
    /**
     * Each switch view's tag is a setting id. The current value is read from array, the last
     * get_preference response, so nothing is sent until that load has succeeded. The switch image
     * is not changed here; it only updates after the set succeeds and the reload runs.
     */
    public void openClose(View view){
        // The tag text must parse as an integer, otherwise parseInt throws NumberFormatException,
        // which the JSONException catch below does not cover.
        int id = Integer.parseInt(view.getTag().toString());
        try {
            // Only the first entry with a matching id is toggled, because of the break.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                if (object.getInt("id") == id) {
                    boolean value = object.getBoolean("value");
                    value = !value;
                    showLoading("请稍候……");
                    // Example: id 37 whose value is true sends {"id":37,"value":false}; the
                    // boolean is written as the bare JSON literal true or false.
                    setT7Preference("{\"id\":" + id + ",\"value\":" + value + "}");
                    break;
                }

            }

        } catch (JSONException e) {
            // A missing or non-boolean value field throws before showLoading, so no spinner
            // appears and no request is sent.
            e.printStackTrace();
        }

    }

    public void closeVorangeDvrSetting(View v) {
        // Closes the screen; the View parameter lets it serve as a click handler.
        finish();
    }

    /************************
     * 设置
     *************************/
    public void showDialog(View v) {
        // The tag picks which option list and current index the picker opens with. A tag other
        // than 36, 21, 93 or 32, or a list that no load has filled yet, opens no picker.
        int tag = Integer.parseInt(v.getTag().toString());
        List<String> list = null;
        int index = 0;
        if (tag == 36) {
            list = list36;
            index = index36;
        } else if (tag == 21) {
            list = list21;
            index = index21;
        } else if (tag == 93) {
            list = list93;
            index = index93;
        } else if (tag == 32) {
            list = list32;
            index = index32;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        // The picker gets the option list and the index to start on; when an option is clicked,
        // the clicked view's tag text is posted unchanged as the request body.
        T7DataSetView dataSetView = new T7DataSetView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String param = v.getTag().toString();
                LogFactory.e("Pre","------param:"+param);
                showLoading("请稍候……");
                setT7Preference(param);
            }
        }, list, index, tag);
        // The popup is centered in the window; the lastLine view is only the anchor that gives it
        // a window.
        dataSetView.showAtLocation((View) findViewById(R.id.lastLine), Gravity.CENTER, 0, 0);
    }

    /******************************
     * 网络请求*
     *****************************/

    private void getT7Preference() {
        // The response is expected to be a JSON array of objects, each with an integer id and a
        // value; the list settings also carry a valueList array.
        new NetworkRequest(this)
                .mapRequest(Constant.deviceAddress("http://192.168.1.1:8083/api/get_preference"), null, new ResultListener() {
                    @Override
                    public void onSuccess(Object templateObject) {
                        LogFactory.e("pre", "---" + templateObject.toString());
                        try {
                            // If the body is not a JSON array the constructor throws, and the
                            // previous array stays in place for openClose.
                            array = new JSONArray(templateObject.toString());
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // Each boolean id maps to one switch image: true shows
                                // radio_checked, false shows radio_check. Ids not handled below
                                // are skipped.
                                if (object.getInt("id") == 37) {
                                    if (object.getBoolean("value")) {
                                        img37.setImageResource(R.mipmap.radio_checked);
                                    } else {
                                        img37.setImageResource(R.mipmap.radio_check);
                                    }
                                } else if (object.getInt("id") == 1) {
                                    if (object.getBoolean("value")) {
                                        img1.setImageResource(R.mipmap.radio_checked);
                                    } else {
                                        img1.setImageResource(R.mipmap.radio_check);
                                    }
                                } else if (object.getInt("id") == 28) {
                                    if (object.getBoolean("value")) {
                                        img28.setImageResource(R.mipmap.radio_checked);
                                    } else {
                                        img28.setImageResource(R.mipmap.radio_check);
                                    }
                                } else if (object.getInt("id") == 22) {
                                    if (object.getBoolean("value")) {
                                        img22.setImageResource(R.mipmap.radio_checked);
                                    } else {
                                        img22.setImageResource(R.mipmap.radio_check);
                                    }
                                } else if (object.getInt("id") == 94) {
                                    if (object.getBoolean("value")) {
                                        img94.setImageResource(R.mipmap.radio_checked);
                                    } else {
                                        img94.setImageResource(R.mipmap.radio_check);
                                    }
                                } else if (object.getInt("id") == 30) {
                                    if (object.getBoolean("value")) {
                                        img30.setImageResource(R.mipmap.radio_checked);
                                    } else {
                                        img30.setImageResource(R.mipmap.radio_check);
                                    }
                                } else if (object.getInt("id") == 10) {
                                    if (object.getBoolean("value")) {
                                        img10.setImageResource(R.mipmap.radio_checked);
                                    } else {
                                        img10.setImageResource(R.mipmap.radio_check);
                                    }
                                } else if (object.getInt("id") == 87) {
                                    if (object.getBoolean("value")) {
                                        img87.setImageResource(R.mipmap.radio_checked);
                                    } else {
                                        img87.setImageResource(R.mipmap.radio_check);
                                    }
                                } else if (object.getInt("id") == 88) {
                                    if (object.getBoolean("value")) {
                                        img88.setImageResource(R.mipmap.radio_checked);
                                    } else {
                                        img88.setImageResource(R.mipmap.radio_check);
                                    }
                                } else if (object.getInt("id") == 2) {
                                    if (object.getBoolean("value")) {
                                        img2.setImageResource(R.mipmap.radio_checked);
                                    } else {
                                        img2.setImageResource(R.mipmap.radio_check);
                                    }
                                } else if (object.getInt("id") == 11) {
                                    if (object.getBoolean("value")) {
                                        img11.setImageResource(R.mipmap.radio_checked);
                                    } else {
                                        img11.setImageResource(R.mipmap.radio_check);
                                    }
                                } else if (object.getInt("id") == 31) {
                                    if (object.getBoolean("value")) {
                                        img31.setImageResource(R.mipmap.radio_checked);
                                    } else {
                                        img31.setImageResource(R.mipmap.radio_check);
                                    }
                                } else if (object.getInt("id") == 35) {
                                    if (object.getBoolean("value")) {
                                        img35.setImageResource(R.mipmap.radio_checked);
                                    } else {
                                        img35.setImageResource(R.mipmap.radio_check);
                                    }
                                } else if (object.getInt("id") == 36) {
                                    // For ids 36 and 21, value is a position into valueList: value
                                    // 2 with valueList ["a","b","c"] shows "c" and sets index36 to
                                    // 2. An out-of-range value throws JSONException, which ends
                                    // the whole loop.
                                    JSONArray valueList = object.getJSONArray("valueList");
                                    txt36.setText(valueList.get(object.getInt("value")).toString());
                                    // Cleared before refilling so each load replaces the options
                                    // instead of appending to them.
                                    list36.clear();
                                    for (int j = 0; j < valueList.length(); j++) {
                                        list36.add(valueList.get(j).toString());
                                    }
                                    index36 = object.getInt("value");
                                } else if (object.getInt("id") == 21) {
                                    JSONArray valueList = object.getJSONArray("valueList");
                                    txt21.setText(valueList.get(object.getInt("value")).toString());
                                    list21.clear();
                                    for (int j = 0; j < valueList.length(); j++) {
                                        list21.add(valueList.get(j).toString());
                                    }
                                    index21 = object.getInt("value");
                                } else if (object.getInt("id") == 93) {
                                    JSONArray valueList = object.getJSONArray("valueList");
                                    // For ids 93 and 32, value is the option text itself, so the
                                    // index has to be found by matching that text against the
                                    // list.
                                    txt93.setText(object.getString("value"));
                                    list93.clear();
                                    for (int j = 0; j < valueList.length(); j++) {
                                        list93.add(valueList.get(j).toString());
                                    }
                                    // If no entry matches, index93 keeps its previous value, which
                                    // is 0 on the first load; when labels repeat, the first equal
                                    // entry wins.
                                    for (int j = 0; j < list93.size(); j++) {
                                        if (list93.get(j).equals(object.getString("value"))) {
                                            index93 = j;
                                            break;
                                        }
                                    }
                                } else if (object.getInt("id") == 32) {
                                    JSONArray valueList = object.getJSONArray("valueList");
                                    txt32.setText(object.getString("value"));
                                    list32.clear();
                                    for (int j = 0; j < valueList.length(); j++) {
                                        list32.add(valueList.get(j).toString());
                                    }
                                    // Same text matching as for id 93, leaving index32 unchanged
                                    // when nothing matches.
                                    for (int j = 0; j < list32.size(); j++) {
                                        if (list32.get(j).equals(object.getString("value"))) {
                                            index32 = j;
                                            break;
                                        }
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            // A parse error ends the loop, so entries after the bad one keep their
                            // previous images and labels.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(Object error) {
                        // A failed load only shows a toast; the views keep what they showed
                        // before.
                        ToastUtils.showNomalShortToast(T7PreSettingActivity.this, "连接失败，请检查您的网络连接");
                    }

                    @Override
                    public void onFinally() {

                    }
                });
    }

    //设置
    private void setT7Preference(String params) {
        // Posts one setting object, built either by openClose or by the picker's clicked view.
        new NetworkRequest(this)
                .mapRequestPostJSON(Constant.deviceAddress("http://192.168.1.1:8083/api/set_preference"), params, false, true, new ResultListener() {
                    @Override
                    public void onSuccess(Object templateObject) {
                        // Both callers show the loading indicator, so it is hidden on success and
                        // failure alike; onFinally does nothing.
                        hideLoading();
                        LogFactory.e("setting", "--suc---" + templateObject.toString());
                        ToastUtils.showNomalShortToast(T7PreSettingActivity.this, "设置成功");
                        // Reloading makes the switches and labels reflect what the device now
                        // reports rather than the requested value.
                        loadData();
                    }

                    @Override
                    public void onFail(Object error) {
                        hideLoading();
                        // No reload on failure; since openClose and the picker never change the
                        // views themselves, the old value is still shown.
                        ToastUtils.showNomalShortToast(T7PreSettingActivity.this, "设置失败");
                    }

                    @Override
                    public void onFinally() {

                    }
                });
    }

    /************************
     * wifi监听
     *************************/
    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps a second timer from starting when the screen resumes while one is
        // already running.
        if (wifiTimer == null) {
            wifiTimer = new Timer();
            // The first check runs after 1 s and then every 1 s, on the timer's own thread rather
            // than the UI thread.
            wifiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A null Wi-Fi name means the device connection is gone, so the screen closes
                    // and polling stops.
                    if (VLCApplication.getDvrWifiName() == null) {
                        finish();
                        // read once: onDestroy on the UI thread may null the field meanwhile
                        Timer timer = wifiTimer;
                        if (timer != null) {
                            timer.cancel();
                        }
                        wifiTimer = null;
                    }
                }
            }, 1000, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here ends polling when the screen is destroyed; nothing cancels it on pause,
        // so the timer keeps checking while the screen is in the background.
        if (wifiTimer != null) {
            wifiTimer.cancel();
            wifiTimer = null;
        }
    }
}
