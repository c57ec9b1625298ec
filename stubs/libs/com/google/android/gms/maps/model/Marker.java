// Stand-in for the Google Maps SDK (play-services-maps 17): a marker kept by its GoogleMap until
// remove() or the map's clear().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> markers;
    private LatLng position;
    private float rotation;
    private boolean visible = true;

    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        markers.remove(this);
    }
}
