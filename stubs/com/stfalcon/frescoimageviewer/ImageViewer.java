// Stand-in for frescoimageviewer's ImageViewer (com.github.stfalcon:frescoimageviewer), which Maven
// Central does not serve. The images are shown by Fresco's SimpleDraweeView in the support
// library's ViewPager, inside a full-screen Dialog.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A full-screen viewer that swipes through image URLs, with an optional overlay view on top.
 */
public class ImageViewer {

    private final Builder builder;
    private final ViewPager pager;
    private final Dialog dialog;

    private ImageViewer(final Builder builder) {
        this.builder = builder;
        Context context = builder.context;

        pager = new ViewPager(context);
        pager.setAdapter(new ImagePagerAdapter());
        pager.setCurrentItem(builder.startPosition);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (builder.imageChangeListener != null) {
                    builder.imageChangeListener.onImageChange(position);
                }
            }
        });

        FrameLayout root = new FrameLayout(context);
        root.addView(pager, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (builder.overlayView != null) {
            root.addView(builder.overlayView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (builder.onDismissListener != null) {
                    builder.onDismissListener.onDismiss();
                }
            }
        });
    }

    public void show() {
        dialog.show();
        // The start image counts as the first one shown.
        if (builder.imageChangeListener != null && builder.urls.length > 0) {
            builder.imageChangeListener.onImageChange(pager.getCurrentItem());
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return builder.urls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            GenericDraweeHierarchyBuilder hierarchy = builder.hierarchyBuilder != null
                    ? builder.hierarchyBuilder
                    : GenericDraweeHierarchyBuilder.newInstance(context.getResources());
            // Pages are plain SimpleDraweeViews in this stub, so they neither zoom nor close on a
            // swipe. This differs from frescoimageviewer, whose images pinch-zoom and whose viewer
            // is dismissed by swiping.
            SimpleDraweeView image = new SimpleDraweeView(context, hierarchy.build());
            image.setImageURI(Uri.parse(builder.urls[position]));
            container.addView(image, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public static class Builder {

        private final Context context;
        private final String[] urls;
        private int startPosition;
        private OnImageChangeListener imageChangeListener;
        private OnDismissListener onDismissListener;
        private GenericDraweeHierarchyBuilder hierarchyBuilder;
        private View overlayView;

        public Builder(Context context, String[] urls) {
            this.context = context;
            this.urls = urls;
        }

        public Builder setStartPosition(int startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public Builder setImageChangeListener(OnImageChangeListener imageChangeListener) {
            this.imageChangeListener = imageChangeListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setCustomDraweeHierarchyBuilder(GenericDraweeHierarchyBuilder hierarchyBuilder) {
            this.hierarchyBuilder = hierarchyBuilder;
            return this;
        }

        public Builder setOverlayView(View overlayView) {
            this.overlayView = overlayView;
            return this;
        }

        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.show();
            return viewer;
        }
    }
}
