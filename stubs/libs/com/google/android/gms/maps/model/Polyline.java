// Stand-in for the Google Maps SDK (play-services-maps 17): a line kept by its GoogleMap.
package com.google.android.gms.maps.model;

public final class Polyline {
}
