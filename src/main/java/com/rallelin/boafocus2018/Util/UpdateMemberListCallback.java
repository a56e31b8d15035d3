/*
 * Callback receiving the int position whose member list entry was updated.
 */
package com.rallelin.boafocus2018.Util;

public interface UpdateMemberListCallback {
    void onMemberListUpdated(int position);
}
