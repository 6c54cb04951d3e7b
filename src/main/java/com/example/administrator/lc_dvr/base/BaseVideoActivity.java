/*
 * Fills every BaseActivity hook with an empty body, returning 0 as the layout id, and adds a
 * progress HUD pair: showProgress builds and shows a new cancellable spinning HUD on each call,
 * and hideProgress dismisses the newest one, doing nothing before the first show.
 */
package com.example.administrator.lc_dvr.base;

import com.kaopiz.kprogresshud.KProgressHUD;

public class BaseVideoActivity extends BaseActivity {
    KProgressHUD kProgressHUD =null;

    @Override
    protected int setViewId() {
        return 0;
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

    public void showProgress (String s){
        kProgressHUD	=	KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(s)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        kProgressHUD.show();
    }
    public void hideProgress(){
        if(kProgressHUD!=null)
            kProgressHUD.dismiss();
    }

}
