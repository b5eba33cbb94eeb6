package io.realm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for realm-recyclerview's RealmViewHolder: a plain RecyclerView view holder of one cell.
 */
public class RealmViewHolder extends RecyclerView.ViewHolder {
    public RealmViewHolder(View itemView) {
        super(itemView);
    }
}
