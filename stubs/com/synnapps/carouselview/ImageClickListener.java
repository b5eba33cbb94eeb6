// Stand-in for CarouselView's ImageClickListener (com.synnapps:carouselview), which Maven Central does not serve.
package com.synnapps.carouselview;

/**
 * Told the position of a {@link CarouselView} page that was tapped.
 */
public interface ImageClickListener {
    void onClick(int position);
}
