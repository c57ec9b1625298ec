// Stand-in for the Google Maps SDK (play-services-maps 17): the image a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
