/*
 * Maps one autocomplete prediction from JSON: the description to display and its place_id, both
 * null when the key is absent.
 */
package app.com.startoor.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Prediction {
    @Expose
    @SerializedName("description")
    var description: String? = null
    @Expose
    @SerializedName("place_id")
    var placeId: String? = null

}
