/*
 * Shows a photo handed over from another screen and lets the user place one of seven frame
 * overlays on it. The photo comes from CameraRollFragment.savedBitmap or
 * CameraFragment.savedBitmap, chosen by the "ImageType" argument, and is loaded on the first
 * layout pass. Tapping a thumbnail in the strip built by createMaskImageViews sets frameID and
 * redraws the overlay through showMaskImage. displayImageInTheCentre carries over between taps, so
 * the starting matrix is applied only once until a stretched frame is chosen. The Next menu item
 * renders the whole preview, photo plus overlay, into the static savedBitmap and replaces this
 * screen with CameraShareFragment on the back stack.
 */
package com.oblatec.stlcbw.view.camera;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.camera.BitmapHelper;
import com.oblatec.stlcbw.common.camera.CustomImageView;
import com.oblatec.stlcbw.view.main.BaseFragment;
import com.oblatec.stlcbw.view.main.MainActivity;

public class CameraEditFragment extends BaseFragment
{
	private static final int MASK_THUMB_WIDTH = 94;
	private static final int MASK_THUMB_HEIGHT = 94;
	private static final int MASK_THUMB_MARGIN = 6;
	private static final int MASK_THUMB_PADDING = 1;

	public static Bitmap savedBitmap;
	public static final String CAMERA_IMAGE_TYPE = "ImageType";

	private RelativeLayout framePreviewLayout;
	private ImageView clickedPictureImageView;
	private CustomImageView maskImageView;
	private LinearLayout maskImageContainer;

	private int frameID;

	private boolean displayImageInTheCentre = true;

    @Override
    public String getViewName(){
        return "camera_edit_view";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called, so the Next item would not appear.
        setHasOptionsMenu(true);
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState)
	{

		final View rootView = getActivity().getLayoutInflater()
										   .inflate(R.layout.camera_edit_fragment, container,
													false);





		((MainActivity)getActivity()).mToolbar.setNavigationIcon(R.drawable.stlcbw_back_btn);
		((MainActivity)getActivity()).mToolbar_title.setText(" Add Frames ");


		framePreviewLayout =
				(RelativeLayout) rootView.findViewById(R.id.edit_image_frame_preview);
		clickedPictureImageView = (ImageView) rootView.findViewById(R.id.edit_image_view_picture);
		maskImageView = (CustomImageView) rootView.findViewById(R.id.edit_image_image_mask);
		maskImageContainer =
				(LinearLayout) rootView.findViewById(R.id.edit_image_mask_image_container);
		ImageView removeImageView = (ImageView) rootView.findViewById(R.id.edit_remove_mask_thumb);

		removeImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 0 means no frame, while thumbnail taps set 1 to 7. The overlay view stays
				// attached to the preview and is only emptied.
				frameID = 0;
				maskImageView.setImageBitmap(null);
			}
		});
		ViewTreeObserver viewTreeObserver = clickedPictureImageView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{

				// Both callers set this argument before opening the screen. Any other value,
				// including a missing one, falls through to the camera's bitmap.
				if ("CameraRoll".equals(getArguments().getString(CameraRollFragment.CAMERA_IMAGE_TYPE)))
				{
					clickedPictureImageView.setImageBitmap(CameraRollFragment.savedBitmap);
				}
				else
				{
					clickedPictureImageView.setImageBitmap(CameraFragment.savedBitmap);
				}

				ViewTreeObserver viewTreeObserver =
						clickedPictureImageView.getViewTreeObserver();
				// Removing the listener makes the bitmap load once, after the view has been laid
				// out, instead of on every later layout pass.
				viewTreeObserver.removeOnGlobalLayoutListener(this);

			}
		});

		createMaskImageViews();
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.camera_edit, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch(item.getItemId())
		{

			case R.id.next:
				// The frame preview layout holds both the photo and the overlay, so the capture
				// includes the chosen frame. It is kept in a static field so it outlives this
				// fragment once it is replaced.
				savedBitmap =
						BitmapHelper.createBitmapFromView(getContext(), framePreviewLayout);

				Fragment frag = new CameraShareFragment();
				FragmentTransaction ft =
						getFragmentManager().beginTransaction();
				ft.replace(R.id.flContent,frag);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void createMaskImageViews()
	{
		// Thumbnails map to drawables frame_thumb_1 to frame_thumb_7. The tag stores the
		// zero-based index as a String, which the click handler and showMaskImage both parse back.
		for (int i = 0; i < 7; i++)
		{
			ImageView maskImageView = new ImageView(getContext());
			String resourceName = "frame_thumb_" + (i + 1);
			// getIdentifier returns 0 when no drawable of that name exists.
			int resourceID = getResourceID(resourceName);
			maskImageView.setImageResource(resourceID);
			maskImageView.setTag(String.valueOf(i));

			// Sizes are given in dp and converted here; for example, on a 320 dpi screen a 94 dp
			// thumbnail is 188 px square with a 12 px gap on its right.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(convertDpToPixels(MASK_THUMB_WIDTH), convertDpToPixels(MASK_THUMB_HEIGHT));
			params.setMargins(0, 0, convertDpToPixels(MASK_THUMB_MARGIN), 0);
			maskImageView.setPadding(convertDpToPixels(MASK_THUMB_PADDING), convertDpToPixels(MASK_THUMB_PADDING), convertDpToPixels(MASK_THUMB_PADDING), convertDpToPixels(MASK_THUMB_PADDING));
			maskImageView.setLayoutParams(params);
			maskImageView.setBackgroundResource(R.drawable.edit_image_frame_thumb_background);
			maskImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					frameID = Integer.parseInt((String) v.getTag()) + 1;
					showMaskImage(v);
				}
			});
			maskImageContainer.addView(maskImageView);
		}
	}

	private void showMaskImage(View view)
	{

		// Detaching first keeps a single overlay, added back as the last child so it draws above
		// the photo. Adding a view that already has a parent would throw.
		framePreviewLayout.removeView(maskImageView);
		int tag = Integer.parseInt((String) view.getTag());
		String resourceName = "frame_" + (tag + 1);
		int resourceID = getResourceID(resourceName);

		// Frames 3, 5 and 7 (tags 2, 4 and 6) get an enabled, full-size, centred view drawn
		// through a matrix. All other frames get a disabled view stretched with FIT_XY.
		if (tag + 1 == 3 || tag + 1 == 5 || tag + 1 == 7)
		{
			RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
													RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			maskImageView.setEnabled(true);
			maskImageView.setLayoutParams(params);

			maskImageView.setScaleType(ImageView.ScaleType.MATRIX);

			// Decoded only to read its size for the matrix; the image actually shown is set from
			// the resource ID further down.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceID);

			if (displayImageInTheCentre)
			{

				Matrix matrix = new Matrix();
				// This scales the overlay to the view's width and uses the same factor on both
				// axes, e.g. a 1080 px view and a 540 px bitmap give 2.0.
				float scaleX = getScaleFactor(maskImageView.getWidth(), bitmap.getWidth());
				matrix.postScale(scaleX, scaleX);
				// The pixel difference is divided by 20 in integer arithmetic before the float
				// division, e.g. view height 1500 and bitmap 1000 give 500 / 20 = 25, then 25 /
				// 2.0 = 12.5 px down.
				float translateY = ((maskImageView.getHeight() - bitmap.getHeight()) / 20) / scaleX;
				matrix.postTranslate(0, translateY);

				maskImageView.setImageMatrix(matrix);
				maskImageView.setMatrix(matrix);
				// Clearing the flag means later taps on matrix frames keep the current matrix.
				// Choosing a stretched frame sets the flag again.
				displayImageInTheCentre = false;

			}
		}
		else
		{
			displayImageInTheCentre = true;
			maskImageView.setEnabled(false);
			maskImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		}
		maskImageView.setImageResource(resourceID);
		framePreviewLayout.addView(maskImageView);

	}

	private float getScaleFactor(int viewWidth, int bitmapWidth)
	{
		// This is float division, so a zero bitmap width gives infinity rather than an exception.
		return (float) viewWidth / bitmapWidth;
	}

	public int convertDpToPixels(int dp)
	{
		Resources resources = getActivity().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the pixels-per-dp factor, and the cast truncates. At 480 dpi, 6 dp
		// gives 18 px; at 240 dpi, 1 dp gives 1.5, which becomes 1 px.
		int px = (int) (dp * (metrics.densityDpi / 160f));
		return px;
	}

	private int getResourceID(String resourceName)
	{
		return getResources().getIdentifier(resourceName, "drawable",
											getActivity().getPackageName());
	}


}
