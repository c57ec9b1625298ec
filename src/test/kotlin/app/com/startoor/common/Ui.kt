package app.com.startoor.common

import android.app.Activity
import android.app.Application
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration
import java.util.Locale

// What the tests of the account and home screens do as a user: tap, type, read.

/** A tap, a second after the last one (the app drops taps closer than that). */
fun View.tap() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    performClick()
}

fun <T : View> Activity.v(id: Int): T = findViewById(id)

fun Activity.type(id: Int, text: String) = v<TextView>(id).setText(text)

fun Activity.text(id: Int) = v<TextView>(id).text.toString()

fun Activity.snackbar() = text(com.google.android.material.R.id.snackbar_text)

/** Row i of a list, laid out as the screen shows it. */
fun RecyclerView.row(i: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 480, 4000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** The device is in Athens: location permission, a fix, and its geocoder's address (ShadowAthens). */
fun deviceInAthens() {
    val app: Application = RuntimeEnvironment.getApplication()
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
