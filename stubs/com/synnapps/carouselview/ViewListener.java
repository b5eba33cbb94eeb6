// Stand-in for CarouselView's ViewListener (com.synnapps:carouselview), which Maven Central does not serve.
package com.synnapps.carouselview;

import android.view.View;

/**
 * Builds the page shown at a position of a {@link CarouselView}.
 */
public interface ViewListener {
    View setViewForPosition(int position);
}
