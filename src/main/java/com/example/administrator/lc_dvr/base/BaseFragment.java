/*
 * Serves as the base for the app's fragments: on view creation it makes the host activity's status
 * bar transparent with dark icons on Lollipop and later, inflates the layout the subclass names,
 * and then calls the subclass hooks in a fixed order. It also offers shared helpers for a spinning
 * progress HUD, a two-button tip dialog and a short toast. The HUD and the dialog are kept in
 * fields, so each hide method dismisses only the one shown most recently.
 */
package com.example.administrator.lc_dvr.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lc.device.R;

public abstract class BaseFragment extends Fragment {
    /**
     * Set by every showProgressBar call, so it points only at the newest HUD.
     */
    private KProgressHUD bkProgressHUD;
    private NormalDialog bdialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getActivity().getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lay out behind a transparent status bar
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setSystemUiVisibility replaces the whole flag set, which is why the light-icon flag
            // below is ORed onto the current value instead of being set alone.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // Dark status bar icons, kept with the layout flags set above
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The layout id is supplied by the subclass
        View view = inflater.inflate(setViewId(), container, false);
        // The following methods are implemented by subclasses
        findView(view);
        // Runs after findView, so init, initEvents and loadData can use the views findView looked
        // up.
        init();
        initEvents();
        loadData();
        return view;
    }

    /**
     * Instantiate views
     */
    protected abstract void findView(View view);

    /**
     * Layout file
     */
    protected abstract int setViewId();

    /**
     * Initialize data
     */
    protected abstract void init();

    /**
     * Initialize the event listeners
     */
    protected abstract void initEvents();

    /**
     * Load data
     */
    protected abstract void loadData();

    public void showProgressBar(String s) {
        // A new HUD is built on each call; the user can cancel it, and it dims the screen behind
        // it at 0.5.
        bkProgressHUD = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(s)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        bkProgressHUD.show();
    }

    public void hideProgressBar() {
        // Does nothing if no HUD has been shown yet.
        if (bkProgressHUD != null)
            bkProgressHUD.dismiss();
    }

    public void showDialog(String content) {
        // Passes null listeners, so no click handlers are attached.
        showDialog(content, null, null);
    }

    public void showDialog(String content, final OnBtnClickL clickLeftListener, final OnBtnClickL clickRightListener) {
        // The left button uses R.string.queding and the right uses R.string.quxiao; the colours
        // below follow the same left-right order.
        String[] btnString = {getString(R.string.queding), getString(R.string.quxiao)};
        bdialog = new NormalDialog(getContext());
        bdialog.title(getString(R.string.tip));
        bdialog.isTitleShow(true)
                .cornerRadius(5)
                .content(content)
                .contentGravity(Gravity.CENTER)
                .btnTextSize(15.5f, 15.5f)
                .widthScale(0.85f)
                .btnText(btnString)
                .btnTextColor(ContextCompat.getColor(getActivity(), R.color.primary)
                        , ContextCompat.getColor(getActivity(), R.color.alphablack))
                .show();
        // Set after show, so a touch outside the dialog does not close it.
        bdialog.setCanceledOnTouchOutside(false);
        // Handlers are attached only when a left listener is given; a right listener passed with a
        // null left one is not set.
        if (clickLeftListener != null) {
            // Button listeners
            bdialog.setOnBtnClickL(clickLeftListener,clickRightListener);
        }
    }

    public void hideTipDialog() {
        if (bdialog != null) {
            bdialog.dismiss();
        }
    }

    public void showToast(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }
}
