/*
 * Callback with one method receiving an int action and an int id.
 */
package com.rallelin.boafocus2018.Util;

public interface OnRecyclerClick {
     void onRecyclerClick(int action, int id);
}
