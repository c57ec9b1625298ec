/*
 * Gson target for a geocode point; lat and lng stay null when the reply lacks them.
 */
package app.com.startoor.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A geocode point; not android.location.Location.
 */
class Location {
    @Expose
    @SerializedName("lat")
    var lat: Double? = null
    @Expose
    @SerializedName("lng")
    var lng: Double? = null

}
