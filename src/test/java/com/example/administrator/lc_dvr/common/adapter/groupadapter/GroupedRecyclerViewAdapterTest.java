package com.example.administrator.lc_dvr.common.adapter.groupadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupedRecyclerViewAdapterTest {

    /** Group 0: header, a, b. Group 1: header, c, d, e, footer. */
    static class Adapter extends GroupedRecyclerViewAdapter {
        final List<List<String>> groups = new ArrayList<>();

        Adapter(Context context) {
            super(context);
            groups.add(new ArrayList<>(Arrays.asList("a", "b")));
            groups.add(new ArrayList<>(Arrays.asList("c", "d", "e")));
        }

        public int getGroupCount() { return groups.size(); }
        public int getChildrenCount(int g) { return groups.get(g).size(); }
        public boolean hasHeader(int g) { return true; }
        public boolean hasFooter(int g) { return g == 1; }
        public int getHeaderLayout(int viewType) { return android.R.layout.simple_list_item_1; }
        public int getFooterLayout(int viewType) { return android.R.layout.simple_list_item_1; }
        public int getChildLayout(int viewType) { return android.R.layout.simple_list_item_1; }
        public void onBindHeaderViewHolder(BaseViewHolder h, int g) { h.setText(android.R.id.text1, "header " + g); }
        public void onBindFooterViewHolder(BaseViewHolder h, int g) { h.setText(android.R.id.text1, "footer " + g); }
        public void onBindChildViewHolder(BaseViewHolder h, int g, int c) { h.setText(android.R.id.text1, groups.get(g).get(c)); }
    }

    private static String text(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void rowsSpansClicksAndNotifyFollowTheGroups() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Adapter adapter = new Adapter(activity);
        RecyclerView rv = new RecyclerView(activity);
        GroupedGridLayoutManager manager = new GroupedGridLayoutManager(activity, 3, adapter);
        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(8, adapter.getItemCount());
        String[] rows = {"header 0", "a", "b", "header 1", "c", "d", "e", "footer 1"};
        for (int i = 0; i < rows.length; i++) assertEquals(rows[i], text(rv, i));
        // headers and footers take the whole row, children one column
        assertEquals(3, manager.getSpanSizeLookup().getSpanSize(3));
        assertEquals(1, manager.getSpanSizeLookup().getSpanSize(4));
        assertEquals(3, manager.getSpanSizeLookup().getSpanSize(7));

        final List<String> clicks = new ArrayList<>();
        adapter.setOnHeaderClickListener((a, h, g) -> clicks.add("header " + g));
        adapter.setOnChildClickListener((a, h, g, c) -> clicks.add("child " + g + "/" + c));
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        rv.findViewHolderForAdapterPosition(5).itemView.performClick();
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        rv.findViewHolderForAdapterPosition(7).itemView.performClick();
        assertEquals(Arrays.asList("header 1", "child 1/1", "child 0/1"), clicks);

        adapter.groups.get(1).set(1, "D");
        adapter.groups.get(0).set(0, "A");
        adapter.notifyChildChanged(1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("D", text(rv, 5));
        assertEquals("a", text(rv, 1));
        adapter.notifyGroupChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", text(rv, 1));

        // a group removed: the rows and clicks of the next group move up
        adapter.groups.remove(0);
        adapter.notifyDataChanged();
        shadowOf(Looper.getMainLooper()).idle();
        clicks.clear();
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Arrays.asList("child 0/2"), clicks);
    }
}
