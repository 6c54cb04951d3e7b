/*
 * Shows video groups in a grouped RecyclerView. Each group gets a header with its time and a
 * selection box, then one row per VideoListModel with a time label, a selection box and a device
 * thumbnail. Counts and bound data are read from mGroups on every call. The static isEdit flag
 * decides whether the boxes are visible. Footers are never shown, because hasFooter returns false.
 */
package com.t7.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.example.administrator.lc_dvr.bean.VideoGroupModel;
import com.example.administrator.lc_dvr.common.constant.Constant;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.BaseViewHolder;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedRecyclerViewAdapter;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.bean.VideoListModel;
import com.lc.device.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class T7GroupedListAdapter extends GroupedRecyclerViewAdapter {

    private ArrayList<VideoGroupModel> mGroups;
    /**
     * Static, so one flag is shared by every instance and by any code that sets it. Each
     * constructor clears it, so a new adapter starts with the boxes hidden.
     */
    public  static  boolean isEdit=false;

    public T7GroupedListAdapter(Context context,ArrayList<VideoGroupModel> mGroups) {
        super(context);
        this.mGroups = mGroups;
        isEdit=false;
    }

    @Override
    public int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // groupPosition must be valid. A group whose list is null counts as having no children.
        ArrayList<VideoListModel> itemList = mGroups.get(groupPosition).getList();
        return itemList == null ? 0 : itemList.size();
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
        VideoGroupModel videoGroupModel = mGroups.get(groupPosition);
        LogFactory.e("add","------"+videoGroupModel.getTime());
        String date = videoGroupModel.getTime();
        // Keeps the first 13 characters and appends ":00", so getTime() must return at least 13
        // characters or substring throws.
        date=date.substring(0,13)+":00";
        holder.setText(R.id.tv_title,date);
        CheckBox checkBox = (CheckBox) holder.get(R.id.cb_select);
        checkBox.setChecked(videoGroupModel.isGroupSelected());
        // Not clickable, so the box never toggles itself and only mirrors isGroupSelected() on
        // each bind.
        checkBox.setClickable(false);
        if (isEdit){
            checkBox.setVisibility(View.VISIBLE);
        }else {
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        VideoListModel videoListModel = mGroups.get(groupPosition).getList().get(childPosition);
        // Drops the first 11 characters and turns underscores into colons, so a remaining "ab_cd"
        // shows as "ab:cd".
        holder.setText(R.id.video_date,videoListModel.getName().substring(11).replace("_",":"));
        CheckBox checkBox = (CheckBox) holder.get(R.id.cb_item_select);
        checkBox.setChecked(videoListModel.isChildSelected());
        checkBox.setClickable(false);
        if (isEdit){
            holder.get(R.id.cb_item_select).setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE, unlike GONE, keeps the box's space, so rows keep one layout in both
            // modes.
            holder.get(R.id.cb_item_select).setVisibility(View.INVISIBLE);
        }
        ImageView videoImg = (ImageView) holder.get(R.id.video_img);
        // The placeholder shows until Picasso has loaded the name-plus-".jpg" image into videoImg.
        Picasso.with(mContext)
                .load(Constant.deviceAddress("http://192.168.1.1:8083/dvr/"+videoListModel.getName()+".jpg"))
                .placeholder(R.mipmap.video)
                .into(videoImg);
    }
}
