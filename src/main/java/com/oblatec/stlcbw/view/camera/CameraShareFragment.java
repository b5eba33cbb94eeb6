/*
 * Lets the user caption the photo held in CameraEditFragment.savedBitmap and then share it to
 * Twitter, Facebook, Instagram or email, or just save it. The first tap on any target writes the
 * bitmap to external storage once, through SaveImageTask on a background thread, and keeps the
 * result in savedImageUri. Later taps reuse that URI, so each fragment instance writes at most one
 * file. After a save, onPostExecute asks the media scanner to refresh the gallery and then calls
 * the share method chosen by the task's shareConstant. Each share method builds an ACTION_SEND
 * intent whose EXTRA_STREAM is savedImageUri.
 */
package com.oblatec.stlcbw.view.camera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.utilities.Common;
import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.view.main.BaseFragment;
import com.oblatec.stlcbw.view.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class CameraShareFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Added after a space to the caption for Twitter and Instagram, and used alone as the email
     * subject.
     */
    private final String HASH_TAG = "#STLCBW";
    EditText shareMessageEditText;
    /**
     * Null until a save succeeds. Once set, onClick shares at once instead of starting another
     * save.
     */
    private Uri savedImageUri;
    /**
     * The file behind savedImageUri, which the media scanner is given.
     */
    private File savedImageFile;
    /**
     * Passed to SaveImageTask to pick what onPostExecute does after saving. SAVE_IMAGE has no case
     * there, so the album button only saves and shows the toast.
     */
    private static final int SHARE_VIA_TWITTER = 0;
    private static final int SHARE_VIA_FACEBOOK = 1;
    private static final int SHARE_VIA_INSTAGRAM = 2;
    private static final int SAVE_IMAGE = 3;
    private static final int SHARE_VIA_EMAIL = 4;

    @Override
    public String getViewName() {
        return "camera_share_view";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.camera_share_fragment, container, false);
        ((MainActivity) getActivity()).mToolbar.setNavigationIcon(R.drawable.stlcbw_back_btn);
        shareMessageEditText = (EditText) rootView.findViewById(R.id.share_edit_caption);
        ImageView thumbImage = (ImageView) rootView.findViewById(R.id.share_image_thumbnail);
        // The same static bitmap is written out later by saveImageToExternalStorage, so the
        // thumbnail matches the shared file.
        thumbImage.setImageBitmap(CameraEditFragment.savedBitmap);
        rootView.findViewById(R.id.twitter).setOnClickListener(this);
        rootView.findViewById(R.id.facebook).setOnClickListener(this);
        rootView.findViewById(R.id.instagram).setOnClickListener(this);
        rootView.findViewById(R.id.album).setOnClickListener(this);
        rootView.findViewById(R.id.email).setOnClickListener(this);
        ((MainActivity) getActivity()).mToolbar_title.setText(" Caption + Share ");
        ((MainActivity) getActivity()).mToolbar.setNavigationIcon(R.drawable.stlcbw_back_btn);
        // Needed for onOptionsItemSelected to receive toolbar item taps.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ((MainActivity) getActivity()).mToolbar_title.setText(" Camera ");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The analytics event is sent before any check, so a tap is counted even when the app is
        // missing or the image is already saved.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.twitter:
                bundle.putString("account_type", "twitter");
                Common.trackEvent("camera_share", getViewName(), bundle, getContext());
                // The Twitter, Facebook and Instagram intents target a single package with no
                // chooser, so they are only sent after the app is found installed. Email goes
                // through a chooser and has no such check.
                if (Common.twitterInstalledOnDevice(getContext())) {
                    if (savedImageUri == null) {
                        // The share itself then happens in onPostExecute, after the file exists.
                        new SaveImageTask(SHARE_VIA_TWITTER).execute();
                    } else {
                        shareUsingTwitter();
                    }
                } else {
                    Common.showCustomDialogOkButton(getContext(), getString(R.string.share_alert_app_not_installed_description_twitter), null, null);
                }
                break;
            case R.id.facebook:
                bundle.putString("account_type", "facebook");
                Common.trackEvent("camera_share", getViewName(), bundle, getContext());
                if (Common.facebookAppInstalledOnDevice(getContext())) {
                    if (savedImageUri == null) {
                        new SaveImageTask(SHARE_VIA_FACEBOOK).execute();
                    } else {
                        shareViaFB();
                    }
                } else {
                    Common.showCustomDialogOkButton(getContext(), getString(R.string.share_alert_app_not_installed_description_facebook), null, null);
                }
                break;
            case R.id.instagram:
                bundle.putString("account_type", "instagram");
                Common.trackEvent("camera_share", getViewName(), bundle, getContext());
                if (Common.instagramAppInstalledOnDevice(getContext())) {
                    if (savedImageUri == null) {
                        new SaveImageTask(SHARE_VIA_INSTAGRAM).execute();
                    } else {
                        shareUsingInstagram();
                    }
                } else {
                    Common.showCustomDialogOkButton(getContext(), getString(R.string.share_alert_app_not_installed_description_instagram), null, null);
                }
                break;
            case R.id.album:
                bundle.putString("account_type", "album");
                Common.trackEvent("camera_share", getViewName(), bundle, getContext());
                if (savedImageUri == null) {
                    new SaveImageTask(SAVE_IMAGE).execute();
                } else {
                    // A second tap on the album button only shows a toast, so no duplicate file is
                    // written.
                    Toast.makeText(getContext(), getString(R.string.share_toast_image_already_saved), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.email:
                bundle.putString("account_type", "email");
                Common.trackEvent("camera_share", getViewName(), bundle, getContext());
                if (savedImageUri == null) {
                    new SaveImageTask(SHARE_VIA_EMAIL).execute();
                } else {
                    sendEmail();
                }
                break;
        }
    }

    /**
     * Saves the bitmap off the UI thread, then does the share that shareConstant names. The
     * non-cancelable dialog covers the screen while it runs, which keeps other buttons from being
     * tapped.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        int shareConstant;
        // The screen may be left or turned while saving; the application context outlives it.
        private final Context context = getContext().getApplicationContext();

        public SaveImageTask(int shareConstant) {
            this.shareConstant = shareConstant;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread and uses the fragment's own context, because a dialog needs a
            // window.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.share_progress_bar_saving_image));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread. AsyncTask orders this write before onPostExecute, so the UI
            // thread sees the new value there.
            savedImageUri = saveImageToExternalStorage(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // getContext() is null once the fragment is detached, so nothing is shared or shown
            // then; the file stays saved.
            if (getContext() == null) return;
            // A failed save leaves savedImageUri null: nothing is shared, and no toast says saved.
            if (savedImageUri != null) {
                // The scan comes first so the gallery lists the file even if the share app takes
                // the foreground.
                sendBroadcastToRefreshGallery();
                switch (shareConstant) {
                    case SHARE_VIA_TWITTER:
                        shareUsingTwitter();
                        break;
                    case SHARE_VIA_FACEBOOK:
                        shareViaFB();
                        break;
                    case SHARE_VIA_INSTAGRAM:
                        shareUsingInstagram();
                        break;
                    case SHARE_VIA_EMAIL:
                        sendEmail();
                        break;
                }
            }
            progressDialog.dismiss();
            if (savedImageUri != null) {
                Toast.makeText(getContext(), getString(R.string.share_toast_image_saved), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes a JPEG at quality 90 into a folder named after the app under external storage.
     * Returns a FileProvider content URI whose authority is "<package>.provider", which must match
     * the provider declared in the manifest. A failed write is printed and gives null.
     */
    private Uri saveImageToExternalStorage(Context context) {
        // The folder is the external storage root plus the app name. If mkdirs fails, the
        // FileOutputStream constructor throws, and the method returns null.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + context.getString(R.string.app_name));
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // The name comes from Date.toString, which resolves only to the second. Two saves in the
        // same second get the same name, and the delete below makes the newer file replace the
        // older.
        String fileName = "Image-" + new Date().toString() + ".jpg";
        File file = new File(myDir, fileName);
        if (file.exists()) file.delete();
        // try-with-resources closes the stream on every path, including the early return null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress gives false when the stream could not be written, e.g. storage full.
            if (!CameraEditFragment.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Set only after a successful write, so the scan in sendBroadcastToRefreshGallery sees the
        // same file as savedImageUri.
        savedImageFile = file;
        // Receiving apps get a content URI through the provider instead of a raw file path.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    private void shareViaFB() {
        // Sends only the image; the caption is not attached for Facebook.
        Intent facebookShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        facebookShareIntent.setType("image/*");
        facebookShareIntent.putExtra(Intent.EXTRA_STREAM, savedImageUri);
        facebookShareIntent.setPackage(Constant.FACEBOOK_PACKAGE_NAME);
        startActivity(facebookShareIntent);
    }

    private void shareUsingTwitter() {
        Intent twitterShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        twitterShareIntent.setType("image/*");
        // For example, the caption "Great day" is sent as "Great day #STLCBW". An empty caption
        // gives " #STLCBW".
        twitterShareIntent.putExtra(Intent.EXTRA_TEXT, shareMessageEditText.getText().toString() + " " + HASH_TAG);
        twitterShareIntent.putExtra(Intent.EXTRA_STREAM, savedImageUri);
        twitterShareIntent.setPackage(Constant.TWITTER_PACKAGE_NAME);
        startActivity(twitterShareIntent);
    }

    private void shareUsingInstagram() {
        Intent instagramShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        instagramShareIntent.setType("image/*");
        instagramShareIntent.putExtra(Intent.EXTRA_TEXT, shareMessageEditText.getText().toString() + " " + HASH_TAG);
        instagramShareIntent.putExtra(Intent.EXTRA_STREAM, savedImageUri);
        instagramShareIntent.setPackage(Constant.INSTAGRAM_PACKAGE_NAME);
        startActivity(instagramShareIntent);
    }

    private void sendEmail() {
        Intent intentEmail = new Intent(Intent.ACTION_SEND);
        intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{" "});
        intentEmail.putExtra(Intent.EXTRA_SUBJECT, HASH_TAG);
        intentEmail.putExtra(Intent.EXTRA_TEXT, shareMessageEditText.getText().toString());
        intentEmail.putExtra(Intent.EXTRA_STREAM, savedImageUri);
        intentEmail.setType("image/*");
        startActivity(Intent.createChooser(intentEmail, "Choose an email provider :"));
    }

    private void sendBroadcastToRefreshGallery() {
        // On API 19 and up, only the saved file is scanned, by its file URI as the scanner needs.
        // Older versions resend ACTION_MEDIA_MOUNTED for the whole external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(savedImageFile));
            getContext().sendBroadcast(mediaScanIntent);
        } else {
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
}
