/*
 * Shows a list of NewsBean items in a RecyclerView: onCreateViewHolder inflates find_news_item,
 * MyViewHolder looks up the image, title, date and container views once, and onBindViewHolder
 * fills them from the item at the given position. The thumbnail URL is built from the item's icon
 * plus a fixed query suffix and loaded with Picasso. Taps on the container go to the
 * OnItemClickListener given in the three-argument constructor.
 */
package com.example.administrator.lc_dvr.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.bean.NewsBean;
import com.lc.device.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterRecyclerViewNews extends RecyclerView.Adapter<AdapterRecyclerViewNews.MyViewHolder> {
    private Context context;
    public static final String TAG="AdapterRecyclerViewNews";
    /**
     * Replaced by the caller's list in the three-argument constructor, which stores the reference,
     * so getItemCount reflects later changes made to that list.
     */
    private ArrayList<NewsBean> list = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Receives the adapter position of a tapped row.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
    public AdapterRecyclerViewNews(Context context) {
        this.context = context;
    }
    public AdapterRecyclerViewNews(Context context, ArrayList list, OnItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener=listener;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.find_news_item, parent, false));
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(AdapterRecyclerViewNews.MyViewHolder holder, final int position) {
        Picasso.with(context)
                .load("http://media.example/"+list.get(position).getIcon()+"?vframe/png/offset/0/w/720/h/480")
                .into(holder.iv_img);
        holder.tv_title.setText(list.get(position).getTitle());
        holder.tv_date.setText(list.get(position).getCtime());
        //item点击事件
        holder.contentLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(position);
            }
        });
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
        ImageView iv_img;
        TextView tv_title;
        TextView tv_date;
        RelativeLayout contentLay;
        /**
         * Views are resolved once per holder, so binding only has to set content.
         */
        public MyViewHolder(View view)
        {
            super(view);
            iv_img = (ImageView) view.findViewById(R.id.newsImg);
            tv_title = (TextView) view.findViewById(R.id.newsTitle);
            tv_date = (TextView) view.findViewById(R.id.newsDate);
            contentLay=(RelativeLayout) view.findViewById(R.id.contentLay);
        }
    }
}
