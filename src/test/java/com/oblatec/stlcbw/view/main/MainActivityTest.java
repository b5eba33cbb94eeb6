/*
 * Shared fixture and helpers for the main-screen tests, and imported by InboxTest. serve loads the
 * sample stub data once per class and swaps its messages for four timed relative to NOW. synced
 * clears MainActivity's static load state before each test and requires a successful sync. start
 * builds and sets up an activity. The tests read the drawer menu adapter for the news badge and
 * pop Intents from Robolectric's shadow to see where taps leave the app. They also page the
 * carousel's ViewPager to find slides by title, and step the drawer and toolbar through back
 * navigation.
 */
package com.oblatec.stlcbw.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblatec.stlcbw.Host;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.data.Message;
import com.oblatec.stlcbw.networking.Api;
import com.oblatec.stlcbw.view.help.HelpDetailFragment;
import com.oblatec.stlcbw.view.help.HelpFragment;
import com.oblatec.stlcbw.view.sponsor.SponsorFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Jobs 2 (news badge), 14 (menu footer), 15 (menu slides) and 19 (back navigation). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainActivityTest {
    /**
     * Taken once, in seconds, when the class loads. Every timed message here and InboxTest's
     * expected date derive from it, so they agree within one run.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    /** The sample's messages give way to ones timed from now: two sent news, a location message, a future one. */
    @BeforeClass
    public static void serve() throws Exception {
        Host.serve("stubs/sample-data.json");
        // Removes the sample's four messages by their ids, whose numbers run from 1 to 4, so that
        // only the messages put below remain.
        for (int i = 1; i <= 4; i++) {
            Host.service.remove("message", "mesg0000000" + i + "-8e5a-4c3d-b261");
        }
        // Send times are two hours ago, one hour ago, ten minutes ago and one day ahead.
        Host.service.put("message", "mesgtest0001-push", message("push", "Pushed", "", NOW - 7200));
        Host.service.put("message", "mesgtest0002-inbox", message("inbox", "Newest <b>news</b>", "", NOW - 3600));
        Host.service.put("message", "mesgtest0003-location", message("location", "Here", "", NOW - 600));
        Host.service.put("message", "mesgtest0004-future", message("inbox", "Later", "", NOW + 86400));
    }

    /**
     * Builds the attribute map the stub service stores for one message. Every time is boxed as a
     * Double, and send, create and update share one instant; the message type id is the same for
     * all.
     */
    static Map<String, Object> message(String kind, String body, String photoUrl, long sendAt) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("messageTypeId", "mtyp00000001-3f7b-42c9-ae15");
        attributes.put("kind", kind);
        attributes.put("message", body);
        attributes.put("photoUrl", photoUrl);
        attributes.put("sendAt", (double) sendAt);
        attributes.put("createdAt", (double) sendAt);
        attributes.put("updatedAt", (double) sendAt);
        return attributes;
    }

    @Before
    public void synced() throws Exception {
        // These are static, so they outlive an activity and would carry one test's pending load
        // into the next without this reset.
        MainActivity.loadClass = null;
        MainActivity.loadID = "";
        // A failed sync stops the test here, before any activity starts.
        assertTrue(Host.synced());
    }

    static MainActivity start() throws Exception {
        // setup() takes the activity through create, start, resume and becoming visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> true);
        return main;
    }

    static String badge(MainActivity main) {
        // Builds a fresh row 0 from the adapter instead of reading the one on screen, so the
        // result reflects the adapter's current count. A hidden unread_view reads as "".
        View row = main.adapter.getView(0, null, main.mListView);
        return row.findViewById(R.id.unread_view).getVisibility() != View.VISIBLE ? ""
                : ((TextView) row.findViewById(R.id.unread_text)).getText().toString();
    }

    static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    static String opened(MainActivity main) {
        // Pops the next started Intent, so each call consumes one. If nothing was started the
        // Intent is null and the next line throws, failing the test.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    static SharedPreferences prefs(MainActivity main) {
        return PreferenceManager.getDefaultSharedPreferences(main);
    }

    @Test
    public void newsBadgeCountsSentNewsLessSeenAndFollowsNewData() throws Exception {
        // Written before start so the activity reads a seen count of 1: two sent news less one
        // seen gives "1".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("NEWS_COUNT", 1).commit();
        MainActivity main = start();
        assertEquals("1", badge(main));

        // Sent one minute ago, so once Realm has it there are three sent news; less one seen, that
        // gives "2".
        Host.service.put("message", "mesgtest0005-arrived", message("inbox", "Arrived", "", NOW - 60));
        try {
            Api.all(main, Message.class, "");
            assertTrue(Host.idleUntil(() -> "2".equals(badge(main))));
        } finally {
            Host.service.remove("message", "mesgtest0005-arrived");
        }

        // With nine seen against three sent, the badge is hidden once it is recomputed.
        prefs(main).edit().putInt("NEWS_COUNT", 9).commit();
        main.updateNewsBadge();
        assertEquals("", badge(main));
    }

    @Test
    public void footerOpensLyftOrItsStoreDialogTheSocialPageAndTheStudioSite() throws Exception {
        MainActivity main = start();
        // Without the ride app installed, the tap shows a dialog naming it; its button opens the
        // store page and closes the dialog.
        main.findViewById(R.id.footer_uber).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().contains("Lyft app"));
        dialog.findViewById(R.id.dialog_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=me.lyft.android&hl=en", opened(main));
        assertFalse(dialog.isShowing());

        // Once the package is registered with the shadow package manager, the same tap opens the
        // app's own URI scheme instead.
        PackageInfo lyft = new PackageInfo();
        lyft.packageName = "me.lyft.android";
        shadowOf(main.getPackageManager()).installPackage(lyft);
        main.findViewById(R.id.footer_uber).performClick();
        assertEquals("lyft://", opened(main));

        main.findViewById(R.id.footer_facebook).performClick();
        assertEquals("http://www.facebook.com/STLCraftBeerWeek", opened(main));
        // The menu's row 7 holds p3_layout, whose tap opens the studio site.
        main.adapter.getView(7, null, main.mListView).findViewById(R.id.p3_layout).performClick();
        assertEquals("http://examplestudio.example/", opened(main));
    }

    @Test
    public void slideOpensTheBrowserOrTheScreenItsLinkNames() throws Exception {
        MainActivity main = start();
        // A slide linking to the web starts a view Intent and leaves the content frame empty.
        tapSlide(main, "Festival week is here");
        assertEquals("https://example.com/tickets", opened(main));
        assertEquals(null, content(main));

        // A slide naming a screen swaps in that fragment without starting any activity.
        tapSlide(main, "Meet our sponsors");
        Host.idleUntil(() -> true);
        assertTrue(content(main) instanceof SponsorFragment);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Steps the carousel's first child pager to each index without animation, then idles the main
     * looper so pages lay out. It clicks the first laid-out page whose header matches; neighbour
     * pages are laid out too, so a match can come before its own index. The test fails when no
     * page carries the title.
     */
    static void tapSlide(MainActivity main, String title) {
        ViewPager pager = (ViewPager) main.carouselView.getChildAt(0);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                if (title.equals(((TextView) page.findViewById(R.id.header_txt)).getText().toString())) {
                    page.performClick();
                    return;
                }
            }
        }
        fail("no slide " + title);
    }

    @Test
    public void backPopsTheAnswerThenReopensTheMenuLockedAtTheRoot() throws Exception {
        MainActivity main = start();
        // Row 5 opens the help list; the drawer closes, and the navigation icon becomes the
        // back-home button.
        main.mListView.performItemClick(null, 5, 5);
        Host.idleUntil(() -> true);
        settle(main.mDrawer);
        assertFalse(main.mDrawer.isDrawerOpen(GravityCompat.START));
        assertEquals(R.drawable.stlcbw_back_home_btn, icon(main));

        // Opening an answer pushes the detail screen with the plain back icon, and the navigation
        // button pops it again.
        recycler(content(main).getView()).findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.idleUntil(() -> true);
        assertTrue(content(main) instanceof HelpDetailFragment);
        assertEquals(R.drawable.stlcbw_back_btn, icon(main));

        navigationButton(main).performClick();
        Host.idleUntil(() -> true);
        assertTrue(content(main) instanceof HelpFragment);
        assertEquals(R.drawable.stlcbw_back_home_btn, icon(main));

        // At the root, back reopens the drawer and locks it open, and the activity keeps running.
        main.onBackPressed();
        settle(main.mDrawer);
        assertTrue(main.mDrawer.isDrawerOpen(GravityCompat.START));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, main.mDrawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(main.isFinishing());
    }

    /** Runs the drawer's slide to its end, as drawing frames would. */
    static void settle(DrawerLayout drawer) {
        // 50 steps of 20 ms advance one second of looper time. computeScroll after each step moves
        // the drawer's scroller.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    static int icon(MainActivity main) {
        // The resource id the navigation drawable was created from, so icons compare by id.
        return shadowOf(main.mToolbar.getNavigationIcon()).getCreatedFromResId();
    }

    static View navigationButton(MainActivity main) {
        // Returns the first ImageButton child, which is how the Toolbar holds its navigation
        // button.
        for (int i = 0; i < main.mToolbar.getChildCount(); i++) {
            if (main.mToolbar.getChildAt(i) instanceof ImageButton) {
                return main.mToolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    /**
     * Depth-first search for the first RecyclerView at or under view; answers null when there is
     * none.
     */
    static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
