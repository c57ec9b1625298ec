/*
 * Opens the full-screen Places autocomplete under a caller's request code. The chosen place comes
 * back through that activity's onActivityResult.
 */
package app.com.startoor.extras

import android.app.Activity
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

// Opens place search; the result (address, latLng) comes back to activity.onActivityResult.
fun autoCompleteActivity(requestCode: Int, activity: Activity) {
    // Only these four fields are filled on the returned Place, so reading any other field needs it
    // added here.
    val fields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)
    val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(activity)
    activity.startActivityForResult(intent, requestCode)
}
