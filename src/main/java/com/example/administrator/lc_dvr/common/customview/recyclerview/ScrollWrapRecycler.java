/*
 * Puts header views in front of any adapter by wrapping it in HeadAdapter, where the heads take
 * positions 0 to n-1 and every inner position is shifted by n. An observer on the inner adapter
 * forwards its change notifications with the same shift. setAdapter unregisters the previous
 * wrapper's observer before wrapping the new adapter. addHeadView sends no notification, so heads
 * added after the adapter appear only after a full refresh.
 */
package com.example.administrator.lc_dvr.common.customview.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that shows head views above the rows of the adapter it is given. The adapter is
 * wrapped, so it keeps its own positions (0 = its first row); setting it again keeps the heads.
 */
public class ScrollWrapRecycler extends RecyclerView {

    /**
     * Head types count up from Integer.MIN_VALUE, head 0 at MIN_VALUE and head 1 at MIN_VALUE + 1,
     * so they differ from the inner adapter's types unless those are equally small.
     */
    private static final int TYPE_HEAD = Integer.MIN_VALUE;
    private final List<View> mHeadViews = new ArrayList<>();
    private HeadAdapter mHeadAdapter;

    public ScrollWrapRecycler(Context context) {
        super(context);
    }

    public ScrollWrapRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeadView(View view) {
        // The same view added twice would get two positions; this check keeps it at one.
        if (!mHeadViews.contains(view)) {
            mHeadViews.add(view);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mHeadAdapter != null) {
            // Without this, the old inner adapter would keep sending notifications into a wrapper
            // the list no longer uses.
            mHeadAdapter.inner.unregisterAdapterDataObserver(mHeadAdapter.observer);
        }
        // A null adapter sets no wrapper, so the list shows nothing, not even the heads.
        mHeadAdapter = adapter == null ? null : new HeadAdapter(adapter);
        super.setAdapter(mHeadAdapter);
    }

    private class HeadAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // With 2 heads, a change at inner position 0 becomes a change at list position 2;
                // onChanged above refreshes heads and rows alike.
                notifyItemRangeChanged(positionStart + mHeadViews.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeadViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeadViews.size(), itemCount);
            }
        };

        HeadAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(observer);
        }

        @Override
        public int getItemViewType(int position) {
            // Each head gets its own type, so RecyclerView builds a separate holder per head view.
            if (position < mHeadViews.size()) return TYPE_HEAD + position;
            return inner.getItemViewType(position - mHeadViews.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Undoes the offset. For inner type 3, 3 - MIN_VALUE wraps to a negative int, so head
            // is below 0 and the inner adapter creates the holder.
            int head = viewType - TYPE_HEAD;
            if (head >= 0 && head < mHeadViews.size()) {
                View view = mHeadViews.get(head);
                // A view can have only one parent, and adding a view that already has one throws,
                // so it is detached from any earlier parent first.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Replaces the view's own params with RecyclerView's LayoutParams at full width
                // and wrapped height.
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // The empty body exists only because ViewHolder is abstract.
                return new ViewHolder(view) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Heads are not bound; they show whatever the caller set on the view.
            if (position >= mHeadViews.size()) {
                inner.onBindViewHolder(holder, position - mHeadViews.size());
            }
        }

        @Override
        public int getItemCount() {
            return mHeadViews.size() + inner.getItemCount();
        }
    }
}
