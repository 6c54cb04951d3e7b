/*
 * Builder keeps every part in its own fields until create(), which makes one CustomDialog and
 * copies them across in a fixed order: title, then body, then the two buttons. Setters may be
 * called in any order and any number of times; the last value wins.
 */
package com.example.administrator.prinolix.common.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's confirm dialog: a title, a message or a view of its own, and two buttons.
 */
public class CustomDialog extends AlertDialog {

    /**
     * Protected, so code outside this package that is not a subclass builds the dialog through
     * Builder.
     */
    protected CustomDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns the same Builder, so calls can be chained; nothing is checked until
     * create().
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            // The title is set even when setTitle was never called, in which case it is null.
            dialog.setTitle(title);
            // The message wins: when both a message and a content view were given, the view is
            // dropped.
            if (message != null) {
                dialog.setMessage(message);
            } else if (contentView != null) {
                dialog.setView(contentView);
            }
            // Both buttons are set on every create(), even when their setters were never called;
            // then the text and the listener are null.
            dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            return dialog;
        }
    }
}
