/*
 * Shows the stored dashcam settings read-only and, only for a T7, a section with three links to
 * its own screens. init reads the values from the settings file once, so a change stored while
 * this screen is open shows only when the screen is opened again. initEvents wires each link
 * through open.
 */
package com.example.administrator.lc_dvr.module.lc_dvr_setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.lc_dvr.base.BaseActivity;
import com.example.administrator.lc_dvr.base.VorangeType;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.lc.device.R;
import com.t7.T7CarModelActivity;
import com.t7.T7PreSettingActivity;
import com.t7.T7RemoteControlActivity;

import org.videolan.libvlc.VLCApplication;

/**
 * The dashcam's settings: what the device-state query stored (resolution, sound recording,
 * recording on start) and, for a T7, its own setting screens.
 */
public class VorangeDvrSetting extends BaseActivity {
    private TextView tv_picture, tv_audio, tv_automatic_rec;
    private View ll_t7;

    @Override
    protected int setViewId() {
        return R.layout.activity_dvr_setting;
    }

    @Override
    protected void findView() {
        tv_picture = findViewById(R.id.tv_picture);
        tv_audio = findViewById(R.id.tv_audio);
        tv_automatic_rec = findViewById(R.id.tv_automatic_rec);
        ll_t7 = findViewById(R.id.ll_t7);
    }

    @Override
    protected void init() {
        // The dash shows when nothing is stored under the key.
        tv_picture.setText(PreferenceUtil.getString("picture", "-"));
        tv_audio.setText(PreferenceUtil.getString("audio", "-"));
        // Only a stored 1 reads as on; a missing key, 0 or any other number reads as off.
        tv_automatic_rec.setText(PreferenceUtil.getInt("automatic_rec", 0) == 1 ? "on" : "off");
        // For other models the T7 section is hidden, not removed, so its ids still resolve and
        // initEvents can set listeners on them without null checks.
        ll_t7.setVisibility(VLCApplication.getVorangeType(this) == VorangeType.T7 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initEvents() {
        open(R.id.tv_t7_pre_setting, T7PreSettingActivity.class);
        open(R.id.tv_t7_car_model, T7CarModelActivity.class);
        open(R.id.tv_t7_remote_control, T7RemoteControlActivity.class);
    }

    /** A tap on view id opens screen. */
    private void open(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // screen is final, so the anonymous listener can capture it.
                startActivity(new Intent(VorangeDvrSetting.this, screen));
            }
        });
    }

    @Override
    protected void loadData() {
    }
}
