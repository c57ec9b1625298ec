/*
 * Gson target for one address component of a geocode result: its long name and its type tags.
 */
package app.com.startoor.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddressComponent {
    @Expose
    @SerializedName("long_name")
    var longName: String? = null
    @Expose
    @SerializedName("types")
    var types: List<String>? = null

}
