/*
 * Checks the tickets list in Robolectric. With the sample data served, tickets are loaded through
 * Api.all, a TicketFragment is put into the content frame, and the test waits until the frame's
 * text shows Week Pass just before Day Pass. It then taps the Day Pass row and expects an
 * ACTION_VIEW intent for that ticket's URL. The row helper finds that row in the view tree.
 */
package com.oblatec.stlcbw.view.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.oblatec.stlcbw.Host;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.data.Ticket;
import com.oblatec.stlcbw.networking.Api;
import com.oblatec.stlcbw.view.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 20, Tickets: nothing in the app opens TicketFragment; as its issue says, it is opened by a
 * fragment transaction after Api.all(context, Ticket.class, "").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TicketTest {
    @BeforeClass
    public static void serve() throws Exception {
        Host.serve("stubs/sample-data.json");
    }

    @Test
    public void ticketsAreListedAndATapOpensTheTicketsUrl() throws Exception {
        Host.synced();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Api.all(activity, Ticket.class, "");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new TicketFragment()).commit();
        View content = activity.findViewById(R.id.flContent);
        // commit() only schedules the transaction, so the list is not there yet and the test has
        // to wait. The wait must end with idleUntil returning true, and the newline between the
        // two names also checks that Week Pass comes first.
        assertTrue(Host.idleUntil(() -> Host.text(content).contains("Week Pass\nDay Pass")));

        row(content, "Day Pass").performClick();
        // A tap that started nothing would give null here, and the test would fail at getAction.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/tickets/day-pass", intent.getDataString());
        assertEquals(0, Host.redrawsOfTheFirstListAfterComingBack(activity));
    }

    /**
     * For each RecyclerView it meets, returns the first direct child whose text contains the given
     * string, a substring match. When no child matches, or the view is not a list, it searches the
     * children in order and returns null if nothing matches.
     */
    private static View row(View root, String text) {
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Host.text(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = row(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
