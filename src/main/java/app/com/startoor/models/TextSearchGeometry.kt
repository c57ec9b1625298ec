/*
 * Gson fills viewport and location from the same-named JSON keys, and either stays null when its
 * key is absent.
 */
package app.com.startoor.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TextSearchGeometry {
    @Expose
    @SerializedName("viewport")
    var viewport: TextSearchViewport? = null
    @Expose
    @SerializedName("location")
    var location: TextSearchLocation? = null

}
