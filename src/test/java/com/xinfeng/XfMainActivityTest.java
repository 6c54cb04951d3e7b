/*
 * Starts XfMainActivity under Robolectric and checks that its title is visible and reads 新风.
 */
package com.xinfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lc.device.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XfMainActivityTest {

    @Test
    public void opensTheXinfengScreen() {
        XfMainActivity activity = Robolectric.setupActivity(XfMainActivity.class);
        TextView title = activity.findViewById(R.id.xfTitle);
        // isShown also requires every ancestor of the title to be visible.
        assertTrue(title.isShown());
        assertEquals("新风", title.getText().toString());
    }
}
