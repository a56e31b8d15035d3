// Stand-in for Google Play services maps' OnMapReadyCallback: told when getMapAsync has a map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
