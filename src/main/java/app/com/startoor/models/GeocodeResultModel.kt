package app.com.startoor.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of Google's geocode reply; results stays null when the reply has none.
 */
class GeocodeResultModel {
    /**
     * Gson fills this field by its serialized name, so the Kotlin name can change freely.
     */
    @Expose
    @SerializedName("results")
    var results: List<Result>? = null

}
