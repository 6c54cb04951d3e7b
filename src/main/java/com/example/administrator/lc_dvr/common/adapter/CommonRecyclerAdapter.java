/*
 * Base adapter that leaves only per-item binding to subclasses: it stores a layout id and an
 * untyped data list, creates every holder through RecyclerViewHolder.get with that layout, and on
 * bind casts the holder to RecyclerViewHolder and passes it, the list item and its position to
 * convert.
 */
package com.example.administrator.lc_dvr.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class CommonRecyclerAdapter extends RecyclerView.Adapter
{
    protected Context mContext;
    protected int mLayoutId;
    protected List mDatas;
    protected LayoutInflater mInflater;

    public CommonRecyclerAdapter(Context context, int layoutId, List datas)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        mDatas = datas;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return RecyclerViewHolder.get(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        convert((RecyclerViewHolder) holder, mDatas.get(position), position);
    }

    /**
     * The item arrives as Object, so implementations cast it to their own type.
     */
    public abstract void convert(RecyclerViewHolder h, Object item, int pos);

    @Override
    public int getItemCount()
    {
        return mDatas.size();
    }
}
