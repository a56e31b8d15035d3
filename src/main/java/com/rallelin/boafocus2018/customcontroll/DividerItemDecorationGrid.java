/*
 * Gives every grid cell a gap on its right and bottom the size of the divider drawable, then
 * paints that drawable into those gaps.
 */
package com.rallelin.boafocus2018.customcontroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider to the right of and below every cell of a grid.
 */
public class DividerItemDecorationGrid extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecorationGrid(Context context) {
        // Reads the drawable the context's theme gives for listDivider; the TypedArray is recycled
        // once read, as the platform requires.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        attributes.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With a 1 px divider, every cell is pushed 1 px from its right neighbour and 1 px from
        // the cell below.
        outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children, the cells laid out now, get dividers.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // The bottom line also covers the right gap, so it meets this cell's vertical line at
            // the corner.
            int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
            int vTop = child.getTop() - params.topMargin;
            // The vertical line starts past the right margin and spans the cell's height including
            // its top and bottom margins.
            int vLeft = child.getRight() + params.rightMargin;
            divider.setBounds(vLeft, vTop, vLeft + divider.getIntrinsicWidth(), child.getBottom() + params.bottomMargin);
            divider.draw(canvas);
        }
    }
}
