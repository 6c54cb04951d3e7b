/*
 * Shows the stored version text and two buttons: upgrade opens the store page for this app's
 * package, and later closes the screen. forcedUpdate is read once in init and decides both whether
 * later shows and whether onBackPressed lets Back through.
 */
package com.example.administrator.lc_dvr.module.lc_report;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.lc_dvr.base.BaseActivity;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.lc.device.R;

/**
 * Tells of the server's newer version (pref "version") and leads to the app store. With extra
 * forcedUpdate there is no way back: no "later", and Back does nothing.
 */
public class Upgrade2 extends BaseActivity {

    private TextView tv_version;
    private TextView tv_upgrade;
    private TextView tv_later;
    private boolean forcedUpdate;

    @Override
    protected int setViewId() {
        return R.layout.activity_upgrade2;
    }

    @Override
    protected void findView() {
        tv_version = findViewById(R.id.tv_version);
        tv_upgrade = findViewById(R.id.tv_upgrade);
        tv_later = findViewById(R.id.tv_later);
    }

    @Override
    protected void init() {
        forcedUpdate = getIntent().getBooleanExtra("forcedUpdate", false);
        // When no version is stored, the empty default goes into the format string.
        tv_version.setText(getString(R.string.upgrade_version, PreferenceUtil.getString("version", "")));
        tv_later.setVisibility(forcedUpdate ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initEvents() {
        tv_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This needs an installed app that handles the market: scheme; with none,
                    // startActivity throws ActivityNotFoundException and a toast shows instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    showToast(Upgrade2.this, getString(R.string.upgrade_no_store));
                }
            }
        });
        tv_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onBackPressed() {
        // In forced mode Back is ignored, and with later hidden too, no control here closes the
        // screen.
        if (!forcedUpdate) {
            super.onBackPressed();
        }
    }
}
