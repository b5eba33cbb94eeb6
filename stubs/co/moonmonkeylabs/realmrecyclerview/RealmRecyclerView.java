package co.moonmonkeylabs.realmrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import io.realm.RealmBasedRecyclerViewAdapter;

/**
 * Stand-in for realm-recyclerview's RealmRecyclerView: a frame, usable in layouts, holding a
 * vertical RecyclerView that shows a RealmBasedRecyclerViewAdapter.
 */
public class RealmRecyclerView extends FrameLayout {
    private final RecyclerView recyclerView;

    public RealmRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * Attributes only reach the frame; the list stays vertical, while the library's attributes set
     * its layout.
     */
    public RealmRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RealmBasedRecyclerViewAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
