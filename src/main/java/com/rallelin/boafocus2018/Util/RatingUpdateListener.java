/*
 * Callback receiving an update flag and an int value named customField.
 */
package com.rallelin.boafocus2018.Util;

public interface RatingUpdateListener {
    void onRatingUpdated(boolean isRatingUpdated,int customField);
}
