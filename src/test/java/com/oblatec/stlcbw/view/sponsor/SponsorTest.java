/*
 * Drives the sponsors screen in Robolectric: the sample data is served once for the class, the
 * screen is opened by clicking a side-menu row, and the first RecyclerView under the content frame
 * is checked for its row count, view types and header texts, and for where image taps lead. The
 * tap helper clicks one image and returns the data URI of the ACTION_VIEW intent that the click
 * started. The find helper searches the view tree for the list.
 */
package com.oblatec.stlcbw.view.sponsor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatec.stlcbw.Host;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.view.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 13, Sponsors: a header row per tier, its sponsors by name two to a row, a tap opens the
 * sponsor's site. Sample data: "Presenting Sponsors" holds Arch City Hops, Barley Bank and Cask & Co.
 * (empty siteUrl); "Supporting Sponsors" holds Delmar Glassworks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SponsorTest {
    /**
     * Runs once, before any test of the class, so every test reads the same served sample file.
     */
    @BeforeClass
    public static void serve() throws Exception {
        Host.serve("stubs/sample-data.json");
    }

    @Test
    public void sponsorsShowTiersTwoToARowAndATapOpensTheSite() throws Exception {
        Host.synced();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.menu_list_view);
        // The child index, item position and row id are all 6, so the seventh menu row must
        // already be laid out as the seventh child of the menu list.
        menu.performItemClick(menu.getChildAt(6), 6, 6);
        Host.idleUntil(() -> true);
        RecyclerView list = find(activity.findViewById(R.id.flContent));
        // Four sponsors give three rows. Presenting has three, which at two to a row fill two
        // rows, and Supporting has one, which fills one. Each tier's header sits on its first row
        // rather than in a row of its own, and all three rows must be laid out as children.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, list.getChildCount());

        View presenting = null;
        View supporting = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.header_text);
            int type = list.getAdapter().getItemViewType(list.getChildAdapterPosition(row));
            // A row that carries a header_text view must have view type 0, and any other row must
            // have type 1.
            assertEquals(header == null ? 1 : 0, type);
            if (header != null && header.getText().toString().equals("Presenting Sponsors")) {
                presenting = row;
            } else if (header != null) {
                assertEquals("Supporting Sponsors", header.getText().toString());
                supporting = row;
            }
        }
        // The adapter row just after the Presenting header row holds that tier's third sponsor,
        // Cask & Co., and has no header.
        View second = list.findViewHolderForAdapterPosition(list.getChildAdapterPosition(presenting) + 1).itemView;
        assertNull(second.findViewById(R.id.header_text));

        assertEquals("https://example.com/sponsors/arch-city-hops", tap(activity, presenting, R.id.left_image_view));
        assertEquals("https://example.com/sponsors/barley-bank", tap(activity, presenting, R.id.right_image_view));
        assertEquals("https://example.com/sponsors/delmar-glassworks", tap(activity, supporting, R.id.left_image_view));
        // Delmar Glassworks is alone in its tier, so the right half of its row gets no click
        // listener.
        assertFalse(supporting.findViewById(R.id.right_image_view).hasOnClickListeners());
        // Cask & Co. has an empty siteUrl: its tap opens nothing.
        second.findViewById(R.id.left_image_view).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Cask & Co. is the third of three, so its row has no right-hand sponsor to tap.
        assertFalse(second.findViewById(R.id.right_image_view).hasOnClickListeners());
        assertEquals(0, Host.redrawsOfTheFirstListAfterComingBack(activity));
    }

    /**
     * Robolectric's getNextStartedActivity takes the intent off the shadow's queue, so each call
     * sees only what its own tap started. A tap that starts nothing gives null, and the test then
     * fails with a NullPointerException at getAction.
     */
    private static String tap(MainActivity activity, View row, int image) {
        row.findViewById(image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Searches depth-first in child order and returns the first RecyclerView it meets, the root
     * included, or null when there is none. A view that is not a ViewGroup ends the loop at once
     * through its condition.
     */
    private static RecyclerView find(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
