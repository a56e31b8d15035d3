// Stand-in for the customwidgets library's recyclerSwipeDrag.SwipeDirection: the side a row was
// swiped to, as SimpleItemTouchHelperCallback reports it to ItemTouchHelperAdapter.onItemDismiss.
package com.example.user.customwidgets.recyclerSwipeDrag;

public enum SwipeDirection {
    LEFT, RIGHT
}
