package com.example.administrator.lc_dvr.common.utils;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown while the mini program loads.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
