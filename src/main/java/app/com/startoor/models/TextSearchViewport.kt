package app.com.startoor.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Corners use TextSearch-specific types, not the Southwest/Northeast classes used by Viewport.
 */
class TextSearchViewport {
    @Expose
    @SerializedName("northeast")
    var northeast: TextSearchNortheast? = null
    @Expose
    @SerializedName("southwest")
    var southwest: TextSearchSouthwest? = null

}
