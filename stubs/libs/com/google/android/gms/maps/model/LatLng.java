// Stand-in for the Google Maps SDK (play-services-maps 17): a latitude and longitude in degrees.
package com.google.android.gms.maps.model;

import java.io.Serializable;

public final class LatLng implements Serializable {

    public final double latitude;
    public final double longitude;

    /**
     * Stored as given, unlike the real LatLng, which clamps latitude to -90..90 and wraps
     * longitude into -180..180.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LatLng)) return false;
        LatLng that = (LatLng) other;
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
