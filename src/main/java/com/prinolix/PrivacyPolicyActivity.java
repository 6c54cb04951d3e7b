/*
 * Shows the privacy-policy prompt, which has a link to the full text and two choice buttons. The
 * link opens ProtocolContent. Both buttons start MainActivity and finish this screen, so neither
 * choice is recorded here and either one leads to the same main flow. The activity also registers
 * itself through VLCApplication.addActivity and uses a translucent status bar.
 */
package com.prinolix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.administrator.lc_dvr.ProtocolContent;
import com.example.administrator.lc_dvr.common.utils.NetUtils;
import com.example.administrator.lc_dvr.common.utils.ToastUtils;

import org.videolan.libvlc.VLCApplication;

public class PrivacyPolicyActivity extends AppCompatActivity {


    private TextView tv_privacy_policy;
    private TextView tv_no;
    private TextView tv_yes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.activity_privacy_policy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        tv_privacy_policy = findViewById(R.id.tv_privacy_policy);
        tv_no = findViewById(R.id.tv_no);
        tv_yes = findViewById(R.id.tv_yes);
        VLCApplication.addActivity(this);
        tv_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast only warns about the missing network; the protocol page opens either
                // way.
                if (!NetUtils.isNetworkConnected(PrivacyPolicyActivity.this)) {
                    ToastUtils.showNomalShortToast(PrivacyPolicyActivity.this, getString(R.string.network_off));
                }
                Intent userintent = new Intent(PrivacyPolicyActivity.this, ProtocolContent.class);
                startActivity(userintent);
            }
        });

        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PrivacyPolicyActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes this prompt from the back stack, so Back from MainActivity
                // does not return here.
                finish();

            }
        });
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PrivacyPolicyActivity.this, MainActivity.class);
                startActivity(intent);
                // Same as the other button: MainActivity opens and this screen closes.
                finish();
            }
        });
    }

}
