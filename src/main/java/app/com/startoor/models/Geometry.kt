/*
 * Gson target for a geocode result's geometry, holding its location.
 */
package app.com.startoor.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Geometry {
    @Expose
    @SerializedName("location")
    var location: Location? = null

}
