package com.rallelin.boafocus2018.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over the "AppPreferences" file: conference settings sent at login and sync, and
 * the OTP state of this install.
 */
public class AppPreferences {

    private static final String appPrefName = "AppPreferences";
    private static final String skipLoginOtpAuthKey = "skipLoginOtpAuth";
    private static final String eventViewTypeKey = "eventViewType";
    private static final String otpVerifiedKey = "otpVerified";

    // Event view types. Default: a flat list of sessions. Parent-child: events whose sessions
    // carry the parent's id in parentId.
    public static final int EVENT_VIEW_DEFAULT = 0;
    public static final int EVENT_VIEW_PARENT_CHILD = 1;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(appPrefName, Context.MODE_PRIVATE);
    }

    public static void setSkipLoginOtpAuth(Context context, boolean skip) {
        getPrefs(context).edit().putBoolean(skipLoginOtpAuthKey, skip).commit();
    }

    public static boolean isSkipLoginOtpAuth(Context context) {
        return getPrefs(context).getBoolean(skipLoginOtpAuthKey, false);
    }

    public static void setEventViewType(Context context, int viewType) {
        getPrefs(context).edit().putInt(eventViewTypeKey, viewType).commit();
    }

    public static int getEventViewType(Context context) {
        return getPrefs(context).getInt(eventViewTypeKey, EVENT_VIEW_DEFAULT);
    }

    public static void setOtpVerified(Context context, boolean verified) {
        getPrefs(context).edit().putBoolean(otpVerifiedKey, verified).commit();
    }

    public static boolean isOtpVerified(Context context) {
        return getPrefs(context).getBoolean(otpVerifiedKey, false);
    }
}
