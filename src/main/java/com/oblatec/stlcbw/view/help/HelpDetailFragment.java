/*
 * Shows one Help record. onCreate looks it up from the fragment arguments into the help field,
 * which onCreateView and showPicker then read. onCreateView renders the question, and renders the
 * answer as HTML whose links open through VIEW intents. When the record has a photo URL, it loads
 * a thumbnail that opens a full-screen viewer when tapped. When neither id argument is given, a
 * local Help with fixed text and an empty photo URL is built instead, and no analytics event is
 * sent.
 */
package com.oblatec.stlcbw.view.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.interfaces.SpannableTextClickListener;
import com.oblatec.stlcbw.common.utilities.Common;
import com.oblatec.stlcbw.data.Help;
import com.oblatec.stlcbw.view.inbox.ImageOverlayView;
import com.oblatec.stlcbw.view.main.BaseFragment;
import com.oblatec.stlcbw.view.main.MainActivity;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import io.realm.Realm;

/**
 * Shows one Help record, chosen by the "Help_To_Detail" id that HelpFragment passes in the
 * arguments, or by the id prefix that deep links and menu slides pass under "MainAcitivity_To_Detail".
 */
public class HelpDetailFragment extends BaseFragment {

    /**
     * Assigned in onCreate before onCreateView reads it. It is either the local record or one
     * returned by the Realm query.
     */
    Help help;

    @Override
    public String getViewName() {
        return "help_detail_view";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String helpId = this.getArguments().getString("Help_To_Detail");
        String partialId = this.getArguments().getString("MainAcitivity_To_Detail");
        // Cases: helpId null or "" with partialId null gives the local record. Any non-null
        // partialId gives the prefix lookup. Otherwise the lookup uses the exact helpId.
        if ((helpId == null || helpId.length() == 0) && partialId == null) {
            help = new Help();
            help.setAnswer("Fusce eget nulla eu diam vehicula laoreet. Sed ornare lorem iaculis ullamcorper finibus. Cras orci magna, dictum vel sodales eu, euismod ut nibh. Cras dignissim commodo quis interdum.\nFusce eget nulla eu diam vehicula laoreet. Sed ornare lorem iaculis ullamcorper finibus. Cras orci magna, dictum vel sodales eu, euismod ut nibh. Cras dignissim commodo inline link here.");
            help.setQuestion("Question here about all sorts of information regarding parking, tickets and events?");
            help.setPhotoUrl("");
        } else {
            // partialId wins when both are present. With the prefix "ab", the first record whose
            // id starts with "ab" is used.
            help = (partialId == null) ? Realm.getDefaultInstance().where(Help.class).equalTo("id", helpId).findFirst()
                    : Realm.getDefaultInstance().where(Help.class).beginsWith("id", partialId).findFirst();
            Bundle bundle = new Bundle();
            bundle.putString("name", help.getQuestion());
            Common.trackEvent("help_detail", getViewName(), bundle, getContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = getActivity().getLayoutInflater().inflate(R.layout.help_detail_fragment, container, false);

        ((MainActivity) getActivity()).mToolbar_title.setText(" FAQS ");
        ((MainActivity) getActivity()).mToolbar.setNavigationIcon(R.drawable.stlcbw_back_btn);
        getActionBar().setTitle("");

        TextView questionText = (TextView) rootview.findViewById(R.id.question_text);
        questionText.setText(help.getQuestion());
        TextView answerText = (TextView) rootview.findViewById(R.id.answer_text);
        // Newlines become <br /> first, because HTML parsing would fold them into spaces. The
        // SpannableString copy gives stripUnderlinesWithClickableSpan a spannable to rework.
        Spannable cs = new SpannableString(Html.fromHtml(help.getAnswer().replace("\n", "<br />")));
        cs = Common.stripUnderlinesWithClickableSpan(new SpannableTextClickListener() {
            @Override
            public void onClick(View widget, String url) {
                if (!url.startsWith("stlcbw://") &&
                        !url.startsWith("http://") &&
                        !url.startsWith("https://") &&
                        !url.startsWith("tel://")) {
                    url = "http://" + url;
                }
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(linkIntent);
            }
        }, cs);
        answerText.setText(cs);
        MovementMethod m = LinkMovementMethod.getInstance();
        // Without LinkMovementMethod, the TextView does not pass taps to the clickable spans.
        answerText.setMovementMethod(m);

        // An empty URL, as in the local record, leaves the photo view unloaded and with no click
        // listener.
        if (!help.getPhotoUrl().isEmpty()) {
            Log.d("URL", "IS NOT EMPTY" + help.getPhotoUrl());
            SimpleDraweeView photoDrawee = (SimpleDraweeView) rootview.findViewById(R.id.photo_view);
            // Picasso loads into the drawee as a plain ImageView, scaled to fill its bounds and
            // cropped at the centre.
            Picasso.with(getContext()).load(help.getPhotoUrl()).fit().centerCrop().into(photoDrawee);
            photoDrawee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicker();
                }
            });
        }
        return rootview;
    }

    private void showPicker() {
        // The viewer gets a one-item array and starts at index 0, so it shows just this record's
        // photo.
        String[] arrayPics = new String[]{help.getPhotoUrl()};
        int initialPosition = 0;
        ImageOverlayView overlayView = new ImageOverlayView(getContext());

        new ImageViewer.Builder(getContext(), arrayPics)
                .setStartPosition(initialPosition)
                .setImageChangeListener(getImageChangeListener())
                .setOnDismissListener(getDisissListener())
                .setCustomDraweeHierarchyBuilder(getHierarchyBuilder())
                .setOverlayView(overlayView)
                .show();
    }

    /**
     * Both listeners do nothing; the viewer's builder is simply given them.
     */
    private ImageViewer.OnImageChangeListener getImageChangeListener() {
        return new ImageViewer.OnImageChangeListener() {
            @Override
            public void onImageChange(int position) {

            }
        };
    }

    private ImageViewer.OnDismissListener getDisissListener() {
        return new ImageViewer.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        };
    }

    private GenericDraweeHierarchyBuilder getHierarchyBuilder() {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        // Returns a fresh builder on the app resources for the viewer's image views.
        return GenericDraweeHierarchyBuilder.newInstance(getContext().getResources());
    }
}
