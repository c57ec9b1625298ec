/*
 * Gson reads a text search response into status, html_attributions and results; absent keys leave
 * fields null, and list entries may be null too.
 */
package app.com.startoor.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TextSearchModel {
    @Expose
    @SerializedName("html_attributions")
    var htmlAttributions: List<Any?>? = null
    @Expose
    @SerializedName("results")
    var results: List<TextSearchResult?>? = null
    @Expose
    @SerializedName("status")
    var status: String? = null

}
