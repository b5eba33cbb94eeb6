/*
 * Drives adapters and a view directly, with no screen: NotificationAdapter's switch row and the
 * session id it stores, the map and menu-slide Realm adapters' binding and click callbacks, and
 * MapImageView's drag panning. The click callbacks write their item into tapped so the test can
 * check identity with assertSame. The pan test places a 2000 x 2000 image in a 1000 x 1000 parent
 * and reads the translation from the image matrix after synthetic touches.
 */
package com.oblatec.stlcbw.view.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Matrix;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatec.stlcbw.Host;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.ui.MapImageView;
import com.oblatec.stlcbw.common.utilities.NotificationUtility;
import com.oblatec.stlcbw.data.Map;
import com.oblatec.stlcbw.data.MenuSlide;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 21: the components no screen uses, each used as a caller would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ComponentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One-slot holder written by the click callbacks and read back by assertSame.
     */
    private final Object[] tapped = new Object[1];

    @BeforeClass
    public static void serve() throws Exception {
        Host.serve("stubs/sample-data.json");
    }

    @Test
    public void notificationSwitchStoresAndRemovesTheSessionId() {
        // Position 1 is the session-two row; checking its switch stores cherrySessionTwo, which
        // checkInitial then reads back.
        NotificationAdapter adapter = new NotificationAdapter(app, NotificationUtility.types());
        View row = adapter.getView(1, null, new FrameLayout(app));
        assertEquals("SESSION TWO", ((TextView) row.findViewById(R.id.text_view)).getText().toString());
        ((CompoundButton) row.findViewById(R.id.check)).setChecked(true);
        assertTrue(NotificationUtility.checkInitial("cherrySessionTwo", app));

        // Shown again (the list redrawn), the row starts on and the id stays stored.
        row = adapter.getView(1, null, new FrameLayout(app));
        CompoundButton check = row.findViewById(R.id.check);
        assertTrue(check.isChecked());
        assertTrue(NotificationUtility.checkInitial("cherrySessionTwo", app));
        check.setChecked(false);
        assertFalse(NotificationUtility.checkInitial("cherrySessionTwo", app));
        // Unchecking both removes the id and dims the label to exactly 0.5; the delta is 0.
        assertEquals(0.5f, row.findViewById(R.id.text_view).getAlpha(), 0f);
    }

    @Test
    public void mapListRowShowsTheMapsNameAndATapHandsItOn() throws Exception {
        Host.synced();
        RealmResults<Map> maps = Realm.getDefaultInstance().where(Map.class).findAll();
        MapListRealmAdapter adapter = new MapListRealmAdapter(app, maps, item -> tapped[0] = item);
        // The adapter entry points are called directly with a FrameLayout parent, the way a
        // RecyclerView would call them.
        MapListRealmAdapter.ViewHolder row = adapter.createViewHolder(new FrameLayout(app), 0);
        // Position 1 binds the second map in the results, named Downtown in the sample data.
        adapter.bindViewHolder(row, 1);
        assertEquals("Downtown", row.nameTextView.getText().toString());
        row.itemView.performClick();
        // The callback must receive the very object held at that position of the results.
        assertSame(maps.get(1), tapped[0]);
    }

    @Test
    public void menuSlideRowShowsTitleAndCaptionAndATapHandsItOn() throws Exception {
        Host.synced();
        // Sorted by sortOrder ascending, so position 0 is the first carousel slide.
        RealmResults<MenuSlide> slides = Realm.getDefaultInstance().where(MenuSlide.class).findAllSorted("sortOrder", Sort.ASCENDING);
        MenuSlideRealmAdapter adapter = new MenuSlideRealmAdapter(app, slides, item -> tapped[0] = item);
        MenuSlideRealmAdapter.ViewHolder row = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("Winter Warmer Tap Takeover", row.headerTxt.getText().toString());
        assertEquals("SEE EVENT", row.copyTxt.getText().toString());
        row.itemView.performClick();
        assertSame(slides.get(0), tapped[0]);
    }

    @Test
    public void mapImageDragPansTheImageWithinItsParent() {
        FrameLayout parent = new FrameLayout(app);
        MapImageView map = new MapImageView(app);
        // With the MATRIX scale type, layout leaves the image matrix alone, so the translation
        // read later comes only from dragging.
        map.setScaleType(ImageView.ScaleType.MATRIX);
        ShapeDrawable image = new ShapeDrawable();
        image.setIntrinsicWidth(2000);
        image.setIntrinsicHeight(2000);
        map.setImageDrawable(image);
        // A 2000 x 2000 image inside a 1000 x 1000 parent can move at most 1000 left or up, and
        // never right or down.
        parent.addView(map, new FrameLayout.LayoutParams(2000, 2000));
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 1000);
        map.layout(0, 0, 2000, 2000);

        touch(map, MotionEvent.ACTION_DOWN, 500, 500);
        // Dragging from (500, 500) to (200, 300) moves the image by (-300, -200).
        touch(map, MotionEvent.ACTION_MOVE, 200, 300);
        assertArrayEquals(new float[]{-300, -200}, translation(map), 0f);
        // The move would push the image right and down; the translation is clamped to 0, so the
        // image's corner stays at the parent's top-left.
        touch(map, MotionEvent.ACTION_MOVE, 900, 900);
        assertArrayEquals(new float[]{0, 0}, translation(map), 0f);
        // A move far past the limit is clamped to -1000, the image size minus the parent size.
        touch(map, MotionEvent.ACTION_MOVE, -3000, -3000);
        assertArrayEquals(new float[]{-1000, -1000}, translation(map), 0f);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime, and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Entries MTRANS_X and MTRANS_Y of the matrix's nine values give the current pan offset.
     */
    private static float[] translation(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }
}
