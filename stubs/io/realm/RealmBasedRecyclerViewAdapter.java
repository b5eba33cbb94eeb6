/*
 * Unlike the library's adapter, which uses animateResults to animate row changes, this stub
 * ignores animateResults and context and redraws every row with notifyDataSetChanged on each
 * change.
 */
package io.realm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Stand-in for realm-recyclerview's RealmBasedRecyclerViewAdapter: a RecyclerView adapter over
 * live RealmResults that hands cell creation and binding on to its subclass. With automaticUpdate
 * it redraws every row when its results change; animateResults is not used.
 */
public abstract class RealmBasedRecyclerViewAdapter<T extends RealmObject, VH extends RealmViewHolder>
        extends RecyclerView.Adapter<VH> {
    protected RealmResults<T> realmResults;
    private final boolean automaticUpdate;
    private final RealmChangeListener<RealmResults<T>> changeListener = new RealmChangeListener<RealmResults<T>>() {
        @Override
        public void onChange(RealmResults<T> results) {
            notifyDataSetChanged();
        }
    };

    public RealmBasedRecyclerViewAdapter(Context context, RealmResults<T> realmResults,
                                         boolean automaticUpdate, boolean animateResults) {
        this.automaticUpdate = automaticUpdate;
        listenTo(realmResults);
        this.realmResults = realmResults;
    }

    public abstract VH onCreateRealmViewHolder(ViewGroup viewGroup, int viewType);

    public abstract void onBindRealmViewHolder(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return onCreateRealmViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindRealmViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return realmResults == null ? 0 : realmResults.size();
    }

    public void updateRealmResults(RealmResults<T> queryResults) {
        listenTo(queryResults);
        realmResults = queryResults;
        notifyDataSetChanged();
    }

    private void listenTo(RealmResults<T> results) {
        if (automaticUpdate && results != null) {
            results.addChangeListener(changeListener);
        }
    }
}
