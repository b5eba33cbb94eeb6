/*
 * An ImageView that pans and pinch-zooms its image by editing a Matrix applied with
 * setImageMatrix, and that animates a zoom toggle on double tap. onTouch first passes each event
 * to a GestureDetector for double taps. It then runs a small state machine in which one finger
 * drags and two fingers zoom about their midpoint, both relative to a matrix saved when the
 * gesture began. Drags and zooms go through translate, which clamps the offset against the
 * parent's size. The zoom is held between originalScale and maxScale times it, and touches are
 * consumed but ignored while an animation runs.
 */
package com.oblatec.stlcbw.common.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MapImageView extends ImageView implements View.OnTouchListener {

    //public constructors
    public MapImageView(Context context) {
        super(context);
        initialSetUp();
    }

    public MapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialSetUp();
    }

    public MapImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialSetUp();
    }

    //state flags, etc
    public float originalScale = 1.0f;
    /**
     * Working transform that is edited and displayed; savedMatrix is its snapshot from the start
     * of the current gesture.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * NONE, DRAG or ZOOM, set on finger down and up and read on each move.
     */
    private int mode = NONE;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing when the second finger went down, the base for the pinch ratio.
     */
    private float oldDist = 1f;
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    private static final int ANIM_DURATION = 500;
    /**
     * Starts at 0 until setMaxScale is called. The zoom clamp and the double-tap toggle multiply
     * it by originalScale, so it must be set before the user zooms.
     */
    public float maxScale;
    private float[] lastEvent = null;
    /**
     * True from animation start to end; onTouch skips all gesture handling while it is set.
     */
    private boolean isAnimationInProgress = false;

    //gestures
    GestureDetector mGestureDetector;
    ObjectAnimator mAnimation;


    /**
     * Field initializers have already run, so matrix and savedMatrix exist before any touch
     * arrives.
     */
    private void initialSetUp() {
        setOnTouchListener(this);
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float scale_x = matrixValues[Matrix.MSCALE_X];

        // Keeps the parent from intercepting the rest of this gesture, so pans are not taken over
        // by it.
        getParent().requestDisallowInterceptTouchEvent(true);

        if (!isAnimationInProgress) {
            // The detector sees each event before the state machine so it can recognise a double
            // tap.
            mGestureDetector.onTouchEvent(event);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Snapshot and start point are taken here because every later move is measured
                    // against them.
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    mode = DRAG;
                    lastEvent = null;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    // Spacing of 10 pixels or less is treated as too close to zoom, which also
                    // keeps the later newDist / oldDist ratio away from a tiny divisor; mode then
                    // stays as it was.
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                    lastEvent = new float[4];
                    lastEvent[0] = event.getX(0);
                    lastEvent[1] = event.getX(1);
                    lastEvent[2] = event.getY(0);
                    lastEvent[3] = event.getY(1);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting either finger ends the gesture, so the remaining finger does not
                    // drag from a stale start point until a new ACTION_DOWN.
                    mode = NONE;
                    lastEvent = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        // Rebuilt from the snapshot with the total offset from start, so
                        // successive moves do not add up drift.
                        matrix.set(savedMatrix);
                        float dx = event.getX() - start.x;
                        float dy = event.getY() - start.y;

                        translate(dx, dy);
                        setImageMatrix(matrix);
                    } else if (mode == ZOOM) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // Ratio against the spacing at gesture start, applied to the saved
                            // matrix, not to the previous move.
                            float scale = newDist / oldDist;

                            float[] values = new float[9];
                            matrix.getValues(values);
                            // Example with originalScale 1 and maxScale 3 at currentScale 2: a
                            // scale of 2 would reach 4, so it becomes 3 / 2 = 1.5 and ends exactly
                            // at 3. A scale of 0.4 would reach 0.8, so it becomes 1 / 2 = 0.5 and
                            // ends at 1.
                            float currentScale = values[Matrix.MSCALE_X];

                            // keep the zoom between the original scale and maxScale times it
                            if (currentScale * scale <= originalScale) {
                                scale = originalScale / currentScale;
                            } else if (currentScale * scale >= maxScale * originalScale) {
                                scale = maxScale * originalScale / currentScale;
                            }

                            matrix.postScale(scale, scale, mid.x, mid.y);
                            setImageMatrix(matrix);

                            // Scaling about the midpoint can shift an edge inward, so a zero
                            // translate is run only for its clamp.
                            translate(0, 0);
                            setImageMatrix(matrix);
                        }
                    }
                    break;
            }
        }

        return true;
    }

    // applies the translation, clamped so the image does not leave the parent's bounds
    private void translate(float dx, float dy) {

        float[] values = new float[9];
        matrix.getValues(values);
        float globalX = values[Matrix.MTRANS_X];
        float globalY = values[Matrix.MTRANS_Y];
        float currentWidth = values[Matrix.MSCALE_X] * getWidth();
        float currentHeight = values[Matrix.MSCALE_Y] * getHeight();

        float new_x = globalX + dx;
        float new_y = globalY + dy;

        View parent = (View) getParent();
        // A limit of 0 keeps the image's left and top edges from moving right of, or below, the
        // parent's left and top.
        float allowedMaxTranslation = 0;
        // Example: parent width 1000, intrinsic width 800, scale 2 gives a minimum of -600. A
        // new_x of -700 makes dx = -600 - globalX, so the scaled image's right edge lands on the
        // parent's right edge.
        float allowedMinXTranslation = parent.getWidth() - (getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X]);

        if (new_x <= allowedMinXTranslation) {
            dx = allowedMinXTranslation - globalX;
        } else if (new_x >= allowedMaxTranslation) {
            dx = allowedMaxTranslation - globalX;
        }

        // The Y limit uses the view height times MSCALE_Y divided by originalScale, not the
        // drawable height used for X. For example, height 500, scale 2, originalScale 1 and parent
        // height 600 give -400.
        float allowedMinYTranslation = (-(currentHeight / originalScale)) + parent.getHeight();
        if (new_y <= allowedMinYTranslation) {
            dy = allowedMinYTranslation - globalY;
        } else if (new_y >= allowedMaxTranslation) {
            dy = allowedMaxTranslation - globalY;
        }

        matrix.postTranslate(dx, dy);
    }

    public float getMaxScale() { return maxScale; }
    public void setMaxScale (float _maxscale) { maxScale = _maxscale; }

    /**
     * Euclidean distance between the first two pointers; pointers at (0,0) and (30,40) give 50. It
     * needs a second pointer, so it is only called on two-finger paths.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the average of the first two pointers into the given point instead of allocating one.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Throws away any pan or zoom, resets savedMatrix to identity, and scales about half the
     * layout params' width and height. It applies no translate clamp and no animation, and it
     * needs layout params to be set.
     */
    public void zoomToInitialScale(float _offsetScale){
        matrix = new Matrix();
        savedMatrix.set(matrix);
        matrix.postScale(_offsetScale, _offsetScale, getLayoutParams().width /2, getLayoutParams().height /2);
        setImageMatrix(matrix);
    }

    /**
     * The argument is a factor on the current scale, not an absolute scale: from 1.5, passing 2
     * reaches 3. matrix is updated and clamped at once, and only the displayed matrix animates
     * toward it.
     */
    public void zoomToScale(float _destinationScale, float _posX, float _posY) {
        savedMatrix.set(matrix);
        matrix.postScale(_destinationScale, _destinationScale, _posX, _posY);
        translate(0, 0);

        Matrix x = new Matrix();
        // A separate copy fixes the animation's end value, so later edits to matrix do not move
        // the target.
        x.set(matrix);

        // With a single value, ObjectAnimator reads the start value from getImageMatrix and
        // animates the "imageMatrix" property through MatrixEvaluator.
        mAnimation = ObjectAnimator.ofObject(this, "imageMatrix", new MatrixEvaluator(), x);
        mAnimation.setDuration(ANIM_DURATION);
        mAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimationInProgress = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimationInProgress = false;
                mAnimation = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        mAnimation.start();

    }

    /**
     * Example with originalScale 1 and maxScale 3: at scale 1 the factor is 3, zooming fully in
     * about the tap. At any scale above 1, such as 2.5, the factor is 0.4, which returns the scale
     * to 1.
     */
    private void toggleMapScale(float _tappedX, float _tappedY) {
        float[] values = new float[9];
        matrix.getValues(values);
        float currentScale = values[Matrix.MSCALE_X];
        if (currentScale > originalScale) {
            float scale = originalScale / currentScale;
            zoomToScale(scale, _tappedX, _tappedY);
        } else {
            float scale = maxScale * originalScale / currentScale;
            zoomToScale(scale, _tappedX, _tappedY);
        }
    }

    /**
     * Blends all nine entries linearly, so halfway from scale 1 to scale 3 gives 2. A new Matrix
     * is returned for each frame, leaving the start and end values unchanged.
     */
    public class MatrixEvaluator implements TypeEvaluator<Matrix> {

        @Override
        public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
            float[] startEntries = new float[9];
            float[] endEntries = new float[9];
            float[] currentEntries = new float[9];

            startValue.getValues(startEntries);
            endValue.getValues(endEntries);

            for (int i = 0; i < 9; i++) {
                currentEntries[i] = startEntries[i] * (1 - fraction) + (endEntries[i] * fraction);
            }

            Matrix matrix = new Matrix();
            matrix.setValues(currentEntries);
            return matrix;
        }
    }


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Toggles between the original scale and the maximum, centred on the tap point.
            if (!isAnimationInProgress)
                toggleMapScale(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

}
