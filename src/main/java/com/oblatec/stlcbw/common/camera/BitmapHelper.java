package com.oblatec.stlcbw.common.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

/**
 * Bitmap helpers for the camera screens: a view rendered into a bitmap, and files decoded
 * down-sampled to about the size they are shown at.
 */
public class BitmapHelper
{
	/**
	 * Draws the view, with all its children, into a bitmap of the view's current size. The view
	 * must have been laid out.
	 */
	public static Bitmap createBitmapFromView(Context context, View view)
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
											Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Decodes the image's file at the largest power-of-two reduction that still keeps it at least
	 * width by height. Returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromImageData(ImageData imageData, int width, int height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageData.getPath(), options);

		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imageData.getPath(), options);
	}

	/**
	 * The largest power of two that, dividing both bounds in options, keeps them at least
	 * reqWidth by reqHeight. Example: 4000 x 3000 for 100 x 100 gives 16 (250 x 187). A size of 0
	 * (views never laid out) gives 1.
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int inSampleSize = 1;
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		while(reqWidth > 0 && reqHeight > 0 && halfWidth / inSampleSize >= reqWidth
				&& halfHeight / inSampleSize >= reqHeight)
		{
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
