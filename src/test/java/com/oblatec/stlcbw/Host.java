package com.oblatec.stlcbw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.networking.ApiEtag;

import eventservice.EventService;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests and the start: the event-service stand-in on 127.0.0.1 with the app's
 * service settings pointed at it, a main-looper wait, and the visible text of a screen.
 */
public class Host {
    public static EventService service;

    public static EventService serve(String dataFile) throws Exception {
        if (service != null) {
            service.stop();
        }
        service = EventService.start(dataFile);
        Constant.API_URL = service.url();
        Constant.ANONYMOUS_URL = service.url() + "anonymous";
        return service;
    }

    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** The sync has landed once every type of Api.refreshAll has stored its ETag. */
    public static boolean synced() throws InterruptedException {
        return idleUntil(() -> Realm.getDefaultInstance().where(ApiEtag.class).findAll().size() >= 11);
    }

    /**
     * Leaves the screen in flContent for another one kept on the back stack and comes back, so its
     * view is built again, then writes to Realm: answers how often the first view's list was told
     * to redraw.
     */
    public static int redrawsOfTheFirstListAfterComingBack(AppCompatActivity activity) throws Exception {
        View content = activity.findViewById(R.id.flContent);
        RecyclerView list = (RecyclerView) ((ViewGroup) content.findViewById(R.id.realm_recycler_view)).getChildAt(0);
        int[] redraws = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new Fragment()).addToBackStack(null).commit();
        idleUntil(() -> true);
        activity.getSupportFragmentManager().popBackStack();
        idleUntil(() -> true);
        Realm.getDefaultInstance().executeTransaction(realm -> { });
        return redraws[0];
    }

    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        text(view, out);
        return out.toString();
    }

    private static void text(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The text of each carousel page, swiped to in turn. */
    public static List<String> slides(View carousel) throws InterruptedException {
        ViewPager slides = (ViewPager) ((ViewGroup) carousel).getChildAt(0);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < slides.getAdapter().getCount(); i++) {
            slides.setCurrentItem(i, false);
            idleUntil(() -> true);
            for (int c = 0; c < slides.getChildCount(); c++) {
                View page = slides.getChildAt(c);
                if (page.getLeft() == slides.getScrollX()) {
                    pages.add(text(page).trim().replace('\n', '|'));
                }
            }
        }
        return pages;
    }
}
