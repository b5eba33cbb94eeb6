package com.oblatec.stlcbw.common.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblatec.stlcbw.common.utilities.Constant;

import java.io.IOException;

/**
 * Shows the open camera's preview while its surface exists. It keeps the preview's aspect at the
 * width it is given, so in a wide frame it is taller than the frame, which shows its top part.
 */
public class PreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	private Camera camera;
	private Camera.Size previewSize;

	public PreviewSurfaceView(Context context, Camera camera)
	{
		super(context);
		this.camera = camera;
		previewSize = camera.getParameters().getPreviewSize();
		getHolder().addCallback(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(previewSize == null || previewSize.width <= 0 || previewSize.height <= 0) return;
		// The preview is turned by CAMERA_ORIENTATION, so a 90 or 270 turn swaps its sides.
		boolean swapped = Constant.CAMERA_ORIENTATION % 180 != 0;
		int uprightWidth = swapped ? previewSize.height : previewSize.width;
		int uprightHeight = swapped ? previewSize.width : previewSize.height;
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width * uprightHeight / uprightWidth);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(Constant.CAMERA_ORIENTATION);
			camera.startPreview();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// CameraFragment releases the old camera before removing its preview when it switches
		// cameras, and a released camera throws here.
		try
		{
			camera.stopPreview();
		}
		catch(RuntimeException e)
		{
			e.printStackTrace();
		}
	}
}
