// Stand-in for the Google Maps SDK (play-services-maps 17): a camera move, which the stand-in map does not draw.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
