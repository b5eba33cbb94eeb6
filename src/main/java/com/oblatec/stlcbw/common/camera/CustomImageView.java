package com.oblatec.stlcbw.common.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The frame laid over the picture in the edit screen. While the view is enabled, a drag moves the
 * frame by translating its image matrix (scale type MATRIX), starting from the matrix given to
 * setMatrix.
 */
public class CustomImageView extends ImageView
{
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();

	public CustomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Sets the matrix that the next drag starts from; the caller sets the same one as the image
	 * matrix.
	 */
	public void setMatrix(Matrix matrix)
	{
		this.matrix.set(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Disabled, the frame is stretched to fill and does not move.
		if(!isEnabled()) return false;
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				setImageMatrix(matrix);
				break;
		}
		return true;
	}
}
