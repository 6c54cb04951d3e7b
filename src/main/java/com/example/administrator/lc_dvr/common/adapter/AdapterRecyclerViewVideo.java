/*
 * Binds VideoBean items to rows that hold a ZQVideoPlayerStandard player plus title, date and
 * source text. For each position, onBindViewHolder tags the player with the item's id, attaches
 * the shared VideoStatusListener, sets up the video URL and title, and loads a thumbnail through
 * Picasso into the player's thumbImageView.
 */
package com.example.administrator.lc_dvr.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.bean.VideoBean;
import com.lc.device.R;
import com.squareup.picasso.Picasso;
import com.zhangqie.zqvideolibrary.VideoStatusListener;
import com.zhangqie.zqvideolibrary.ZQVideoPlayerStandard;

import java.util.ArrayList;

public class AdapterRecyclerViewVideo extends RecyclerView.Adapter<AdapterRecyclerViewVideo.MyViewHolder> {
    private Context context;
    public static final String TAG="AdapterRecyclerViewVideo";
    /**
     * Swapped for the caller's list by the three-argument constructor; the one-argument
     * constructor keeps this empty list, so getItemCount returns zero.
     */
    private ArrayList<VideoBean> list = new ArrayList<>();
    private VideoStatusListener listener;
    public AdapterRecyclerViewVideo(Context context) {
        this.context = context;
    }
    public AdapterRecyclerViewVideo(Context context, ArrayList list, VideoStatusListener listener) {
        this.context = context;
        this.list = list;
        this.listener=listener;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.find_video_item, parent, false));
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(AdapterRecyclerViewVideo.MyViewHolder holder, int position) {
        // Logs the player's hash code with the position, which shows when a recycled holder is
        // rebound to a new row.
        Log.i(TAG, "onBindViewHolder [" + holder.jzVideoPlayer.hashCode() + "] position=" + position);
        // Converts the numeric id to a string, the form setVideoId takes.
        holder.jzVideoPlayer.setVideoId(String.valueOf(list.get(position).getId()));
        //设置回调接口
        holder.jzVideoPlayer.setStatusListener(listener);
        // The playback URL is a fixed prefix plus the item's url; the thumbnail below reuses the
        // same path with an added query suffix.
        holder.jzVideoPlayer.setUp("http://media.example/"+list.get(position).getUrl()
                , 1, list.get(position).getTitle());
        Picasso.with(holder.jzVideoPlayer.getContext())
                .load("http://media.example/"+list.get(position).getUrl()+"?vframe/png/offset/0/w/720/h/480")
                .into(holder.jzVideoPlayer.thumbImageView);
        holder.tv_title.setText(list.get(position).getTitle());
        holder.tv_date.setText(list.get(position).getCtime());
        // Prefixes the source name with a fixed label.
        holder.tv_source.setText("来源："+list.get(position).getFrom());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 自定义viewHolder
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        ZQVideoPlayerStandard jzVideoPlayer;
        TextView tv_title;
        TextView tv_date;
        TextView tv_source;
        public MyViewHolder(View view)
        {
            super(view);
            jzVideoPlayer = (ZQVideoPlayerStandard) view.findViewById(R.id.videoview);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_source = (TextView) view.findViewById(R.id.tv_source);
        }
    }
}
