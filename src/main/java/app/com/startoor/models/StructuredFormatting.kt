/*
 * Gson fills these fields from the main_text, secondary_text and main_text_matched_substrings JSON
 * keys; a key missing from the JSON leaves its field null.
 */
package app.com.startoor.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StructuredFormatting {
    @Expose
    @SerializedName("main_text_matched_substrings")
    var mainTextMatchedSubstrings: List<MainTextMatchedSubstring?>? = null
    @Expose
    @SerializedName("main_text")
    var mainText: String? = null
    @Expose
    @SerializedName("secondary_text")
    var secondaryText: String? = null

}
