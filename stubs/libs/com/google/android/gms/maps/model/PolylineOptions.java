// Stand-in for the Google Maps SDK (play-services-maps 17): the builder a polyline is made with.
package com.google.android.gms.maps.model;

public final class PolylineOptions {

    /**
     * Every setting here is dropped.
     */
    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        return this;
    }
}
