/*
 * Base for the app's screens: onCreate inflates the layout and then calls the subclass hooks in a
 * fixed order. It also gives subclasses a spinner dialog and a short toast.
 */
package com.example.administrator.lc_dvr.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * The screens' template: the layout from setViewId (none when 0), then findView, init,
 * initEvents and loadData, in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private KProgressHUD loadingHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setViewId is called twice, once to test and once to inflate, so it must return the same
        // value each time; with 0, no content view is set here.
        if (setViewId() != 0) {
            setContentView(setViewId());
        }
        findView();
        init();
        initEvents();
        loadData();
    }

    protected abstract int setViewId();

    protected abstract void findView();

    protected abstract void init();

    protected abstract void initEvents();

    protected abstract void loadData();

    /**
     * Each call creates a new HUD and overwrites loadingHUD, so hideLoading dismisses only the
     * latest one; setCancellable(true) lets the user close it with the back key.
     */
    public void showLoading(String label) {
        loadingHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(true);
        loadingHUD.show();
    }

    public void hideLoading() {
        // Covers hideLoading being called before any showLoading, when there is no HUD yet.
        if (loadingHUD != null) {
            loadingHUD.dismiss();
        }
    }

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
