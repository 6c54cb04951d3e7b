/*
 * Flattens groups into one list by recomputing each group's row count from the subclass's
 * getChildrenCount, hasHeader and hasFooter on every call. Nothing is cached, so the subclass's
 * data is the only state, and each position lookup takes time linear in the number of groups.
 * onCreateViewHolder picks a layout by row type, and onBindViewHolder dispatches to the header,
 * footer or child binder and sets a click listener that reports header and child taps. After the
 * data changes, the subclass must call a notify helper so the right rows are rebound.
 */
package com.example.administrator.lc_dvr.common.adapter.groupadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter for a list of groups: each group is an optional header row, its child rows
 * and an optional footer row, laid out one group after another. Subclasses give the counts, the
 * layouts and the binding; this class maps adapter positions to (group, child) and back.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * The view types double as row types; GroupedGridLayoutManager checks TYPE_CHILD to give
     * children one span and every other row the full width.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected Context mContext;
    private OnHeaderClickListener mOnHeaderClickListener;
    private OnChildClickListener mOnChildClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_HEADER) {
            // viewType is passed on, but here it is always TYPE_HEADER, in the branches below
            // TYPE_FOOTER or TYPE_CHILD, so a subclass cannot use it to choose among several
            // layouts.
            layout = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int type = judgeType(position);
        // Computed once for binding; the click listener below recomputes it from the holder's
        // current position.
        final int groupPosition = getGroupPositionForPosition(position);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, groupPosition);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, groupPosition);
        } else {
            onBindChildViewHolder(holder, groupPosition, getChildPositionForPosition(groupPosition, position));
        }
        // A fresh listener replaces the old one on each bind, so a recycled holder never keeps its
        // previous row's listener; footer rows report no clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions are worked out at click time, so rows added or removed since binding count.
                int position = holder.getAdapterPosition();
                // NO_POSITION comes while the row is being removed, or after notifyDataSetChanged
                // before the next layout, when no valid group or child can be worked out.
                if (position == RecyclerView.NO_POSITION) return;
                int type = judgeType(position);
                int group = getGroupPositionForPosition(position);
                if (type == TYPE_HEADER) {
                    if (mOnHeaderClickListener != null)
                        mOnHeaderClickListener.onHeaderClick(GroupedRecyclerViewAdapter.this, holder, group);
                } else if (type == TYPE_CHILD && mOnChildClickListener != null) {
                    mOnChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, group,
                            getChildPositionForPosition(group, position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example used below: two groups with headers, no footers and 3 and 2 children give 4 + 3
        // = 7 rows, group 0 at positions 0-3 and group 1 at 4-6.
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += countGroupItem(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return judgeType(position);
    }

    /** Rows of one group: header, children, footer. */
    int countGroupItem(int groupPosition) {
        int count = getChildrenCount(groupPosition);
        if (hasHeader(groupPosition)) count++;
        if (hasFooter(groupPosition)) count++;
        return count;
    }

    /** Adapter position of the group's first row. */
    int getPositionForGroupStart(int groupPosition) {
        int position = 0;
        for (int i = 0; i < groupPosition; i++) {
            position += countGroupItem(i);
        }
        return position;
    }

    /** TYPE_HEADER, TYPE_FOOTER or TYPE_CHILD for an adapter position. */
    int judgeType(int position) {
        // Only meaningful below getItemCount; past the end the group is -1 and is passed as such
        // to the subclass's hasHeader and hasFooter.
        int groupPosition = getGroupPositionForPosition(position);
        int offset = position - getPositionForGroupStart(groupPosition);
        if (hasHeader(groupPosition) && offset == 0) return TYPE_HEADER;
        // The footer is the group's last row: with a header, 3 children and a footer,
        // countGroupItem is 5, so the footer is at offset 4.
        if (hasFooter(groupPosition) && offset == countGroupItem(groupPosition) - 1) return TYPE_FOOTER;
        return TYPE_CHILD;
    }

    /** Group of an adapter position, or -1 past the end. */
    int getGroupPositionForPosition(int position) {
        // Walks the running totals: position 4 is not below 4, the end of group 0, but is below 7,
        // so it belongs to group 1.
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += countGroupItem(i);
            if (position < count) return i;
        }
        return -1;
    }

    /** Child index within the group of an adapter position, or -1 on its header or footer. */
    int getChildPositionForPosition(int groupPosition, int position) {
        // Position 5: group 1 starts at 4, so the offset is 1, and removing the header leaves
        // child 0.
        int offset = position - getPositionForGroupStart(groupPosition);
        if (hasHeader(groupPosition)) offset--;
        // The header gives -1 after the decrement and a footer gives the child count, so both map
        // to -1.
        return offset >= 0 && offset < getChildrenCount(groupPosition) ? offset : -1;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void notifyGroupChanged(int groupPosition) {
        // Refreshes every row of the group, header and footer included; a change in the group's
        // row count is not covered by a range change and needs notifyDataChanged.
        notifyItemRangeChanged(getPositionForGroupStart(groupPosition), countGroupItem(groupPosition));
    }

    public void notifyChildChanged(int groupPosition, int childPosition) {
        // The child index is shifted past the header: group 1, child 1 gives 4 + 1 + 1 = 6.
        int position = getPositionForGroupStart(groupPosition) + childPosition;
        if (hasHeader(groupPosition)) position++;
        notifyItemChanged(position);
    }

    /**
     * The click listener reads this field at click time, so a change reaches rows already bound;
     * null stops header clicks from being reported.
     */
    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    /**
     * Same as for headers: the change takes effect without rebinding, and null silences child
     * clicks.
     */
    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }
}
