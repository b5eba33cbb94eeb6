package com.oblatec.stlcbw.common.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns a decoded picture upright by the EXIF orientation of its file.
 */
public class ExifUtil
{
	/**
	 * Returns the bitmap rotated and flipped as the file's EXIF orientation says. A file without
	 * an orientation, or one whose EXIF data cannot be read, gives the bitmap unchanged.
	 */
	public static Bitmap rotateBitmap(String path, Bitmap bitmap)
	{
		if(bitmap == null) return null;
		int orientation;
		try
		{
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
																   ExifInterface.ORIENTATION_NORMAL);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return bitmap;
		}

		Matrix matrix = new Matrix();
		switch(orientation)
		{
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.setScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.setRotate(-90);
				break;
			default:
				return bitmap;
		}
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
											 matrix, true);
		if(rotated != bitmap) bitmap.recycle();
		return rotated;
	}
}
