package com.oblatec.stlcbw.view.inbox;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The overlay laid over the full-screen image viewer; it holds nothing of its own.
 */
public class ImageOverlayView extends FrameLayout {
    public ImageOverlayView(Context context) {
        super(context);
    }
}
