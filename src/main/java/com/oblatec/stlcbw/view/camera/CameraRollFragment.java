/*
 * Lists images from Common.getCameraImagePaths in a grid through CameraRollAdapter. Tapping one
 * decodes it, rotates it with ExifUtil using its file path, stores the result in the static
 * savedBitmap and opens CameraEditFragment with type "CameraRoll". The list is loaded once per
 * fragment instance and reused when the view is recreated, for example after returning from the
 * editor.
 */
package com.oblatec.stlcbw.view.camera;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.camera.BitmapHelper;
import com.oblatec.stlcbw.common.camera.ExifUtil;
import com.oblatec.stlcbw.common.camera.ImageData;
import com.oblatec.stlcbw.common.utilities.Common;
import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.view.adapters.CameraRollAdapter;
import com.oblatec.stlcbw.view.main.BaseFragment;
import com.oblatec.stlcbw.view.main.MainActivity;

import java.util.List;

public class CameraRollFragment extends BaseFragment
{
	public static Bitmap savedBitmap;

	public static final String CAMERA_IMAGE_TYPE = "ImageType";

	private List<ImageData> imageDataList;


    @Override
    public String getViewName(){
        return "camera_roll_view";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState)
	{
		final View rootView = getActivity().getLayoutInflater()
										   .inflate(R.layout.camera_roll_fragment, container,
													false);

		((MainActivity)getActivity()).mToolbar.setNavigationIcon(R.drawable.stlcbw_back_btn);
		((MainActivity)getActivity()).mToolbar_title.setText(" Camera Roll ");


		// A list loaded earlier is kept, so images added afterwards appear only in a new instance
		// of this fragment.
		if(imageDataList == null)
		{
			imageDataList = Common.getCameraImagePaths(getActivity());
		}
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());


		GridView gridView = (GridView) rootView.findViewById(R.id.camera_roll_grid_view);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{

				// Grid positions index the same list the adapter was given, so the tapped cell and
				// the path always match.
				String imagpath = imageDataList.get(position).getPath();

				// Decodes down-sampled to no less than the camera frame that the camera screen saved
				// before opening this one, as a full-size photo can exhaust the heap; a file that
				// cannot be decoded gives null, which the rotation passes on.
				Bitmap resultBitmap = BitmapHelper.decodeSampledBitmapFromImageData(imageDataList.get(position),
						pref.getInt(Constant.CAMERA_WIDTH_KEY, 0), pref.getInt(Constant.CAMERA_HEIGHT_KEY, 0));

				// The rotation needs the file path as well as the bitmap.
				savedBitmap = ExifUtil.rotateBitmap(imagpath,resultBitmap);

				Bundle args = new Bundle();
				// This value makes CameraEditFragment read this class's savedBitmap rather than
				// the camera's.
				args.putString(CAMERA_IMAGE_TYPE,"CameraRoll");
				Fragment frag = new CameraEditFragment();
				frag.setArguments(args);
				FragmentTransaction ft =
						getFragmentManager().beginTransaction();
				ft.replace(R.id.flContent,frag);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();

			}
		});

		CameraRollAdapter cameraRollAdapter =
				new CameraRollAdapter(getActivity(), imageDataList);
		gridView.setAdapter(cameraRollAdapter);

		return rootView;
	}

}
