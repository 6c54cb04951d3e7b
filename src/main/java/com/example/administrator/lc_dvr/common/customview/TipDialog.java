/*
 * Builds and shows a two-button prompt through CustomDialog.Builder, using either a text message
 * or, when the message is null, a view inflated from a layout at construction. The constructors
 * fill in the title, the button texts and the inflated view, and setDialogListener optionally
 * attaches a callback. showDialog then builds a new dialog on each call. Only the positive button
 * reports back, and it passes the inflated view so the caller can read input from it; the negative
 * button only dismisses.
 */
package com.example.administrator.lc_dvr.common.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.example.administrator.prinolix.common.customview.CustomDialog;
import com.lc.device.R;

/**
 * 提示dialog
 */
public class TipDialog {

    private Context context;

    private int dialogLayoutId;//dialog布局ID

    private String title;//dialog title

    private String message;//dialog message

    private String positiveText;//positiveText

    private String negativeText;//negativeText

    private OnDialogListener listener;

    /**
     * Inflated once per instance and handed to every showDialog call unless it is replaced through
     * setDialogView.
     */
    private View dialogView;//dialog view

    /**
     * 获得dialogView
     */
    public View getDialogView() {
        return dialogView;
    }

    /**
     * 重新设置dialogView
     */
    public void setDialogView(View dialogView) {
        this.dialogView = dialogView;
    }

    public TipDialog(Context context, int dialogLayoutId, String title, String message,
                     String positiveText, String negativeText){
        this.context = context;
        this.dialogLayoutId = dialogLayoutId;
        this.message = message;
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        dialogView = View.inflate(context, dialogLayoutId, null);
    }

    /**
     * 显示dialog
     */
    public void showDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(title);
        // A non-null message takes priority: the inflated view is then not set as content, though
        // it is still passed to the listener.
        if(message!=null) {
            builder.setMessage(message);
        }
        else {
            builder.setContentView(dialogView);
        }
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed first, so the listener runs after it closes; with no
                // listener the click only closes it.
                if(listener != null){
                    listener.dialogPositiveListener(dialogView, dialog, which);
                }
            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public TipDialog(Context context, String message){
        this.context = context;
        this.dialogLayoutId = R.layout.dialog_tip_view;
        this.title = "温馨提示";
        this.message = message;
        this.positiveText = "确定";
        this.negativeText = "取消";
        // Uses a default layout, title and button texts; a null message here makes the default
        // layout the content.
        dialogView = View.inflate(context, R.layout.dialog_tip_view, null);
    }

    /**
     * Returns this so the call can be chained between construction and showDialog.
     */
    public TipDialog setDialogListener(OnDialogListener listener){
        this.listener = listener;
        return this;
    }

    public interface OnDialogListener{
        void dialogPositiveListener(View view, DialogInterface dialog, int which);
    }
}
