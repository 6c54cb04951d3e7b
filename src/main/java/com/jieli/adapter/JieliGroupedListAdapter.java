/*
 * Binds a grouped RecyclerView list of video files, with one header row per group and a grid cell
 * per file showing its time, size in megabytes, a selection checkbox and a thumbnail. The static
 * isEdit flag decides whether the checkboxes show, and selection state is read from the group and
 * file models on each bind. A cell loads its thumbnail through Picasso when a file already exists
 * at the thumbnail path. That path is also stored as the image view's tag, so the LoadCover
 * background task can later find the view through gridView.findViewWithTag. taskCollection holds
 * the LoadCover tasks that are still pending, keyed by thumbnail path.
 */
package com.jieli.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.bean.VideoGroupJieliModel;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.BaseViewHolder;
import com.example.administrator.lc_dvr.common.adapter.groupadapter.GroupedRecyclerViewAdapter;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.jieli.bean.FileInfo;
import com.jieli.util.AppUtils;
import com.jieli.util.ThumbLoader;
import com.lc.device.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

//分组Recycler  adapter
public class JieliGroupedListAdapter extends GroupedRecyclerViewAdapter {
    private ArrayList<VideoGroupJieliModel> mGroups;
    /**
     * Static, so every instance shares one value; the constructor resets it to false, and header
     * and child binding read it on each bind.
     */
    public static boolean isEdit = false;
    private RecyclerView gridView;
    /**
     * A key is present only while its LoadCover task is pending, so getLoadVideoThumb starts at
     * most one task per thumbnail path; onPostExecute removes the key.
     */
    private Map<String, LoadCover> taskCollection = new HashMap<>();
    private int viewWidth;
    private int viewHeight;
    /**
     * Read by the polling loop of each LoadCover on a background thread, and true only while
     * cancelAllTasks runs.
     */
    private boolean isCancelTask;
    public JieliGroupedListAdapter(Context context, ArrayList<VideoGroupJieliModel> mGroups, RecyclerView gridView) {
        super(context);
        this.mGroups = mGroups;
        isEdit = false;
        this.gridView = gridView;
        // Four cells with five 2dp gaps across the screen, e.g. 1080px wide at 3x density: (1080 -
        // 6*5) / 4 = 262px wide, then 262*9/16 = 147px high with integer division.
        viewWidth = (AppUtils.getScreenWidth(context) - AppUtils.dp2px(context, 2) * 5) / 4;
        viewHeight = viewWidth * 9 / 16;
    }


    @Override
    public int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child list counts as zero children.
        ArrayList<FileInfo> children = mGroups.get(groupPosition).getList();
        return children == null ? 0 : children.size();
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
    public int getHeaderLayout(int groupPosition) {
        return R.layout.dvr_video_header;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return R.layout.dvr_video_header;
    }

    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.dvr_video_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {

        VideoGroupJieliModel group = mGroups.get(groupPosition);
        LogFactory.e("add", "------" + group.getTime());
        String curTime = group.getTime();
        // For a time like "yyyy-MM-dd HH:mm:ss" the first 13 characters are "yyyy-MM-dd HH", so
        // ":00" makes the title name the hour; a shorter string throws
        // StringIndexOutOfBoundsException.
        holder.setText(R.id.tv_title, curTime.substring(0, 13) + ":00");
        CheckBox checkBox = holder.get(R.id.cb_select);
        checkBox.setChecked(group.isGroupSelected());
        // The checkbox only mirrors the model's selection, so its state changes only when the
        // model changes and the header is bound again.
        checkBox.setClickable(false);
        if (isEdit) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);

        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        FileInfo info = mGroups.get(groupPosition).getList().get(childPosition);
        // Drops the first 10 characters, the date of a "yyyy-MM-dd HH:mm:ss" time, which leaves "
        // HH:mm:ss" with its leading space.
        holder.setText(R.id.video_date, info.getCreateTime().substring(10));
        // E.g. 5,505,024 bytes / 1024 = 5376, then / 1024.0 = 5.25, which HALF_UP rounds to 5.3
        // and shows as "5.3M".
        double fileSize = info.getSize() / 1024L / 1024.0;
        BigDecimal bigDecimal = new BigDecimal(fileSize);
        double roundedSize = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        holder.setText(R.id.video_size, roundedSize + "M");
        final CheckBox checkBox = holder.get(R.id.cb_item_select);
        checkBox.setChecked(info.isChildSelected());
        checkBox.setClickable(false);
        if (isEdit) {
            holder.get(R.id.cb_item_select).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the checkbox's space in the cell, while the header uses GONE.
            holder.get(R.id.cb_item_select).setVisibility(View.INVISIBLE);
        }
        String videoThumbName = AppUtils.getVideoThumbName(info);
        ImageView img = holder.get(R.id.video_img);
        String thumbPath = AppUtils.getVideoThumbPath() + videoThumbName;
        // LoadCover finds this view through this tag, and binding the view to another video
        // replaces it, so a late result for the old path no longer finds the view.
        img.setTag(thumbPath);
        // Shows the default image first, so a recycled view does not show the previous
        // thumbnail, also while this video has none yet.
        img.setImageResource(R.mipmap.video);
        if (AppUtils.checkFileExist(thumbPath)) {
            Picasso.with(mContext).load(new File(thumbPath)).placeholder(R.mipmap.video).into(img);
        } else {
            // A load still pending for the view's previous video would set its thumbnail later.
            Picasso.with(mContext).cancelRequest(img);
        }
    }

    /**
     * Shows a thumbnail only when its file exists, and reads the bitmap from ThumbLoader right
     * after asking it to load; when none is returned it shows the default picture, and when there
     * is no file the view is left unchanged.
     */
    private void getVideoThumb(ImageView imageView, FileInfo fileInfo) {
        String videoThumbName = AppUtils.getVideoThumbName(fileInfo);
        String thumbPath = AppUtils.getVideoThumbPath() + videoThumbName;
        File file = new File(thumbPath);
        if (file.exists()) {
            ThumbLoader.getInstance().loadLocalThumbnail(mContext, thumbPath, viewWidth, viewHeight);
            Bitmap bitmap = ThumbLoader.getInstance().getBitmap(thumbPath);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.mipmap.ic_default_picture);
            }
        }
    }

    /**
     * The thumbnail path is the key, so a second call for the same file while its task is pending
     * starts nothing.
     */
    private void getLoadVideoThumb(FileInfo info, int groupPosition, int childPosition) {
        String videoThumbName = AppUtils.getVideoThumbName(info);
        String thumbPath = AppUtils.getVideoThumbPath() + videoThumbName;
        if (!taskCollection.containsKey(thumbPath)) {
            LoadCover loadCover = new LoadCover();
            taskCollection.put(thumbPath, loadCover);
            loadCover.execute(groupPosition, childPosition);
        }
    }

    /**
     * Raising isCancelTask ends the polling loops that check it, and cancel(true) interrupts each
     * task's thread before the map is emptied.
     */
    private void cancelAllTasks() {
        isCancelTask = true;
        if (taskCollection != null) {
            Set<String> keys = taskCollection.keySet();
            if (keys.size() > 0) {
                for (String key : keys) {
                    LoadCover cover = taskCollection.get(key);
                    if (cover != null) {
                        cover.cancel(true);
                    }
                }
            }
            taskCollection.clear();
        }
        isCancelTask = false;
    }

    /**
     * Runs on the group and child positions passed to execute, looks up the file in the background
     * and waits for ThumbLoader's callback to deliver the bitmap.
     */
    private class LoadCover extends AsyncTask<Integer, Void, Bitmap> {
        private FileInfo info;
        private int groupPosition;
        private int childPosition;
        private String imageUrl;
        private Bitmap bmp;

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int timeout = 2000;
            groupPosition = params[0];
            childPosition = params[1];
            info = mGroups.get(groupPosition).getList().get(childPosition);
            int count = 0;
            if (info != null) {
                imageUrl = AppUtils.getVideoThumbPath() + AppUtils.getVideoThumbName(info);
                // The callback stores the bitmap for the polling loop below and writes the video's
                // duration into the FileInfo.
                ThumbLoader.getInstance().loadLocalVideoThumb(mContext, imageUrl, viewWidth, viewHeight, new ThumbLoader.OnLoadVideoThumbListener() {
                    @Override
                    public void onComplete(Bitmap bitmap, int duration) {
                        bmp = bitmap;
                        info.setDuration(duration);
                    }
                });
                // poll until the thumbnail callback delivers, the tasks are cancelled or the timeout passes
                while (bmp == null && !isCancelTask) {
                    try {
                        Thread.sleep(5);
                        // count tracks the elapsed milliseconds in 5 ms steps, so the loop gives
                        // up at 2005, after 401 sleeps, and the result may then still be null.
                        count += 5;
                        if (count > timeout) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        // A caught interrupt does not end the loop; only the flag, a delivered
                        // bitmap or the timeout do.
                        e.printStackTrace();
                    }
                }
            } else {
                bmp = null;
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            LogFactory.e("adapter", "=======finish======" + bmp);
            // Returns null when no view in the grid still carries this path as its tag, e.g. once
            // its cell was bound to another video.
            ImageView img = gridView.findViewWithTag(imageUrl);
            if (img != null) {
                if (bmp != null) {
                    img.setImageBitmap(bmp);
                }else{
                    img.setImageResource(R.mipmap.video);
                }
            }
            // Removing the key lets getLoadVideoThumb start a new task for the same path later.
            taskCollection.remove(imageUrl);
        }
    }
}
