/*
 * Binds groups of card videos to a grouped recycler list: each group gets a header row with its
 * hour and a group check box, and each child row shows the file's time of day, size in megabytes,
 * a check box and a thumbnail. Thumbnails live in a map keyed by file path. putBitmap fills the
 * map, binding reads it and falls back to a placeholder, and saveBitmap writes one entry to
 * external storage as a JPEG. The static isEdit flag decides whether check boxes show, and the
 * constructor clears it.
 */
package com.peldenex.udriver;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.example.administrator.lc_dvr.bean.VideoBean_B;
import com.example.administrator.lc_dvr.bean.VideoGroup_B;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.BaseViewHolder;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedRecyclerViewAdapter;
import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.lc.device.R;
import com.peldenex.wifi.api.UdriverFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The card's videos grouped by hour: a header per group, a cell per file with its thumbnail
 * (the image view is tagged with the file path, so a thumbnail that arrives later finds it),
 * time and size, and check boxes in edit mode.
 */
public class UdriverFileListViewAdapter extends GroupedRecyclerViewAdapter {
    /** Static, so the screens set it on the class; the constructor resets it. */
    public static boolean isEdit = false;
    /**
     * Kept by reference, not copied, so changes made through the caller's list are seen on the
     * next bind.
     */
    private final ArrayList<VideoGroup_B> mGroups;
    /**
     * Thumbnails by file path; this class never removes entries, so the map grows with each file
     * given to putBitmap.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    public UdriverFileListViewAdapter(Context context, ArrayList<VideoGroup_B> groups) {
        super(context);
        mGroups = groups;
        isEdit = false;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as no groups; getChildrenCount and the bind methods have no such
        // guard.
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<VideoBean_B> list = mGroups.get(groupPosition).getList();
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.dvr_video_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return R.layout.dvr_video_header;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.dvr_video_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        // substring(0, 13) keeps the text up to the hour, so a value of the form
        // yyyy/MM/dd/HH:mm:ss becomes yyyy/MM/dd/HH:00; a time shorter than 13 characters throws.
        VideoGroup_B group = mGroups.get(groupPosition);
        // the time is "yyyy/MM/dd/HH:mm:ss"; the header shows its hour
        holder.setText(R.id.tv_title, group.getTime().substring(0, 13) + ":00");
        CheckBox checkBox = holder.get(R.id.cb_select);
        checkBox.setChecked(group.isGroupSelected());
        // The box cannot be toggled by a tap; its state comes only from the group's selected flag.
        checkBox.setClickable(false);
        // Header boxes are GONE outside edit mode, while child boxes are INVISIBLE and keep their
        // space.
        checkBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // Positions come from getGroupCount and getChildrenCount, so the lists must not change
        // between counting and binding.
        VideoBean_B bean = mGroups.get(groupPosition).getList().get(childPosition);
        UdriverFileInfo info = bean.getFileBean();
        // The creation date is taken as epoch milliseconds and shown as hours, minutes and seconds
        // in the device's default time zone.
        holder.setText(R.id.video_date, new SimpleDateFormat("HH:mm:ss").format(new Date(info.getFileCreateDate())));
        // Bytes become megabytes rounded half up to one decimal: 1,572,864 bytes is exactly 1.5,
        // and 1,600,000 bytes is 1.5258 and shows as 1.5M.
        double mb = new BigDecimal(info.getFileLength() / 1024.0 / 1024.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        holder.setText(R.id.video_size, mb + "M");
        CheckBox checkBox = holder.get(R.id.cb_item_select);
        checkBox.setChecked(bean.isChildSelected());
        checkBox.setClickable(false);
        checkBox.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        ImageView img = holder.get(R.id.video_img);
        // The tag lets code that gets a thumbnail later find this view by file path; a recycled
        // view is retagged on every bind.
        img.setTag(info.getFilePath());
        Bitmap bitmap = bitmaps.get(info.getFilePath());
        // A missing thumbnail shows the placeholder, which also clears a bitmap left behind by a
        // recycled row.
        if (bitmap != null)
            img.setImageBitmap(bitmap);
        else
            img.setImageResource(R.mipmap.video);
    }

    /** Keeps a file's thumbnail for its cell. */
    public void putBitmap(UdriverFileInfo info, Bitmap bitmap) {
        // A later bitmap for the same path replaces the earlier one; the list is not refreshed
        // here.
        bitmaps.put(info.getFilePath(), bitmap);
    }

    /** Saves a file's thumbnail, if it has one, as <SD>/VOC/thumbnail/<name>.jpg. */
    public void saveBitmap(UdriverFileInfo info) {
        Bitmap bitmap = bitmaps.get(info.getFilePath());
        if (bitmap == null)
            return;
        // If the folder cannot be made, opening the file throws, and the IOException is only
        // printed.
        File dir = new File(BitmapUtils.getSDPath() + "/VOC/thumbnail");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, info.getFileName() + ".jpg"))) {
            // JPEG at quality 90; an existing file of the same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
