/*
 * Shows a remote-control screen for the device: four direction arrows, an OK label and six button
 * areas all send their clicks to the single onClick handler. loadData fetches a capture from the
 * device's first camera as a bitmap through Glide and places it into leftImg once it is ready.
 * getCamera1 uses mContext, which init sets, so init must run before loadData.
 */
package com.t7;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.administrator.lc_dvr.base.BaseActivity;
import com.example.administrator.lc_dvr.common.constant.Constant;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.lc.device.R;

/**
 * Description:T7遥控模式
 */

public class T7RemoteControlActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout crameLay;
    private LinearLayout screenLay;
    private LinearLayout openLay;
    private LinearLayout homeLay;
    private LinearLayout menuLay;
    private LinearLayout backLay;
    private ImageView leftImg;
    private ImageView rightImg;
    private ImageView upImg;
    private ImageView downImg;
    private TextView okTxt;

    /**
     * Set to this activity in init; Glide ties the image request to it.
     */
    private Context mContext;

    @Override
    protected int setViewId() {
        return R.layout.t7_remote_control_activity;
    }

    @Override
    protected void findView() {
        crameLay = findViewById(R.id.crameLay);
        screenLay = findViewById(R.id.screenLay);
        openLay = findViewById(R.id.openLay);
        homeLay = findViewById(R.id.homeLay);
        menuLay = findViewById(R.id.menuLay);
        backLay = findViewById(R.id.backLay);
        upImg = findViewById(R.id.upImg);
        leftImg = findViewById(R.id.leftImg);
        rightImg = findViewById(R.id.rightImg);
        downImg = findViewById(R.id.downImg);
        okTxt = findViewById(R.id.okTxt);
    }

    @Override
    protected void init() {
        mContext = this;
    }

    @Override
    protected void initEvents() {
        // All eleven controls share one listener, this activity.
        crameLay.setOnClickListener(this);
        screenLay.setOnClickListener(this);
        openLay.setOnClickListener(this);
        homeLay.setOnClickListener(this);
        menuLay.setOnClickListener(this);
        backLay.setOnClickListener(this);
        upImg.setOnClickListener(this);
        leftImg.setOnClickListener(this);
        rightImg.setOnClickListener(this);
        downImg.setOnClickListener(this);
        okTxt.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        getCamera1();
    }

    /*********************
     * 网络请求
     **************************/
    private void getCamera1() {
        // Only onResourceReady is overridden, so a failed load reaches no code here and leftImg
        // keeps the image from the layout.
        Glide.with(mContext)
                .asBitmap()
                .load(Constant.deviceAddress("http://192.168.1.1:8083/api/capture_camera1"))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        LogFactory.e("remote","---图片下载成功了---");

                        // The decoded capture replaces the drawable of the left arrow image.
                        leftImg.setImageBitmap(resource);
                    }
                });
    }

    /**
     * Receives clicks from all eleven controls; the body takes no action for any of them.
     */
    @Override
    public void onClick(View v) {
    }

}
