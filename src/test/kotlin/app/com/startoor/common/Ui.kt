package app.com.startoor.common

import android.app.Activity
import android.app.Application
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

// What the tests of the account and home screens do as a user: type, read.

fun <T : View> Activity.v(id: Int): T = findViewById(id)

/**
 * setText fires the view's TextWatchers as typing would, which the city autocomplete depends on.
 */
fun Activity.type(id: Int, text: String) = v<TextView>(id).setText(text)

fun Activity.snackbar() = v<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()

/** The device is in Athens: location permission, a fix, and its geocoder's address (ShadowAthens). */
fun deviceInAthens() {
    val app: Application = RuntimeEnvironment.getApplication()
    // Fine and coarse location are both granted.
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
    shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
        Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.9755; longitude = 23.7348; time = System.currentTimeMillis() })
}

/** The device's geocoder (Google's service behind it) for the fix of deviceInAthens. */
@Implements(Geocoder::class)
class ShadowAthens {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOf(Address(Locale.US).apply {
        setAddressLine(0, "Ermou 1, Athens 105 63, Greece"); locality = "Athens"; adminArea = "Attica"; countryName = "Greece"
    })
}
