/*
 * Robolectric tests that mount two list adapters in a RecyclerView inside a bare activity and read
 * back the bound rows. show() attaches the adapter and runs the main looper so rows are laid out,
 * and text() then reads a TextView from the row at a position. One test checks the news adapter's
 * title, date and tap callback; the other checks that a CommonRecyclerAdapter subclass has convert
 * called for each row with its position and item.
 */
package com.example.administrator.lc_dvr.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.bean.NewsBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lc.device.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The feed's list helpers as a screen shows them: rows bound from their data, taps reported. */
@RunWith(RobolectricTestRunner.class)
public class ListHelpersTest {

    private static RecyclerView show(RecyclerView.Adapter<?> adapter) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        rv.setAdapter(adapter);
        host.setContentView(rv);
        // Running the looper's pending work gives the RecyclerView its layout pass; before it,
        // findViewHolderForAdapterPosition finds no holder and text() would fail with a
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv;
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void newsRowsShowTheirItemAndATapGivesItsPosition() {
        // Gson builds the two beans from JSON with only title, icon and ctime set; row 1 must then
        // show the second entry's title and ctime.
        ArrayList<NewsBean> news = new Gson().fromJson("[{\"title\":\"Road works\",\"icon\":\"n/1.png\",\"ctime\":\"2024-05-01\"},"
                + "{\"title\":\"New service point\",\"icon\":\"n/2.png\",\"ctime\":\"2024-05-02\"}]", new TypeToken<ArrayList<NewsBean>>() {}.getType());
        List<Integer> taps = new ArrayList<>();
        RecyclerView rv = show(new AdapterRecyclerViewNews(Robolectric.buildActivity(Activity.class).get(), news, taps::add));
        assertEquals("New service point", text(rv, 1, R.id.newsTitle));
        assertEquals("2024-05-02", text(rv, 1, R.id.newsDate));
        // The click goes to the contentLay child rather than the row itself, and the taps::add
        // callback records position 1.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contentLay).performClick();
        assertEquals(Arrays.asList(1), taps);
    }

    @Test
    public void commonAdapterConvertsEachItemInItsRow() {
        RecyclerView rv = show(new CommonRecyclerAdapter(Robolectric.buildActivity(Activity.class).get(), R.layout.view_type, Arrays.asList("A", "B")) {
            @Override
            public void convert(RecyclerViewHolder h, Object item, int pos) {
                ((TextView) h.itemView.findViewById(R.id.typeTxt)).setText(pos + ":" + item);
            }
        });
        assertEquals(2, rv.getAdapter().getItemCount());
        // Position 1 holds "B", so convert writing pos + ":" + item gives "1:B".
        assertEquals("1:B", text(rv, 1, R.id.typeTxt));
    }
}
