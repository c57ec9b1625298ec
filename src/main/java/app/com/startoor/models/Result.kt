package app.com.startoor.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One geocode result. Files that use it import it by name, which hides kotlin.Result there.
 */
class Result {
    /**
     * Null, not empty, when the JSON has no address_components key, so check before iterating.
     */
    @Expose
    @SerializedName("address_components")
    var addressComponents: List<AddressComponent>? = null
    @Expose
    @SerializedName("geometry")
    var geometry: Geometry? = null
    @Expose
    @SerializedName("place_id")
    var placeId: String? = null

}
