package com.oblatec.stlcbw.common.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.oblatec.stlcbw.common.utilities.Constant;

/**
 * Decodes a shot's JPEG bytes off the main thread, turns it upright (mirrored for the front
 * camera, as its preview showed it), crops it to what the preview frame showed and hands it to the
 * listener on the main thread.
 */
public class DecodeImageCameraTask extends AsyncTask<Void, Void, Bitmap>
{
	public interface DecodeBitmapListener
	{
		void onDecodeBitmapCompletion(Bitmap bitmap);
	}

	private byte[] data;
	private int cameraHeight;
	private int cameraPreviewHeight;
	private int width;
	private int height;
	private boolean backCamera;
	private DecodeBitmapListener listener;

	/**
	 * cameraHeight is the preview frame's height and cameraPreviewHeight the preview surface's;
	 * width and height are the frame's size, which the result takes.
	 */
	public DecodeImageCameraTask(byte[] data, int cameraHeight, int cameraPreviewHeight, int width,
								 int height, boolean backCamera, DecodeBitmapListener listener)
	{
		this.data = data;
		this.cameraHeight = cameraHeight;
		this.cameraPreviewHeight = cameraPreviewHeight;
		this.width = width;
		this.height = height;
		this.backCamera = backCamera;
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(Void... params)
	{
		int rotation = backCamera ? Constant.BACK_CAMERA_ROTATION : Constant.FRONT_CAMERA_ROTATION;
		boolean swapped = rotation % 180 != 0;
		// Sizes are 0 when the views were never laid out; the picture is then only turned.
		boolean sized = width > 0 && height > 0 && cameraHeight > 0 && cameraPreviewHeight > 0;

		BitmapFactory.Options options = new BitmapFactory.Options();
		if(sized)
		{
			// Sampled down to no less than the preview surface (width x cameraPreviewHeight once
			// upright), so the cropped part still covers the frame.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = swapped
					? BitmapHelper.calculateInSampleSize(options, cameraPreviewHeight, width)
					: BitmapHelper.calculateInSampleSize(options, width, cameraPreviewHeight);
			options.inJustDecodeBounds = false;
		}
		Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if(decoded == null) return null;

		Matrix rotate = new Matrix();
		rotate.postRotate(rotation);
		if(!backCamera) rotate.postScale(-1, 1);
		Bitmap upright = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(),
											 rotate, true);
		if(upright != decoded) decoded.recycle();
		if(!sized) return upright;

		// Crop geometry: the preview surface is as wide as the frame, shows the whole upright
		// picture scaled to that width and cameraPreviewHeight, and sits at the frame's top-left
		// (FrameLayout's default gravity), so the frame shows its top min(cameraHeight,
		// cameraPreviewHeight) rows. The kept part is therefore the picture's full width and the
		// top visible / cameraPreviewHeight share of its height, scaled to width x height (less
		// when the surface is shorter than the frame), which is what the frame showed, in its
		// pixels. Example: frame 1080 x 1080, surface 1080 x 1440, picture 3024 x 4032 upright:
		// the top 3024 x 3024 is kept and scaled to 1080 x 1080.
		int visible = Math.min(cameraHeight, cameraPreviewHeight);
		int cropHeight = Math.max(1, upright.getHeight() * visible / cameraPreviewHeight);
		int outHeight = Math.max(1, height * visible / cameraHeight);
		Matrix scale = new Matrix();
		scale.postScale((float) width / upright.getWidth(), (float) outHeight / cropHeight);
		Bitmap cropped = Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), cropHeight, scale,
											 true);
		if(cropped != upright) upright.recycle();
		return cropped;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		super.onPostExecute(bitmap);
		listener.onDecodeBitmapCompletion(bitmap);
	}
}
