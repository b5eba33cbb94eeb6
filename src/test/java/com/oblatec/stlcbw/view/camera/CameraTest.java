/*
 * Drives the camera screens of MainActivity under Robolectric with native graphics: the menu's
 * camera entry and its permission request, preview, camera switching and flash, shooting, the
 * camera roll read from a SQLite-backed media provider, the frame editor and the share screen. The
 * Shutter shadow replaces Robolectric's camera, so a test can feed a chosen JPEG to the picture
 * callback and make one camera id fail to open. Shutter's two static fields are shared across
 * tests, which is why busy is cleared in a finally block. Every test builds its MainActivity
 * through main() and checks the fragment placed in R.id.flContent. Pictures pass between screens
 * through the static savedBitmap fields of CameraFragment, CameraRollFragment and
 * CameraEditFragment, and the tests read or set those fields directly.
 */
package com.oblatec.stlcbw.view.camera;

import static com.oblatec.stlcbw.common.camera.CameraRulesTest.jpeg;
import static com.oblatec.stlcbw.common.camera.CameraRulesTest.jpegFile;
import static com.oblatec.stlcbw.common.camera.CameraRulesTest.near;
import static com.oblatec.stlcbw.common.camera.CameraRulesTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatec.stlcbw.Host;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.camera.ImageData;
import com.oblatec.stlcbw.common.camera.PreviewSurfaceView;
import com.oblatec.stlcbw.view.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

/** Jobs 8-11: camera, camera roll, frame editor and share, each from where the app starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.Shutter.class)
public class CameraTest {
    /**
     * Robolectric's camera takes an empty picture; this one hands the shutter's callback a real JPEG,
     * and fails to open the camera that busy names, as one held by another app does.
     */
    @Implements(Camera.class)
    public static class Shutter extends ShadowCamera {
        /**
         * JPEG bytes handed to the picture callback on each takePicture; a test sets it before
         * tapping snap, and being static it stays set for later tests.
         */
        static byte[] shot;
        /**
         * Camera id that open refuses, or null to let every id open; the null check comes first so
         * the Integer is unboxed only when set.
         */
        static Integer busy;
        /**
         * Robolectric injects the Camera object this shadow belongs to, which is passed back to
         * the callback as the taking camera.
         */
        @RealObject
        Camera real;

        @Implementation
        protected static Camera open(int cameraId) {
            // Throwing from open makes the screen go through its failed-open handling; any other
            // id falls through to Robolectric's own open.
            if (busy != null && busy == cameraId) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, synchronously within takePicture; the shutter and raw
            // callbacks are never called.
            jpeg.onPictureTaken(shot, real);
        }
    }

    /** The device's MediaStore images table, in SQLite as a device keeps it. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each registered provider starts with an
            // empty table and nothing persists between tests.
            db = SQLiteDatabase.create(null);
            // Only the two columns the tests insert are kept; a projection or selection naming any
            // other column fails in SQLite.
            db.execSQL("CREATE TABLE images (_data TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored, so every images URI reaches this one table; there is no grouping
            // and sortOrder is passed to SQLite as given.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the request uri, not a row uri; the tests only need the row stored.
            db.insert("images", null, values);
            return uri;
        }

        /**
         * The remaining operations change nothing: no type, and zero rows for delete and update.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Robolectric's application for the current test, used for permissions, the package manager,
     * strings, the cache dir and the content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void serve() throws Exception {
        // Loads the sample data once for the class, before any MainActivity is built.
        Host.serve("stubs/sample-data.json");
    }

    private static MainActivity main() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> true);
        return activity;
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static void tapCamera(MainActivity activity) throws Exception {
        ListView menu = activity.findViewById(R.id.menu_list_view);
        // Position 4 of the side menu is the camera entry; the row view is passed as null and
        // position and id are both 4.
        menu.performItemClick(null, 4, 4);
        Host.idleUntil(() -> true);
    }

    private static void show(MainActivity activity, Fragment fragment) throws Exception {
        // commitNow applies the replacement synchronously, so the new fragment's view exists once
        // this returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commitNow();
        Host.idleUntil(() -> true);
    }

    /** The bitmap an ImageView shows, waiting for the screen's first layout to set it. */
    private static Bitmap shown(MainActivity activity, int id) throws Exception {
        // Both the view and its drawable are checked, because the screen may not have inflated the
        // view or set its picture yet.
        Host.idleUntil(() -> activity.findViewById(id) != null && ((ImageView) activity.findViewById(id)).getDrawable() != null);
        // The cast expects a BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private void grant() {
        // With both permissions granted, the camera entry opens CameraFragment instead of asking,
        // as the first test checks after its denials.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void cameraAsksForPermissionsThenPreviewsSwitchesFlashesAndShoots() throws Exception {
        // CameraInfo faces back by default, so camera 0 is the back one and camera 1 is set to
        // face front; switches are then checked by the last opened id.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Flash support is declared so the flash checkbox can be shown for the back camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity activity = main();
        tapCamera(activity);
        // Without grants, the tap produces a permission request asking for both permissions, in
        // this order.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(request.requestedPermissions));
        // Either permission denied: the menu stays, without the camera.
        for (int[] results : new int[][] {{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED},
                {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}}) {
            // Each pass reports one of the two as denied; after both, flContent holds no fragment
            // and the activity is still running.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            Host.idleUntil(() -> true);
        }
        assertNull(screen(activity));
        assertFalse(activity.isFinishing());

        grant();
        tapCamera(activity);
        // The second tap, with grants in place, opens the back camera and puts a preview surface
        // as the frame's first child.
        CameraFragment fragment = (CameraFragment) screen(activity);
        ViewGroup frame = activity.findViewById(R.id.camera_preview);
        assertTrue(frame.getChildAt(0) instanceof PreviewSurfaceView);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());

        View flashBox = activity.findViewById(R.id.cam_checkbox_toggle_flash);
        ImageView flashIcon = activity.findViewById(R.id.toggle_flash);
        flashBox.performClick();
        // The fragment's private camera field is read so the flash mode can be checked on the
        // parameters the camera really holds.
        Camera backCamera = ReflectionHelpers.getField(fragment, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_ON, backCamera.getParameters().getFlashMode());
        assertSame(activity.getDrawable(R.drawable.camera_flash_on).getConstantState(),
                flashIcon.getDrawable().getConstantState());

        // Switching releases the back camera, opens the front one, hides the flash box and adds a
        // new preview surface.
        activity.findViewById(R.id.cam_image_button_switch_camera).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(backCamera).isReleased());
        assertEquals(View.INVISIBLE, flashBox.getVisibility());
        assertTrue(frame.getChildAt(0) instanceof PreviewSurfaceView);
        // Robolectric keeps a camera's parameters between opens; a reopened camera starts with flash off.
        backCamera.getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        // Switching back reopens camera 0 and shows the flash box again; the box is still checked,
        // so flash must be set on the new camera.
        activity.findViewById(R.id.cam_image_button_switch_camera).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, flashBox.getVisibility());
        Camera again = ReflectionHelpers.getField(fragment, "camera");
        assertEquals("the checked flash goes on the reopened camera", Camera.Parameters.FLASH_MODE_ON,
                again.getParameters().getFlashMode());

        // The sensor's shot lies on its side: turned upright its left half (red) is on top.
        Shutter.shot = jpeg(picture(640, 480, Color.RED, Color.BLUE, 0));
        // Lets pending layout finish so the frame has a measured width before the shot.
        Host.idleUntil(() -> true);
        // The frame's width is the width the saved picture is expected to take.
        int width = frame.getWidth();
        assertTrue(width > 0);
        // Snap reaches Shutter.takePicture, which hands the 640x480 JPEG straight back to the
        // screen.
        activity.findViewById(R.id.cam_image_button_snap).performClick();
        Host.idleUntil(() -> screen(activity) instanceof CameraEditFragment);
        Bitmap picture = shown(activity, R.id.edit_image_view_picture);
        // The editor shows the very bitmap the camera screen stored in its static savedBitmap.
        assertSame(CameraFragment.savedBitmap, picture);
        // Turned upright, the 640x480 shot is 480 wide and 640 tall; it must then be scaled so its
        // width equals the frame's.
        assertEquals(width, picture.getWidth());
        // The point at the middle column, two rows from the top, must be red, which holds only if
        // the shot was turned so its left half is on top.
        assertTrue(near(picture.getPixel(width / 2, 2), Color.RED));
    }

    @Test
    public void aCameraThatWillNotOpenLeavesTheScreenWithoutAShot() throws Exception {
        // Two cameras with default info; busy below is set to the facing constants, whose values 0
        // and 1 serve here as camera ids.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        grant();
        MainActivity activity = main();
        // Camera 0 refuses before the screen opens, so no preview is added and the snap that
        // follows must do nothing without a camera.
        Shutter.busy = Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            tapCamera(activity);
            ViewGroup frame = activity.findViewById(R.id.camera_preview);
            assertEquals(0, frame.getChildCount());
            activity.findViewById(R.id.cam_image_button_snap).performClick();

            // With camera 1 refused instead, the first switch must end with a preview in the
            // frame; the second switch and a snap after it must leave CameraFragment showing.
            Shutter.busy = Camera.CameraInfo.CAMERA_FACING_FRONT;
            activity.findViewById(R.id.cam_image_button_switch_camera).performClick();
            assertTrue(frame.getChildAt(0) instanceof PreviewSurfaceView);
            activity.findViewById(R.id.cam_image_button_switch_camera).performClick();
            activity.findViewById(R.id.cam_image_button_snap).performClick();
            Host.idleUntil(() -> true);
            assertTrue(screen(activity) instanceof CameraFragment);
        } finally {
            // busy is static and the shadow applies to every test in the class, so it is cleared
            // even when an assertion fails.
            Shutter.busy = null;
        }
    }

    /**
     * Inserts a row through the content resolver into the Media provider the roll test registers;
     * the roll is expected newest first by dateAdded.
     */
    private void addImage(File file, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void cameraRollShowsTheImagesNewestFirstAndEditsTheTappedOneUpright() throws Exception {
        // Registers Media under the authority "media", which MediaStore's external images URI
        // uses, so addImage and the app's query both reach its table.
        Robolectric.setupContentProvider(Media.class, "media");
        // A 30x30 all-green image with no rotation, and a 1600x800 red and blue image tagged to be
        // turned 90 degrees, which gets the newer date.
        File older = jpegFile(new File(app.getCacheDir(), "older.jpg"), picture(30, 30, Color.GREEN, Color.GREEN, 0), 0);
        File newest = jpegFile(new File(app.getCacheDir(), "newest.jpg"), picture(1600, 800, Color.RED, Color.BLUE, 0),
                ExifInterface.ORIENTATION_ROTATE_90);
        addImage(older, 1000);
        addImage(newest, 2000);
        grant();
        MainActivity activity = main();
        tapCamera(activity);
        // The last-image thumbnail comes from the 1600x800 file, so a width of 200 shows it was
        // reduced.
        Bitmap last = shown(activity, R.id.last_image_view);
        assertEquals("the thumbnail is the newest image, down-sampled", 200, last.getWidth());

        activity.findViewById(R.id.photo_roll_btn).performClick();
        Host.idleUntil(() -> screen(activity) instanceof CameraRollFragment);
        GridView grid = activity.findViewById(R.id.camera_roll_grid_view);
        // Both rows reach the grid's adapter, newest first, and the second cell gets its own image
        // too.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newest.getPath(), ((ImageData) grid.getAdapter().getItem(0)).getPath());
        assertEquals(older.getPath(), ((ImageData) grid.getAdapter().getItem(1)).getPath());
        assertTrue(((ImageView) grid.getChildAt(1)).getDrawable() != null);

        // Tapping cell 0 opens the editor on the newest image.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.idleUntil(() -> screen(activity) instanceof CameraEditFragment);
        Bitmap picture = shown(activity, R.id.edit_image_view_picture);
        assertSame(CameraRollFragment.savedBitmap, picture);
        int width = picture.getWidth();
        // Turned upright the image is 800 wide and 1600 tall; the width must come out below 800,
        // so it was reduced, yet reach at least half the screen width.
        assertTrue("down-sampled to the camera frame: " + width, width < 800 && width >= activity.getResources().getDisplayMetrics().widthPixels / 2);
        // A height of twice the width keeps the 800x1600 shape, which shows the EXIF turn was
        // applied before scaling.
        assertEquals("turned upright by its EXIF data", 2 * width, picture.getHeight());
        // y = width/4 is an eighth of the height, inside the top half, where the red left half
        // lies after a 90-degree turn.
        assertTrue(near(picture.getPixel(width / 2, width / 4), Color.RED));
    }

    @Test
    public void frameEditorLaysAFrameOverThePictureAndRendersBothForSharing() throws Exception {
        // The editor gets a 60x80 all-blue picture through the camera screen's static field, with
        // no camera involved.
        CameraFragment.savedBitmap = picture(60, 80, Color.BLUE, Color.BLUE, 0);
        MainActivity activity = main();
        CameraEditFragment edit = new CameraEditFragment();
        Bundle args = new Bundle();
        // With the "Camera" image type, the check below expects the editor to show
        // CameraFragment.savedBitmap.
        args.putString(CameraFragment.CAMERA_IMAGE_TYPE, "Camera");
        edit.setArguments(args);
        show(activity, edit);
        assertSame(CameraFragment.savedBitmap, shown(activity, R.id.edit_image_view_picture));
        ViewGroup thumbs = activity.findViewById(R.id.edit_image_mask_image_container);
        ViewGroup preview = activity.findViewById(R.id.edit_image_frame_preview);
        ImageView mask = activity.findViewById(R.id.edit_image_image_mask);
        // Seven frame thumbnails are offered.
        assertEquals(7, thumbs.getChildCount());

        // Tapping the first thumbnail puts the mask view inside the preview and shows frame_1 on
        // it.
        thumbs.getChildAt(0).performClick();
        assertSame(preview, mask.getParent());
        assertSame(activity.getDrawable(R.drawable.frame_1).getConstantState(), mask.getDrawable().getConstantState());
        activity.findViewById(R.id.edit_remove_mask_thumb).performClick();
        // Removing the mask leaves a BitmapDrawable with no bitmap instead of clearing the
        // drawable.
        assertNull(((BitmapDrawable) mask.getDrawable()).getBitmap());

        // The frame is chosen again before Next, so the rendered share picture includes it.
        thumbs.getChildAt(0).performClick();
        Host.idleUntil(() -> true);
        // clickMenuItem returns true only when the activity handles the Next menu item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.next));
        Host.idleUntil(() -> screen(activity) instanceof CameraShareFragment);
        Bitmap shared = shown(activity, R.id.share_image_thumbnail);
        assertSame(CameraEditFragment.savedBitmap, shared);
        // The shared bitmap is rendered at the preview's size, not at the picture's 60x80.
        assertEquals(preview.getWidth(), shared.getWidth());
        assertEquals(preview.getHeight(), shared.getHeight());
        // frame_1 is red at 40% over the blue picture: both show.
        int pixel = shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2);
        // The pixel in hex is the message, so a failure shows the blended colour.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 60 && Color.blue(pixel) > 120);
    }

    /**
     * Reads the stream URI an ACTION_SEND intent carries.
     */
    private static Uri stream(Intent send) {
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void shareSavesOnceToTheAlbumAndSharesThatFile() throws Exception {
        CameraEditFragment.savedBitmap = picture(50, 50, Color.GREEN, Color.GREEN, 0);
        MainActivity activity = main();
        show(activity, new CameraShareFragment());
        // The album is a folder named after the app on external storage; it must not exist until
        // something is saved.
        File album = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));

        // With the twitter button's package not installed, the tap shows a not-installed dialog
        // and saves nothing.
        activity.findViewById(R.id.twitter).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals(app.getString(R.string.share_alert_app_not_installed_description_twitter), message.getText().toString());
        assertFalse(album.exists());

        activity.findViewById(R.id.album).performClick();
        String saved = app.getString(R.string.share_toast_image_saved);
        // The wait ends once the saved toast's text appears.
        assertTrue(Host.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
        File[] files = album.listFiles();
        assertEquals(1, files.length);
        // The single saved file decodes back to the green picture.
        assertTrue(near(BitmapFactory.decodeFile(files[0].getPath()).getPixel(25, 25), Color.GREEN));
        // The last broadcast must ask the media scanner to scan exactly that file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("the scanner is given the file", Uri.fromFile(files[0]), scan.getData());
        // A second album tap reports the picture as already saved and writes nothing new.
        activity.findViewById(R.id.album).performClick();
        assertEquals(app.getString(R.string.share_toast_image_already_saved), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.email).performClick();
        // Email shares through a chooser whose inner intent streams a URI from the app's own
        // provider authority, naming the file already saved.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = stream(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("com.oblatec.stlcbw.provider", uri.getAuthority());
        assertEquals(files[0].getName(), uri.getLastPathSegment());
        // Sharing reused the saved file rather than writing another one.
        assertEquals("saved once", 1, album.listFiles().length);

        // With Twitter installed, a first tap on a new share screen saves, then sends.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitter);
        // A new share screen has no saved file yet, so the twitter tap must save before it sends.
        show(activity, new CameraShareFragment());
        ((EditText) activity.findViewById(R.id.share_edit_caption)).setText("Cheers");
        activity.findViewById(R.id.twitter).performClick();
        assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        // The caption is sent with the hashtag appended after a space.
        assertEquals("Cheers #STLCBW", send.getStringExtra(Intent.EXTRA_TEXT));
        // The sent stream names a file that now exists in the album.
        assertTrue(new File(album, stream(send).getLastPathSegment()).exists());

        // Left while saving (the screen turned, say): nothing is shared from the detached screen.
        CameraShareFragment left = new CameraShareFragment();
        // Email is tapped on this screen, then the loop waits up to about five seconds (500 × 10
        // ms) for its private savedImageUri to be set.
        show(activity, left);
        activity.findViewById(R.id.email).performClick();
        for (int i = 0; i < 500 && ReflectionHelpers.getField(left, "savedImageUri") == null; i++) {
            Thread.sleep(10);
        }
        // Once left is replaced, no activity must have been started on its behalf.
        show(activity, new CameraShareFragment());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
