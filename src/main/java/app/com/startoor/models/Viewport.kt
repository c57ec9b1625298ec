/*
 * Gson fills the southwest and northeast corners from the same-named JSON keys, leaving either
 * null when absent.
 */
package app.com.startoor.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Viewport {
    @Expose
    @SerializedName("southwest")
    var southwest: Southwest? = null
    @Expose
    @SerializedName("northeast")
    var northeast: Northeast? = null

}
