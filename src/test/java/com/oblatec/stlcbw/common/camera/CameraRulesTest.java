/*
 * Tests ExifUtil.rotateBitmap and DecodeImageCameraTask on small pictures whose coloured halves
 * and corner show where pixels land after turning, mirroring and cropping. picture draws the
 * image, jpeg and jpegFile encode it (jpegFile can also tag an EXIF orientation), and near
 * compares colours loosely because JPEG encoding shifts them. Graphics run in Robolectric's native
 * mode, so drawing, compressing and decoding produce real pixels.
 */
package com.oblatec.stlcbw.common.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import com.oblatec.stlcbw.Host;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** The camera rules: turning by EXIF, and cropping a shot to what the preview frame showed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraRulesTest {
    @BeforeClass
    public static void serve() throws Exception {
        Host.serve("stubs/sample-data.json");
    }

    /**
     * Gives each test a new folder for its JPEG files; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A w x h picture: left half, right half, and (unless 0) top-right quarter colours. */
    public static Bitmap picture(int w, int h, int left, int right, int corner) {
        // The whole bitmap is filled with the right colour and the left half is painted over it.
        // For picture(40, 20, RED, BLUE, 0), columns 0–19 are red and 20–39 blue; with an odd
        // width, the integer w / 2 gives the right side the extra column.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        canvas.drawRect(0, 0, w / 2, h, paint);
        // 0 means no corner. For 80 x 60, the corner covers x 40–79 and y 0–29.
        if (corner != 0) {
            paint.setColor(corner);
            canvas.drawRect(w / 2, 0, w, h / 2, paint);
        }
        return bitmap;
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the colour shift small, though near is still needed at the edges.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** The picture as a JPEG file with this EXIF orientation (none if 0). */
    public static File jpegFile(File file, Bitmap bitmap, int orientation) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(bitmap));
        }
        // The tag is written after the JPEG is on disk, because saveAttributes rewrites the file;
        // 0 leaves no orientation tag.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** About that colour (JPEG blurs a little). */
    public static boolean near(int pixel, int color) {
        // Sums the absolute red, green and blue differences and ignores alpha; red against blue or
        // green sums to 510, so the test colours never pass for one another.
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 90;
    }

    private Bitmap rotated(int orientation) throws Exception {
        // The file only supplies the EXIF tag; the bitmap that gets turned is a new 40 x 20 copy
        // of the same picture, not the decoded file.
        File file = jpegFile(folder.newFile(), picture(40, 20, Color.RED, Color.BLUE, 0), orientation);
        return ExifUtil.rotateBitmap(file.getPath(), picture(40, 20, Color.RED, Color.BLUE, 0));
    }

    @Test
    public void rotateBitmapTurnsByTheFilesOrientation() throws Exception {
        // A quarter turn swaps the sides, so 40 x 20 becomes 20 x 40, and (10, 5) lies in the top
        // quarter.
        Bitmap r90 = rotated(ExifInterface.ORIENTATION_ROTATE_90);
        assertEquals(20, r90.getWidth());
        assertEquals(40, r90.getHeight());
        assertTrue("clockwise: the left half goes on top", near(r90.getPixel(10, 5), Color.RED));
        Bitmap r270 = rotated(ExifInterface.ORIENTATION_ROTATE_270);
        assertEquals(20, r270.getWidth());
        assertTrue("counter-clockwise: the left half goes under", near(r270.getPixel(10, 5), Color.BLUE));
        Bitmap r180 = rotated(ExifInterface.ORIENTATION_ROTATE_180);
        assertEquals(40, r180.getWidth());
        assertEquals(20, r180.getHeight());
        // After a half turn the red half is on the right, so (5, 10) on the left reads blue.
        assertTrue(near(r180.getPixel(5, 10), Color.BLUE));

        Bitmap upright = picture(40, 20, Color.RED, Color.BLUE, 0);
        File plain = jpegFile(folder.newFile(), upright, 0);
        // Both no orientation and a path with no file return the very same bitmap object.
        assertSame(upright, ExifUtil.rotateBitmap(plain.getPath(), upright));
        assertSame(upright, ExifUtil.rotateBitmap(new File(folder.getRoot(), "missing.jpg").getPath(), upright));
    }

    private Bitmap decode(boolean back, int frameHeight, int surfaceHeight) throws Exception {
        // The sensor's 80 x 60 shot (left red, right blue, top-right green) turns to 60 x 80 upright.
        byte[] shot = jpeg(picture(80, 60, Color.RED, Color.BLUE, Color.GREEN));
        // The callback does nothing because get() blocks and returns the task's bitmap directly.
        return new DecodeImageCameraTask(shot, frameHeight, surfaceHeight, 60, frameHeight, back,
                bitmap -> { }).execute().get();
    }

    @Test
    public void aShotIsTurnedAndCroppedToWhatThePreviewFrameShowed() throws Exception {
        // Frame 60 x 40 over a 60 x 80 surface: the top half is kept, at the frame's size.
        Bitmap back = decode(true, 40, 80);
        assertEquals(60, back.getWidth());
        assertEquals(40, back.getHeight());
        // Turned clockwise, the sensor's left half becomes rows 0–39 of the 60 x 80 picture, so
        // all 40 kept rows are red.
        assertTrue("back camera turns clockwise: the sensor's left is on top",
                near(back.getPixel(10, 20), Color.RED) && near(back.getPixel(50, 20), Color.RED));
        Bitmap front = decode(false, 40, 80);
        assertEquals(40, front.getHeight());
        // Turned counter-clockwise, the right half comes to the top with green at x 0–29; the
        // mirror moves green to x 30–59, so (10, 20) is blue and (50, 20) green.
        assertTrue("front camera turns counter-clockwise, mirrored",
                near(front.getPixel(10, 20), Color.BLUE) && near(front.getPixel(50, 20), Color.GREEN));
        // A surface shorter than the frame: all of the picture, as tall as the surface.
        Bitmap whole = decode(true, 100, 80);
        assertEquals(60, whole.getWidth());
        assertEquals(80, whole.getHeight());
        // Uncropped, rows 0–39 come from the red half and rows 40–79 from the blue half.
        assertTrue(near(whole.getPixel(10, 20), Color.RED) && near(whole.getPixel(10, 60), Color.BLUE));
        // Never laid out (sizes 0): only turned.
        Bitmap unsized = new DecodeImageCameraTask(jpeg(picture(80, 60, Color.RED, Color.BLUE, 0)), 0, 0, 0, 0,
                true, bitmap -> { }).execute().get();
        assertEquals(60, unsized.getWidth());
        assertEquals(80, unsized.getHeight());
    }
}
