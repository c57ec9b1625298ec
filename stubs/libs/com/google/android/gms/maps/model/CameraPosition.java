// Stand-in for the Google Maps SDK (play-services-maps 17): where the camera is to look, which the
// stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    /**
     * Target and zoom are dropped.
     */
    public static final class Builder {

        public Builder target(LatLng target) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition();
        }
    }
}
