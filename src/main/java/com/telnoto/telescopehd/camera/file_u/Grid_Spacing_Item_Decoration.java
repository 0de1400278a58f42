/*
 * Gives each RecyclerView grid cell offsets from its adapter position and column, using integer
 * division.
 */
package com.telnoto.telescopehd.camera.file_u;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces a grid's cells evenly: each column gives up the same share of the gaps between columns,
 * with the outer edges spaced too when includeEdge is set. Rows below the first get spacing on top.
 */
public class Grid_Spacing_Item_Decoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public Grid_Spacing_Item_Decoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // Example with 3 columns and spacing 10: lefts 10, 7, 4 and rights 3, 6, 10, so every
            // inner gap adds up to 10 and both outer edges get 10.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Same numbers without edges: lefts 0, 3, 6 and rights 7, 4, 0, so the inner gaps are
            // 10 and the outer edges 0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
