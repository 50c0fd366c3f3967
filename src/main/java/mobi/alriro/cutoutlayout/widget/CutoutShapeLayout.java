/*
 * Builds a view holding one RecyclerView that fills it and lays its items out in a horizontal,
 * non-reversed row. A ShapeAdapter made here supplies the items. That adapter is the only state
 * the layout keeps, and click handling is passed straight to it.
 */
package mobi.alriro.cutoutlayout.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.widget.shape.ShapeAdapter;

/**
 * Horizontal list of crop shapes (ShapeResLoader's, through ShapeAdapter).
 */
public class CutoutShapeLayout extends FrameLayout {
    private final ShapeAdapter adapter;

    public CutoutShapeLayout(Context context) {
        super(context);
        RecyclerView list = new RecyclerView(context);
        list.setId(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ShapeAdapter(context);
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Works any time after construction, because the adapter exists from the constructor on; a
     * later call replaces the listener on the same adapter.
     */
    public void setOnItemClickListener(ShapeAdapter.ItemClickListener listener) {
        adapter.setItemClickListener(listener);
    }
}
