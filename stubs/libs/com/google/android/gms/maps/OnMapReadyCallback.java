// Stand-in for the Google Maps SDK (play-services-maps 17): no map renderer can run here.
// Java, so that GoogleMap is a platform type: the app overrides onMapReady both as
// onMapReady(GoogleMap) and as onMapReady(GoogleMap?).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
