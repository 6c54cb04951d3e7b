package com.example.administrator.lc_dvr.module.lc_dvr_files_manager;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.example.administrator.lc_dvr.base.BaseVideoActivity;
import com.example.administrator.lc_dvr.base.VorangeType;
import com.lc.device.R;

import org.videolan.libvlc.VLCApplication;

/**
 * The connected dashcam's files: VorangeDvrVideo for the Novatek models (C1, D1),
 * VorangeMediaVideoFragment for the AIT ones (D2, C5, C6).
 */
public class VorangeDvrFiles extends BaseVideoActivity {

    @Override
    protected int setViewId() {
        return R.layout.vorange_dvr_files;
    }

    @Override
    protected void init() {
        VorangeType type = VLCApplication.getVorangeType(this);
        Fragment fragment = type == VorangeType.C1 || type == VorangeType.D1 ? new VorangeDvrVideo() : new VorangeMediaVideoFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_dvr_files, fragment).commit();
    }

    /** The back button of the files' title bar (video_list_layout). */
    public void closeVorangeDvrFiles(View v) {
        finish();
    }
}
