/*
 * Minimal row holder that only wraps a view, with a factory that inflates a layout into one.
 */
package com.example.administrator.lc_dvr.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of CommonRecyclerAdapter: one row inflated from the adapter's layout.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Passing parent gives the row the parent's layout params, while attachToRoot false leaves
     * adding it to RecyclerView, which rejects a view that already has a parent.
     */
    public static RecyclerViewHolder get(Context context, ViewGroup parent, int layoutId) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }
}
