/*
 * Builds the help screen in code with no layout file: one padded TextView holding the help_text
 * string becomes the whole content view.
 */
package com.example.administrator.lc_dvr;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lc.device.R;

/**
 * Shows the help text.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView helpTxt = new TextView(this);
        // The padding is in pixels, not dp, so the margin looks smaller on denser screens.
        helpTxt.setPadding(32, 32, 32, 32);
        helpTxt.setText(R.string.help_text);
        setContentView(helpTxt);
    }
}
