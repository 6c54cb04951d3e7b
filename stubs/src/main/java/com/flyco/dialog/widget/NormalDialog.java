// Stand-in for FlycoDialog's NormalDialog (the library is not served by a registry): a title,
// a message and a row of buttons, with the builder calls the app makes. A button without a
// listener closes the dialog.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

public class NormalDialog extends Dialog {
    private final TextView title;
    private final TextView content;
    private final LinearLayout buttons;

    public NormalDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        content = new TextView(context);
        buttons = new LinearLayout(context);
        layout.addView(title);
        layout.addView(content);
        layout.addView(buttons);
        setContentView(layout);
    }

    public NormalDialog title(String text) {
        title.setText(text);
        return this;
    }

    public NormalDialog isTitleShow(boolean show) {
        title.setVisibility(show ? TextView.VISIBLE : TextView.GONE);
        return this;
    }

    /**
     * The radius is ignored here, unlike FlycoDialog, which rounds the dialog's background corners
     * with it.
     */
    public NormalDialog cornerRadius(float radius) {
        return this;
    }

    public NormalDialog content(String text) {
        content.setText(text);
        return this;
    }

    public NormalDialog contentGravity(int gravity) {
        content.setGravity(gravity);
        return this;
    }

    /**
     * Sizes are ignored in this stub, unlike FlycoDialog, which applies them to the button texts.
     */
    public NormalDialog btnTextSize(float... sizes) {
        return this;
    }

    /**
     * The scale is ignored here, unlike FlycoDialog, which sizes the dialog to this share of the
     * screen width.
     */
    public NormalDialog widthScale(float scale) {
        return this;
    }

    public NormalDialog btnText(String... texts) {
        buttons.removeAllViews();
        for (String text : texts) {
            Button button = new Button(getContext());
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            buttons.addView(button);
        }
        return this;
    }

    public NormalDialog btnTextColor(int... colors) {
        for (int i = 0; i < colors.length && i < buttons.getChildCount(); i++) {
            ((Button) buttons.getChildAt(i)).setTextColor(colors[i]);
        }
        return this;
    }

    public void setOnBtnClickL(OnBtnClickL... listeners) {
        for (int i = 0; i < listeners.length && i < buttons.getChildCount(); i++) {
            final OnBtnClickL listener = listeners[i];
            if (listener != null) buttons.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBtnClick();
                }
            });
        }
    }
}
