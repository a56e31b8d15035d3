// Stand-in for the customwidgets library's recyclerSwipeDrag.ItemTouchHelperAdapter: what a
// RecyclerView adapter does when SimpleItemTouchHelperCallback sees a row dragged or swiped away.
package com.example.user.customwidgets.recyclerSwipeDrag;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position, SwipeDirection direction);
}
