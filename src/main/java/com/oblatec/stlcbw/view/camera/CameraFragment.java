/*
 * Runs a live camera preview with the android.hardware.Camera API, takes a picture, and passes the
 * decoded bitmap to CameraEditFragment through the static savedBitmap. onResume always opens the
 * rear camera and onPause removes the preview and releases it. The switch button alternates
 * cameras through showBackCamera and showFrontCamera, each of which releases the open camera
 * before opening another. Opening a camera, switching and leaving for the camera roll all store
 * the preview layout's size in default SharedPreferences, which CameraRollFragment reads as its
 * decode size. enableButtons locks the controls while a capture or switch runs, and a thumbnail of
 * the first listed image is shown alongside.
 */
package com.oblatec.stlcbw.view.camera;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.camera.BitmapHelper;
import com.oblatec.stlcbw.common.camera.DecodeImageCameraTask;
import com.oblatec.stlcbw.common.camera.ImageData;
import com.oblatec.stlcbw.common.camera.PreviewSurfaceView;
import com.oblatec.stlcbw.common.utilities.Common;
import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.view.main.BaseFragment;
import com.oblatec.stlcbw.view.main.MainActivity;

import java.io.File;
import java.util.ArrayList;

public class CameraFragment extends BaseFragment
{
	public static final String CAMERA_IMAGE_TYPE = "ImageType";
	public static byte[] imageData;
	public static Bitmap savedBitmap;

	private FrameLayout cameraPreviewLayout;
	private ImageButton snapButton;
	private ImageButton switchCameraButton;
	private CheckBox checkBoxToggleFlash;
	private ImageButton flashButton;
	private Camera camera;
	private PreviewSurfaceView previewSurfaceView;
	private boolean backCameraInUse;
	private ArrayList <ImageData>imageDataList;
	private Button photoRollButton;

	private ImageView lastImageView;

    @Override
	public String getViewName(){
		return "camera_view";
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
										   .inflate(R.layout.camera_fragment, container, false);

		((MainActivity)getActivity()).mToolbar_title.setText(" Camera ");

		cameraPreviewLayout = (FrameLayout) rootView.findViewById(R.id.camera_preview);
		lastImageView = (ImageView) rootView.findViewById(R.id.last_image_view);
		flashButton = (ImageButton) rootView.findViewById(R.id.toggle_flash);

		snapButton = (ImageButton) rootView.findViewById(R.id.cam_image_button_snap);
		snapButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// No shot without an open camera, as after a failed open.
				if(camera == null) return;
				// Controls stay disabled until the decode listener in pictureCallback re-enables
				// them.
				enableButtons(false);
				camera.takePicture(null, null, pictureCallback);
			}
		});

		photoRollButton = (Button) rootView.findViewById(R.id.photo_roll_btn);
		photoRollButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Saving the size here, from the already-measured layout, gives CameraRollFragment
				// current dimensions to decode against.
				saveCameraSize();
				Fragment frag = new CameraRollFragment();
				FragmentTransaction ft =
						getFragmentManager().beginTransaction();
				ft.replace(R.id.flContent,frag);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();

			}
		});
		flashButton = (ImageButton) rootView.findViewById(R.id.toggle_flash);
		checkBoxToggleFlash = (CheckBox) rootView.findViewById(R.id.cam_checkbox_toggle_flash);
		checkBoxToggleFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(camera != null) toggleFlash(isChecked);
			}
		});
		switchCameraButton =
				(ImageButton) rootView.findViewById(R.id.cam_image_button_switch_camera);
		switchCameraButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				enableButtons(false);
				// The front camera hides the flash controls, so going back to the rear camera
				// shows them again.
				if(backCameraInUse) showFrontCamera();
				else {
					showBackCamera();
					toggleFlashButtonVisibility(View.VISIBLE);
				}
				enableButtons(true);
			}
		});
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every resume restores the flash controls and reopens the rear camera, whichever camera
		// was in use before the pause.
		toggleFlashButtonVisibility(View.VISIBLE);
		showBackCamera();
		try{
			// A failure while loading the thumbnail is only logged, so it cannot stop buttons from
			// being re-enabled below.
			displayLastUsedImage();}
		catch (Exception e) { Log.d("NLI", "ERROR"); }
		enableButtons(true);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The camera is released on every pause so other apps can open it; onResume attaches a
		// fresh preview.
		removePreview();
		releaseCamera();
	}


	Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			// The preview is not restarted here, because on success the editor screen replaces
			// this one.
			camera.stopPreview();
			if(data != null)
			{
				// The current view sizes and camera facing are passed to the decode task. Its
				// listener stores the bitmap and opens the editor with type "Camera", which tells
				// CameraEditFragment to read this class's savedBitmap.
				new DecodeImageCameraTask(data,
							cameraPreviewLayout.getHeight(),
							previewSurfaceView.getHeight(),
							cameraPreviewLayout.getWidth(),
							cameraPreviewLayout.getHeight(),
							backCameraInUse, new DecodeImageCameraTask.DecodeBitmapListener()
				{
					@Override
					public void onDecodeBitmapCompletion(Bitmap bitmap)
					{

						enableButtons(true);
						savedBitmap = bitmap;

						Bundle args = new Bundle();
						args.putString(CAMERA_IMAGE_TYPE,"Camera");
						Fragment frag = new CameraEditFragment();
						frag.setArguments(args);
						FragmentTransaction ft =
								getFragmentManager().beginTransaction();
						ft.replace(R.id.flContent,frag);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack(null);
						ft.commit();

					}
				}).execute();
			}
		}
	};

	private void enableButtons(boolean flag){
		switchCameraButton.setEnabled(flag);
		snapButton.setEnabled(flag);
		photoRollButton.setEnabled(flag);
		checkBoxToggleFlash.setEnabled(flag);
	}
	/**
	 * The open camera is released before another is opened, as Camera.open fails on a camera that
	 * is already held. On failure camera stays null, the old preview stays and the flash state is
	 * not reapplied.
	 */
	private void showBackCamera()
	{
		releaseCamera();
		camera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_BACK);
		if(camera != null)
		{
			if(previewSurfaceView != null) removePreview();
			// A newly opened camera has its own parameters, so the checkbox's flash state is
			// applied again.
			if(checkBoxToggleFlash.isChecked()) toggleFlash(true);
			backCameraInUse = true;
			attachCameraToView();
		}
		saveCameraSize();
	}

	private void showFrontCamera(){
		int numberOfCameras = Camera.getNumberOfCameras();
		// With a single camera this does nothing, and the current camera stays open. As with the
		// rear camera, a failed open leaves camera null and the old preview in place; the next
		// switch tries the rear camera.
		if (numberOfCameras > 1) {
			releaseCamera();
			camera = getCameraInstance( Camera.CameraInfo.CAMERA_FACING_FRONT);
			backCameraInUse = false;
			if(camera != null)
			{
				removePreview();
				attachCameraToView();
				// Flash controls are hidden only once the front camera has opened.
				toggleFlashButtonVisibility(View.INVISIBLE);
			}
		}
		saveCameraSize();
	}

	private void releaseCamera()
	{
		if(camera != null) {
			camera.release();        // release the camera for other applications
			camera = null;
		}
	}

	private void removePreview()
	{
		// The preview view is detached but the camera itself is not released; releaseCamera does
		// that separately.
		cameraPreviewLayout.removeView(previewSurfaceView);
	}
	private void attachCameraToView()
	{
		// A new preview view is created for each opened camera, because each one is bound to a
		// single Camera instance.
		previewSurfaceView = new PreviewSurfaceView(getActivity(), camera);
		cameraPreviewLayout.addView(previewSurfaceView);
		saveCameraSize();
	}

	/**
	 * Sizes read before a layout pass are 0, so the saved values mean something only once the
	 * views have been measured; with no preview yet (no camera opened) its height is saved as 0.
	 */
	public void saveCameraSize(){
		Log.d("DEBUG",cameraPreviewLayout.getWidth() + " x " + cameraPreviewLayout.getHeight());
		SharedPreferences pref =
				PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(Constant.CAMERA_HEIGHT_KEY, cameraPreviewLayout.getHeight());
		editor.putInt(Constant.CAMERA_WIDTH_KEY, cameraPreviewLayout.getWidth());
		editor.putInt(Constant.CAMERA_PREVIEW_HEIGHT_KEY, previewSurfaceView != null ? previewSurfaceView.getHeight() : 0);
		editor.commit();
	}
	/**
	 * Takes a View visibility constant and applies it to both the checkbox and the flash icon.
	 */
	private void toggleFlashButtonVisibility(int visible){
		checkBoxToggleFlash.setVisibility(visible);
		flashButton.setVisibility(visible);
	}

	private Camera getCameraInstance(int cameraID)
	{
		Camera c = null;
		try
		{
			// Camera.open throws when the camera is missing or in use; the exception is printed
			// and null is returned, which every caller checks.
			c = Camera.open(cameraID);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return c;
	}

	private void toggleFlash(boolean value)
	{
		// The device-wide flash feature is checked, not the open camera's own support.
		if(isFlashSupported())
		{
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(value ? Camera.Parameters.FLASH_MODE_ON
									  : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			if(value)
			{
				// The flash icon follows the requested state.
				flashButton.setImageResource(R.drawable.camera_flash_on);

			}
			else
			{
				flashButton.setImageResource(R.drawable.camera_flash_off);
			}
			if(value)
			{
				camera.startPreview();
			}

		}
	}

	private boolean isFlashSupported()
	{
		return getActivity().getPackageManager()
						  .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	private void displayLastUsedImage(){
		imageDataList = Common.getCameraImagePaths(getActivity());
		// Only the list's first entry is used, decoded to the thumbnail size; nothing is shown if
		// the file no longer exists.
		if (imageDataList.size() >0){
			ImageData imageData = imageDataList.get(0);
			File imgFile = new File(imageData.getPath());
			if (imgFile.exists())
			{
				Bitmap myBitmap = BitmapHelper.decodeSampledBitmapFromImageData(imageData,Constant.THUMBNAIL_IMAGE_WIDTH,Constant.THUMBNAIL_IMAGE_HEIGHT);
				lastImageView.setImageBitmap(myBitmap);

			}
		}
	}

}
