/*
 * Supplies the loading view that the uni-app SDK shows while a mini program starts, and removes it
 * when the SDK closes the splash. getSplashView builds a centered LoadingView in a container and
 * keeps it, so onCloseSplash can detach that same view.
 */
package com.prinolix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.administrator.lc_dvr.common.utils.LoadingView;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

public class MySplashView implements IDCUniMPAppSplashView {
    /**
     * Replaced on every getSplashView call, so onCloseSplash removes only the most recently built
     * view.
     */
    RelativeLayout splashView;

    @Override
    public View getSplashView(Context activity, String appid) {
        splashView = new RelativeLayout(activity);
        LoadingView lv1 = new LoadingView(activity);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        splashView.addView(lv1, lp1);
        splashView.setLayoutParams(lp1);
        return splashView;
    }

    //关闭启动页的回调,在应用加载完毕,启动页面关闭时被调用
    @Override
    public void onCloseSplash(ViewGroup view) {
        // A null parent is skipped, so nothing is removed.
        if (view != null) {
            view.removeView(splashView);
        }
    }
}
