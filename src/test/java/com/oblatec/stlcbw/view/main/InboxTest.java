/*
 * Drives the Breaking News screen, opened from drawer row 0, through MainActivityTest's stub
 * server and helpers. The class reuses that server's four timed messages, but gives the push
 * message a link and a photo. Each test starts a fresh MainActivity after the shared per-test sync
 * and reads rows from the inbox's RecyclerView by adapter position. The tests check that only sent
 * news shows, newest first. They check that opening the list records the shown count in NEWS_COUNT
 * and clears the badge, that link and photo taps open a browser Intent or a dialog, and that a
 * refresh broadcast requeries a list that is already open.
 */
package com.oblatec.stlcbw.view.main;

import static com.oblatec.stlcbw.view.main.MainActivityTest.NOW;
import static com.oblatec.stlcbw.view.main.MainActivityTest.badge;
import static com.oblatec.stlcbw.view.main.MainActivityTest.content;
import static com.oblatec.stlcbw.view.main.MainActivityTest.message;
import static com.oblatec.stlcbw.view.main.MainActivityTest.opened;
import static com.oblatec.stlcbw.view.main.MainActivityTest.prefs;
import static com.oblatec.stlcbw.view.main.MainActivityTest.recycler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.oblatec.stlcbw.Host;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.utilities.NotificationUtility;
import com.oblatec.stlcbw.data.Message;
import com.oblatec.stlcbw.networking.Api;
import com.oblatec.stlcbw.view.inbox.InboxFragment;

import io.realm.Realm;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Job 3: Breaking News, the first menu row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class InboxTest {
    /**
     * An android.resource URI for the app's own launcher drawable, used as the pushed message's
     * photo.
     */
    static final String PHOTO = "android.resource://com.oblatec.stlcbw/drawable/ic_launcher";

    @BeforeClass
    public static void serve() throws Exception {
        // The shared setup runs first, so the put below replaces its plain push message under the
        // same id, keeping the send time two hours before NOW.
        MainActivityTest.serve();
        Host.service.put("message", "mesgtest0001-push",
                message("push", "Tap <a href=\"example.com/news\">here</a>", PHOTO, NOW - 7200));
    }

    @Before
    public void synced() throws Exception {
        // Reuses the shared reset of MainActivity's static load fields and the assertion that
        // Host's sync succeeds.
        new MainActivityTest().synced();
    }

    /**
     * The common opening path for the later tests: start, tap drawer row 0, let queued work run,
     * and require an InboxFragment in the content frame.
     */
    static MainActivity openInbox() throws Exception {
        MainActivity main = MainActivityTest.start();
        main.mListView.performItemClick(null, 0, 0);
        Host.idleUntil(() -> true);
        assertTrue(content(main) instanceof InboxFragment);
        return main;
    }

    static RecyclerView list(MainActivity main) {
        return recycler(content(main).getView());
    }

    static View row(MainActivity main, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and the
        // itemView access would then throw; the tests read rows 0 to 2 only.
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSentNewsNewestFirstAndMarksThemSeen() throws Exception {
        MainActivity main = MainActivityTest.start();
        // NEWS_COUNT is unset, so both sent news messages count as unread.
        assertEquals("2", badge(main));
        main.mListView.performItemClick(null, 0, 0);
        Host.idleUntil(() -> true);
        assertTrue(content(main) instanceof InboxFragment);
        assertEquals(" Breaking News ", main.mToolbar_title.getText().toString());

        // Only the push and inbox messages are listed; the location message and the one due a day
        // ahead are left out.
        assertEquals(2, list(main).getAdapter().getItemCount());
        // Builds the expected date the way the row shows it: three spaces before the time, English
        // month names, Chicago time, then upper-cased. NOW is in seconds, hence the multiplication
        // by 1000.
        SimpleDateFormat date = new SimpleDateFormat("MMM d   h:mm a", Locale.ENGLISH);
        date.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        assertEquals(date.format(new Date((NOW - 3600) * 1000)).toUpperCase(), text(row(main, 0), R.id.date_text_view));
        // Row 0 is the inbox message sent at NOW - 3600, ahead of the push at NOW - 7200, and its
        // <b> markup does not appear in the plain text.
        assertEquals("Newest news", text(row(main, 0), R.id.text_view));
        // The anchor shows only its label; the link itself survives as a span, which the next test
        // reads.
        assertEquals("Tap here", text(row(main, 1), R.id.text_view));

        // Opening the list stores both shown rows as seen, and with two sent and two seen the
        // badge is hidden.
        assertEquals(2, prefs(main).getInt("NEWS_COUNT", 0));
        assertEquals("", badge(main));
    }

    @Test
    public void linkOpensTheBrowserWithSchemeAddedAndPhotoOpensTheViewer() throws Exception {
        MainActivity main = openInbox();
        TextView body = (TextView) row(main, 1).findViewById(R.id.text_view);
        // Collects every ClickableSpan across the whole body; the single anchor must give exactly
        // one.
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.getText().length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(body);
        assertEquals("http://example.com/news", opened(main));

        // No dialog exists before the tap, so the dialog found after it can only come from the
        // photo click.
        assertNull(ShadowDialog.getLatestDialog());
        row(main, 1).findViewById(R.id.photo_view).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
    }

    /**
     * A message sent just after the list opened is outside its query until the push's refresh
     * broadcast queries again.
     */
    @Test
    public void refreshBroadcastRedrawsTheOpenListAndMarksItSeen() throws Exception {
        MainActivity main = openInbox();
        // In seconds, like sendAt; this is no earlier than the moment the open list ran its query.
        long sentAt = System.currentTimeMillis() / 1000;
        Host.service.put("message", "mesgtest0006-late", message("inbox", "Late news", "", sentAt));
        try {
            // Fetches messages into Realm, then waits until the late message is stored there.
            Api.all(main, Message.class, "");
            assertTrue(Host.idleUntil(() -> Realm.getDefaultInstance().where(Message.class)
                    .equalTo("id", "mesgtest0006-late").findFirst() != null));
        } finally {
            // Removed whether or not the wait succeeded, because the stub service is shared by
            // every test in the class.
            Host.service.remove("message", "mesgtest0006-late");
        }
        // Spins until the clock's second is past sentAt, so any query made from now on runs
        // strictly after the message's send time.
        while (System.currentTimeMillis() / 1000 <= sentAt) {
            Thread.sleep(50);
        }
        // The open list still holds its first query's two rows, even though Realm has the new
        // message.
        assertEquals(2, list(main).getAdapter().getItemCount());

        // After the refresh the list holds three rows with the late message first, as the newest,
        // and NEWS_COUNT follows to 3.
        NotificationUtility.refreshInbox(main);
        Host.idleUntil(() -> true);
        assertEquals(3, list(main).getAdapter().getItemCount());
        assertEquals("Late news", text(row(main, 0), R.id.text_view));
        assertEquals(3, prefs(main).getInt("NEWS_COUNT", 0));
    }
}
