/*
 * Shows sponsors grouped by tier as rows of two logos, where the first row of each tier uses a
 * header layout that also shows the tier name. sectionsToRows flattens the Tier results into Row
 * objects. getItemCount, getItemViewType and onBindRealmViewHolder all rely on the same
 * flattening: each tier yields its sponsor count halved and rounded up. Logos load through
 * Picasso, and taps on the left or right logo go to separate listeners.
 */
package com.oblatec.stlcbw.view.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.data.Sponsor;
import com.oblatec.stlcbw.data.Tier;
import com.squareup.picasso.Picasso;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

public final class TierRealmAdapter extends RealmBasedRecyclerViewAdapter<Tier, TierRealmAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(Sponsor item);
    }

    public static class ViewHolder extends RealmViewHolder {
        public TextView firstTextView;

        public ImageView leftImageView;
        public ImageView rightImageView;

        public View leftImageViewBg;
        public View rightImageViewBg;

        public ViewHolder(FrameLayout container) {
            super(container);
            this.firstTextView = (TextView) container.findViewById(R.id.header_text);
            this.leftImageView = (ImageView) container.findViewById(R.id.left_image_view);
            this.rightImageView = (ImageView) container.findViewById(R.id.right_image_view);
            this.leftImageViewBg = container.findViewById(R.id.left_image_view_bg);
            this.rightImageViewBg = container.findViewById(R.id.right_image_view_bg);
        }
    }

    // One list row: up to two sponsors side by side; isHeader marks the first row of a tier.
    @Data
    @AllArgsConstructor
    public class Row {
        /**
         * Declared as a Boolean wrapper, so Lombok's generated getter is getIsHeader, which the
         * binding code calls.
         */
        private Boolean isHeader;
        private Sponsor left;
        private Sponsor right;
    }

    private final OnItemClickListener leftListener;
    /**
     * Separate callbacks let the caller tell which column was tapped; each receives the Sponsor
     * shown in that column.
     */
    private final OnItemClickListener rightListener;
    private Context mContext;

    public TierRealmAdapter(Context context,
                            RealmResults<Tier> realmResults,
                            OnItemClickListener leftListener,
                            OnItemClickListener rightListener) {
        super(context, realmResults, true, true);
        this.leftListener = leftListener;
        this.rightListener = rightListener;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // Counts rows without building them: the ceiling of sponsors over two per tier. For
        // example, 5 sponsors give roundUp(5, 2) = 3 rows and an empty tier gives 0, which matches
        // what sectionsToRows produces.
        int count = 0;
        for (Tier tier : realmResults) {
            count += roundUp(tier.getSponsors().size(), 2);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The full row array is rebuilt on every call, so the cost grows with the total sponsor
        // count; position must be below getItemCount to index it.
        final Row[] allRows = sectionsToRows(realmResults);
        Row row = allRows[position];
        return row.getIsHeader() ? 0 : 1;
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater mInflater =
                (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v;
        // Type 0 is the header layout and anything else is the plain sponsor cell; both roots are
        // cast to FrameLayout, so both layouts need one at the top.
        if(viewType == 0) {
            v = mInflater.inflate(R.layout.sponsor_header_cell, viewGroup, false);
        } else {
            v = mInflater.inflate(R.layout.sponsor_cell, viewGroup, false);
        }
        return new ViewHolder((FrameLayout) v);
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder viewHolder, int position) {
        final Row[] allRows = sectionsToRows(realmResults);
        Row row = allRows[position];
        if(row.getIsHeader()) {
            final Sponsor leftItem = row.getLeft();
            // A header row is built from the tier's first sponsor, so left is set there; the tier
            // name is read back through that sponsor's getTier.
            if(row.getLeft() != null) {
                viewHolder.firstTextView.setText(leftItem.getTier().getName());
            }
        }
        if(row.getLeft() != null) {
            final Sponsor leftItem = row.getLeft();
            viewHolder.leftImageViewBg.setBackgroundResource(R.drawable.border_grey);
            // Only spaces are percent-encoded before parsing; fit with centerInside scales the
            // logo to lie wholly inside the view while keeping its aspect ratio.
            Picasso.with(mContext)
                    .load(Uri.parse(leftItem.getPhotoUrl().replace(" ", "%20")))
                    .fit()
                    .centerInside()
                    .into(viewHolder.leftImageView);

            viewHolder.leftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftListener.onItemClick(leftItem);
                }
            });
        } else {
            // Clearing the image and border stops a recycled holder from showing the previous
            // row's logo in an empty slot.
            viewHolder.leftImageView.setImageResource(android.R.color.transparent);
            viewHolder.leftImageViewBg.setBackgroundResource(android.R.color.transparent);
        }
        if(row.getRight() != null) {
            final Sponsor rightItem = row.getRight();
            Picasso.with(mContext)
                    .load(Uri.parse(rightItem.getPhotoUrl().replace(" ", "%20")))
                    .fit()
                    .centerInside()
                    .into(viewHolder.rightImageView);

            viewHolder.rightImageViewBg.setBackgroundResource(R.drawable.border_grey);
            viewHolder.rightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightListener.onItemClick(rightItem);
                }
            });
        } else {
            // A tier with an odd sponsor count ends with a row whose right side is null; for
            // example, the third row of a five-sponsor tier holds only the sponsor at index 4.
            viewHolder.rightImageView.setImageResource(android.R.color.transparent);
            viewHolder.rightImageViewBg.setBackgroundResource(android.R.color.transparent);
        }
    }

    private Row[] sectionsToRows(RealmResults<Tier> realmResults) {
        final List<Row> results = new ArrayList<>();

        for (Tier tier : realmResults) {
            // True only for the first Row added per tier, and reset to true at the start of the
            // next tier.
            Boolean isHeader = true;
            for (int i = 0; i < tier.getSponsors().size(); i++) {
                // Only even indices start a row, pairing index i with i + 1 when it exists; for 3
                // sponsors this gives rows (0, 1) as the header and (2, null).
                if(i % 2 == 0) {
                    if(tier.getSponsors().size() > i + 1) {
                        results.add(new Row(isHeader, tier.getSponsors().get(i), tier.getSponsors().get(i + 1)));
                    } else {
                        results.add(new Row(isHeader, tier.getSponsors().get(i), null));
                    }
                    isHeader = false;
                }
            }
        }

        return results.toArray(new Row[results.size()]);
    }

    public static long roundUp(long num, long divisor) {
        // Integer ceiling division for a positive divisor: (5 + 2 - 1) / 2 = 3, (4 + 1) / 2 = 2
        // and (0 + 1) / 2 = 0.
        return (num + divisor - 1) / divisor;
    }

}
