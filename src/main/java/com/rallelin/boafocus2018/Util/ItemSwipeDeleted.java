package com.rallelin.boafocus2018.Util;

/**
 * Told by a swipe-to-delete list adapter: first which row (and event) was swiped away, then that
 * the row is gone from the list.
 */
public interface ItemSwipeDeleted {
    public void onItemDeleted(int index, String eventId);

    public void onDeleteFinished();
}
