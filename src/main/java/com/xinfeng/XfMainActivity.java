package com.xinfeng;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lc.device.R;

/**
 * The Xinfeng screen that the mini program's event "xinfeng" opens.
 */
public class XfMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xf_main);
    }
}
