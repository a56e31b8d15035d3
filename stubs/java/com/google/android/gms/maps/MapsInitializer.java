// Stand-in for Google Play services maps' MapsInitializer. The stand-in maps need no set-up, so
// initializing succeeds at once.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
