package app.com.startoor.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of Google's place autocomplete reply; predictions stays null when the reply has none.
 */
class AutocompleteResultModel {
    /**
     * Gson fills this field by its serialized name, so the Kotlin name can change freely.
     */
    @Expose
    @SerializedName("predictions")
    var predictions: List<Prediction>? = null

}
