/*
 * LinearLayoutManager whose smoothScrollToPosition runs a scroller at a fixed speed tied to screen
 * density.
 */
package com.talbevel.chatlibrary.util;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class MyCustomLayoutManager extends LinearLayoutManager {

    private Context mContext;

    public MyCustomLayoutManager(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The scroller asks this manager for the direction toward the target, and speed is 50 ms
        // per inch: at 480 dpi that is 50 / 480 ≈ 0.104 ms per pixel, so 1,000 pixels take about
        // 104 ms.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return MyCustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics dm) {
                return 50f / dm.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
