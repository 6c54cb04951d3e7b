/*
 * loadData scans the accident folder once and keeps the files ending in .ts, .mov or .mp4 in any
 * letter case. It sorts them by last-modified time and shows their names in a plain list. A tap
 * sends that row's name through LocalBroadcastManager, so only receivers registered with it inside
 * this process get the name.
 */
package com.example.administrator.lc_dvr.module.lc_report;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.administrator.lc_dvr.base.BaseActivity;
import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.lc.device.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the local accident videos (<SD>/VOC/ACCIDENT), newest first. The chosen one's file name
 * goes out as local broadcast "18" (extra fileName), and the screen closes.
 */
public class RecordingFiles extends BaseActivity {

    private ListView lv_recording_files;
    /**
     * This is the adapter's backing list, so the index of a name equals the position of the row
     * that was clicked.
     */
    private final List<String> names = new ArrayList<>();

    @Override
    protected int setViewId() {
        return R.layout.activity_recording_files;
    }

    @Override
    protected void findView() {
        lv_recording_files = findViewById(R.id.lv_recording_files);
    }

    @Override
    protected void init() {
        // tv_empty shows in place of the list while names is empty, as it is when the folder is
        // missing.
        lv_recording_files.setEmptyView(findViewById(R.id.tv_empty));
    }

    @Override
    protected void initEvents() {
        lv_recording_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent("18");
                intent.putExtra("fileName", names.get(position));
                LocalBroadcastManager.getInstance(RecordingFiles.this).sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        // listFiles gives null when the folder is missing or unreadable, and the loop then runs
        // over an empty array.
        File[] files = new File(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/").listFiles();
        List<File> videos = new ArrayList<>();
        for (File f : files == null ? new File[0] : files) {
            // Lower-casing makes the check ignore case, so CLIP.MP4 counts, while isFile skips a
            // folder named like a video.
            String name = f.getName().toLowerCase();
            if (f.isFile() && (name.endsWith(".ts") || name.endsWith(".mov") || name.endsWith(".mp4"))) {
                videos.add(f);
            }
        }
        Collections.sort(videos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b with a puts the latest first, and the stable sort keeps files with
                // equal times in their listed order.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : videos) {
            names.add(f.getName());
        }
        lv_recording_files.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
