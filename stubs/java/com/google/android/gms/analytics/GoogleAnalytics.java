// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services analytics, not
// to be had here): the one instance that the app's trackers come from. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    // configResId: the tracker's settings (res/xml), which this stand-in doesn't read
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
