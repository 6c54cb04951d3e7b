// Stand-in for com.varma.android.aws.app.AppSettings (not served): the one setting the callers
// write, kept in the default shared preferences.
package com.varma.android.aws.app;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppSettings {
    public static void setServiceStarted(Context context, boolean started) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("service_started", started).apply();
    }
}
