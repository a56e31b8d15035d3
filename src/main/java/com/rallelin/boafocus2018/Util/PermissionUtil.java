/*
 * Reports true only for a non-empty result array whose entries all equal PERMISSION_GRANTED; an
 * empty array, as from a cancelled request, gives false.
 */
package com.rallelin.boafocus2018.Util;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {

    public static boolean allGranted(int[] grantResults) {
        if (grantResults.length >= 1) {
            for (int item : grantResults) {
                if (item != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else return false;
        return true;
    }


}
