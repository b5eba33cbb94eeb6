/*
 * Feeds the camera-roll grid. getView reuses the ImageView the grid recycles when there is one;
 * otherwise it builds a centre-cropped cell at the thumbnail size in pixels. It then decodes that
 * position's file, down-sampled to the cell's size, on the calling thread, and it caches nothing.
 */
package com.oblatec.stlcbw.view.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.oblatec.stlcbw.common.camera.BitmapHelper;
import com.oblatec.stlcbw.common.camera.ImageData;
import com.oblatec.stlcbw.common.utilities.Constant;

import java.util.List;

/**
 * Grid adapter for the camera roll: one square thumbnail per device image, in the list's order.
 */
public class CameraRollAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is held by reference, so later changes to it show at the next redraw.
     */
    private List<ImageData> mDataSource;

    public CameraRollAdapter(Context context, List<ImageData> items) {
        mContext = context;
        mDataSource = items;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // The thumbnail constants are in dp; the cell and the decode use the same pixel size.
        float density = mContext.getResources().getDisplayMetrics().density;
        int width = (int) (Constant.THUMBNAIL_IMAGE_WIDTH * density);
        int height = (int) (Constant.THUMBNAIL_IMAGE_HEIGHT * density);
        if (convertView instanceof ImageView) {
            // A recycled view keeps its layout params and scale type, so only the bitmap is
            // replaced.
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new GridView.LayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // A file that cannot be decoded gives null, which leaves the cell empty instead of showing
        // the recycled view's old picture.
        imageView.setImageBitmap(BitmapHelper.decodeSampledBitmapFromImageData(
                (ImageData) getItem(position), width, height));
        return imageView;
    }
}
