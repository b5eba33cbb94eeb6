/*
 * Receives the clicked view together with the URL string of a tapped text span.
 */
package com.oblatec.stlcbw.common.interfaces;

import android.view.View;

public interface SpannableTextClickListener {
    void onClick(View widget, String url);
}
