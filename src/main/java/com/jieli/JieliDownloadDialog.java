/*
 * Empty AlertDialog subclass whose constructor and onCreate only forward to AlertDialog, adding no
 * content or behaviour.
 */
package com.jieli;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

public class JieliDownloadDialog extends AlertDialog {

    protected JieliDownloadDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
