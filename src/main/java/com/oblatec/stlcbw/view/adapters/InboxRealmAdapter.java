/*
 * Lists Message records from Realm results as inbox rows with a formatted send time, HTML message
 * text with tappable links, and an optional photo. Each bind formats the date, turns the message
 * links into click handlers that open an ACTION_VIEW intent, and sizes the photo view to a fixed
 * height or to zero depending on the photo URL. Tapping a photo calls showPicker, which opens a
 * full-screen ImageViewer on that single URL with an ImageOverlayView on top.
 */
package com.oblatec.stlcbw.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.interfaces.SpannableTextClickListener;
import com.oblatec.stlcbw.common.utilities.Common;
import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.data.Message;
import com.oblatec.stlcbw.view.inbox.ImageOverlayView;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

public class InboxRealmAdapter extends RealmBasedRecyclerViewAdapter<Message, InboxRealmAdapter.ViewHolder> {
    private final OnItemClickListener listener;

    private Context mContext;

    public static class ViewHolder extends RealmViewHolder {
        public LinearLayout linearLayout;
        public TextView dateTextView;
        public TextView textView;
        public SimpleDraweeView photoView;

        public ViewHolder(FrameLayout container) {
            super(container);
            this.linearLayout = (LinearLayout) container.findViewById(R.id.linear_layout);
            this.dateTextView = (TextView) container.findViewById(R.id.date_text_view);
            this.textView = (TextView) container.findViewById(R.id.text_view);
            this.photoView = (SimpleDraweeView) container.findViewById(R.id.photo_view);
        }
    }

    public InboxRealmAdapter(Context context, RealmResults<Message> realmResults, OnItemClickListener listener) {
        super(context, realmResults, true, true);
        mContext = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        View v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.inbox_cell, viewGroup, false);
        ViewHolder vh = new ViewHolder((FrameLayout) v);
        return vh;
    }

    @Override
    public void onBindRealmViewHolder(final ViewHolder viewHolder, final int position) {
        final Message item = realmResults.get(position);
        // Both parts come from the same getLocalSendAt value through the two shared formatters in
        // Constant. Each part is upper-cased, and they are joined by three spaces, the date first
        // and the 12-hour time second.
        viewHolder.dateTextView.setText(Constant.dateFormatWithoutYear.format(item.getLocalSendAt()).toUpperCase() + "   " + Constant.timeFormat12Hours.format(item.getLocalSendAt()).toUpperCase());
        // Odd rows get a light grey background to stripe the list; a reused holder on an even row
        // loses it.
        if(position % 2 == 1) {
            viewHolder.linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lightGrey));
        } else {
            viewHolder.linearLayout.setBackgroundResource(android.R.color.transparent);
        }
        // Html.fromHtml turns the message markup into styled text. Wrapping it in a
        // SpannableString makes it Spannable, so Common.stripUnderlinesWithClickableSpan can take
        // it and return it with the listener below attached to its links.
        Spannable spanned = new SpannableString(Html.fromHtml(item.getMessage()));
        spanned = Common.stripUnderlinesWithClickableSpan(
                new SpannableTextClickListener() {
                    @Override
                    public void onClick(final View view, String url) {
                        if (!url.startsWith("stlcbw://") && !url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(i);
                    }
                },
                spanned);
        viewHolder.textView.setText(spanned);
        // LinkMovementMethod is needed for the clickable spans to receive taps inside the
        // TextView.
        MovementMethod m = LinkMovementMethod.getInstance();
        viewHolder.textView.setMovementMethod(m);
        // density converts dp values to pixels. At density 2.0, the 160 photo height becomes 320
        // px and the 15 side margins become 30 px.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        final String photoUrl = item.getPhotoUrl();
        LinearLayout.LayoutParams lp;
        // getPhotoUrl must not be null here. An empty string means the message has no photo.
        if (!photoUrl.isEmpty()) {
            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (160 * scale));
            lp.setMargins((int) (15 * scale), (int) (7 * scale), (int) (15 * scale), 0);
            Picasso.with(mContext).load(photoUrl).fit().centerCrop().into(viewHolder.photoView);

            viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is final and captured, and showPicker looks up the message again at
                    // that index when the photo is tapped.
                    showPicker(position);
                }
            });
            viewHolder.photoView.setImageURI(Uri.parse(photoUrl));
        } else {
            // Without a photo, the view keeps its side margins but has zero height, which
            // collapses it. The params are set on every bind because holders are reused between
            // rows with and without photos.
            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            lp.setMargins((int) (15 * scale), 0, (int) (15 * scale), 0);
        }
        viewHolder.photoView.setLayoutParams(lp);
        // Requests a redraw of the row after its photo layout params change.
        viewHolder.itemView.invalidate();
    }

    /**
     * Builds a one-entry URL array from the message at position and opens an ImageViewer at index
     * 0. It uses the listeners and hierarchy builder below and creates a new ImageOverlayView on
     * each call.
     */
    private void showPicker(int position) {
        Message message = realmResults.get(position);
        String[] urls = {message.getPhotoUrl()};

        ImageOverlayView overlayView = new ImageOverlayView(mContext);

        new ImageViewer.Builder(mContext, urls)
                .setStartPosition(0)
                .setImageChangeListener(getImageChangeListener())
                .setOnDismissListener(getDisissListener())
                .setCustomDraweeHierarchyBuilder(getHierarchyBuilder())
                .setOverlayView(overlayView)
                .show();
    }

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
        RoundingParams roundingParams = new RoundingParams()
                .setRoundAsCircle(true);

        // The builder returned is a fresh default one built from the app's resources.
        return GenericDraweeHierarchyBuilder.newInstance(mContext.getResources());
    }

    public interface OnItemClickListener {
        void onItemClick(Message item);
    }
}
