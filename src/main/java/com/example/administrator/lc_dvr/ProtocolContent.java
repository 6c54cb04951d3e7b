/*
 * Shows the agreement screen only through BaseActivity's template: setViewId gives the layout that
 * holds the text, and every other hook is left empty because nothing needs finding, wiring or
 * loading.
 */
package com.example.administrator.lc_dvr;

import com.example.administrator.lc_dvr.base.BaseActivity;
import com.lc.device.R;

/**
 * The user agreement and privacy policy, as the layout's text.
 */
public class ProtocolContent extends BaseActivity {

    @Override
    protected int setViewId() {
        return R.layout.activity_protocol_content;
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void init() {
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void loadData() {
    }
}
