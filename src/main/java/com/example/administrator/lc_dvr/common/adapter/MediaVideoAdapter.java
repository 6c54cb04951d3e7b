/*
 * Feeds GroupedRecyclerViewAdapter with VideoGroupModel groups. Each group becomes a header with
 * its hour and a select box, then one child cell per VideoListModel with clock time, size in MB,
 * select box and a thumbnail loaded by Picasso. The boxes only mirror the models' selection flags
 * and cannot be clicked, so a tap reaches the row's click listener instead of toggling a box.
 */
package com.example.administrator.lc_dvr.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.example.administrator.lc_dvr.bean.VideoGroupModel;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.BaseViewHolder;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedRecyclerViewAdapter;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.bean.VideoListModel;
import com.lc.device.R;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Grouped list of the AIT dashcam's files: a header per hour and one cell per file with its
 * thumbnail from the device, no footers. isEdit is static and shared; the constructor resets it.
 */
public class MediaVideoAdapter extends GroupedRecyclerViewAdapter {
    private ArrayList<VideoGroupModel> mGroups;
    /**
     * Static, so every instance shares one value and each new adapter switches edit mode off for
     * all of them; after changing it, a notify call is needed before visible rows show or hide
     * their boxes.
     */
    public static boolean isEdit = false;

    public MediaVideoAdapter(Context context, ArrayList<VideoGroupModel> mGroups) {
        super(context);
        this.mGroups = mGroups;
        isEdit = false;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups; getChildrenCount has no such guard, but it is only
        // reached for indices below this count.
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<VideoListModel> list = mGroups.get(groupPosition).getList();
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
        VideoGroupModel group = mGroups.get(groupPosition);
        // "yyyy.MM.dd HH:mm:ss" of the group's first file, shown as its hour.
        holder.setText(R.id.tv_title, group.getTime().substring(0, 13) + ":00");
        // GONE takes the header box out of the layout, while the child boxes below use INVISIBLE
        // and keep their space in each cell.
        CheckBox checkBox = holder.get(R.id.cb_select);
        checkBox.setChecked(group.isGroupSelected());
        checkBox.setClickable(false);
        checkBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        VideoListModel model = mGroups.get(groupPosition).getList().get(childPosition);
        // For a time in the form "yyyy.MM.dd HH:mm:ss", dropping the first 11 characters leaves
        // "HH:mm:ss"; a string shorter than 11 characters throws StringIndexOutOfBoundsException.
        holder.setText(R.id.video_date, model.getTime().substring(11));
        // Bytes to MB in double arithmetic: 5,500,000 / 1024 / 1024 is about 5.245, which
        // setScale(1, HALF_UP) turns into 5.2, shown as "5.2M".
        BigDecimal size = new BigDecimal(model.getSize() / 1024.0 / 1024.0);
        holder.setText(R.id.video_size, size.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "M");
        CheckBox checkBox = holder.get(R.id.cb_item_select);
        checkBox.setChecked(model.isChildSelected());
        checkBox.setClickable(false);
        checkBox.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        // Picasso loads asynchronously into the recycled ImageView and cancels an earlier request
        // for the same view, so a reused cell does not end up with the previous file's thumbnail;
        // the placeholder shows while loading.
        Picasso.with(mContext)
                .load(model.getThumbImg())
                .placeholder(R.mipmap.video)
                .into((ImageView) holder.get(R.id.video_img));
    }
}
