/*
 * Drives the private sailing flow on Robolectric, from the cruise type screen through pricing and
 * ports to the booking confirmation, with the test backend answering the app's requests.
 * sailingDetails opens a boat's details screen, and checkPrice then runs the booking dialogs on
 * that screen, so each pricing test calls them in that order. Two tests change the default time
 * zone. The zone read at construction and the @After method put it back, so later tests start in
 * the zone they expect.
 */
package app.com.startoor.cruise

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.AppTest
import app.com.startoor.R
import app.com.startoor.common.ConfirmBooking
import app.com.startoor.common.snackbar
import app.com.startoor.extras.serverError
import app.com.startoor.models.ModelAvailability
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.LocalDate
import java.util.TimeZone

class PrivateSailingTest : AppTest() {

    /**
     * Read when JUnit creates the instance for a test, before any test body changes the zone.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    // Rent a boat, with a skipper: the list shows a day's price with the skipper.
    private fun sailingDetails(): CruiseDetailPrivateSailing {
        login()
        prefs().edit().putString("currentCityID", "1").apply()
        tap(Robolectric.buildActivity(CruiseType::class.java).setup().get().findViewById(R.id.btnRentBoat))
        // Rent Boat opens an alert dialog, and its positive button leads on to the day cruise
        // list.
        tap((ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        val list = shown(DayCruise::class.java)
        // single() fails the test unless the list holds exactly one boat.
        val row = rows(list.findViewById(R.id.recyclerview)).single()
        assertEquals("EUR 600.00", row.text(R.id.txtPrice))
        tap(row)
        return shown(CruiseDetailPrivateSailing::class.java)
    }

    /**
     * Asks for a multi-day booking from fromDay to toDay of June 2030, with both days counted, so
     * 15 to 17 is three days. The result is either a snackbar on the details or the port selection
     * screen.
     */
    private fun checkPrice(details: CruiseDetailPrivateSailing, fromDay: Int, toDay: Int) {
        tap(details.findViewById(R.id.btnBookNow))
        tap(dialog().findViewById(R.id.rbMultiDay))
        tap(dialog().findViewById(R.id.btnOk))
        // dialog() returns the latest dialog, so after OK this is the one OK opened, with the two
        // date fields.
        val dates = dialog()
        pickDate(dates.findViewById(R.id.edtDate), LocalDate.of(2030, 6, fromDay))
        pickDate(dates.findViewById(R.id.edtDropDate), LocalDate.of(2030, 6, toDay))
        tap(dates.findViewById(R.id.btnCheckPrice))
    }

    @Test
    fun sailingIsPricedForTheDaysChosenOnlyWhenTheBoatIsFreeOnAll() {
        val details = sailingDetails()
        assertEquals("EUR 600.00", details.findViewById<TextView>(R.id.txtPrice).text.toString())

        // The 15 to 17 request below succeeds, so the 17th is free and the day the boat is taken
        // falls on the 18th or 19th.
        checkPrice(details, 17, 19)
        assertEquals("The boat is not available on the selected dates", details.snackbar())
        // When a day is taken, no activity may be started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        checkPrice(details, 15, 17)
        val ports = shown(PortDetailsSelection::class.java)
        // Three days at the listed EUR 600.00 a day give EUR 1800.00.
        assertEquals(
            "If you book this boat for 3 day(s) the total price will be EUR 1800.00, including skipper charge.",
            ports.findViewById<TextView>(R.id.txtPriceInfo).text.toString()
        )
    }

    // The times picked are local; the booking gets them in UTC, the same on a second Apply.
    @Test
    fun portsAndTimesGoToTheBookingInUtcOnce() {
        // Auckland is at +12:00 in June, with no summer time then. 09:00 and 18:00 on 15 June 2030
        // therefore become 21:00 on the 14th and 06:00 on the 15th in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"))
        val details = sailingDetails()
        // A one-day booking on 15 June.
        checkPrice(details, 15, 15)
        val ports = shown(PortDetailsSelection::class.java)
        pickTime(ports.findViewById(R.id.txtStartTime), 9)
        pickTime(ports.findViewById(R.id.txtEndTime), 18)
        tap(ports.findViewById(R.id.btnBookNow))
        val passengers = dialog()
        tap(passengers.findViewById(R.id.btnAdd))
        tap(passengers.findViewById(R.id.btnApply))
        // Both starts are read below. The second must carry a model equal to the first, which
        // shows the times were not shifted a second time.
        tap(passengers.findViewById(R.id.btnApply))

        val app = shadowOf(RuntimeEnvironment.getApplication())
        val first = app.nextStartedActivity
        val second = app.nextStartedActivity
        // The !! fails the test if the first start carries no availability model.
        val booked = first.getParcelableExtra<ModelAvailability>(ConfirmBooking.availabilityModelKey)!!
        assertEquals(ConfirmBooking::class.java.name, first.component!!.className)
        assertEquals("2030-06-14 21:00:00", booked.startDate)
        assertEquals("2030-06-15 06:00:00", booked.endDate)
        assertEquals(booked, second.getParcelableExtra<ModelAvailability>(ConfirmBooking.availabilityModelKey))
        assertEquals("type_personal_cruise", first.getStringExtra(ConfirmBooking.tourTypeKey))
    }

    // Landmarks tapped while the details are on their way open nothing; once the details have come, the ports.
    @Test
    fun landmarksOpenOnceTheDetailsHaveCome() {
        login()
        // The activity is set up and tapped inside the lock, so the tap meets a screen whose
        // details request is still open.
        val details = synchronized(backend) { // the backend answers nothing until the tap is done
            Robolectric.buildActivity(CruiseDetailPrivateSailing::class.java, Intent(RuntimeEnvironment.getApplication(),
                CruiseDetailPrivateSailing::class.java).putExtra(CruiseDetailPrivateSailing.cruiseIdKey, "303")).setup().get().apply {
                SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000) // past the click interval
                findViewById<View>(R.id.btnViewLandmarks).performClick()
            }
        }
        // The early tap must open no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // Only after the lock is released does settle() let the details load before the second
        // tap.
        settle()
        tap(details.findViewById(R.id.btnViewLandmarks))
        // Once loaded, the landmarks dialog lists two rows.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    // The server's clock answering with an error status: the time picker says so instead of waiting.
    @Test
    fun serverTimeErrorIsShown() {
        val details = sailingDetails()
        checkPrice(details, 15, 15)
        val ports = shown(PortDetailsSelection::class.java)
        // Only the server time route is made to fail, and only after the price has already been
        // fetched.
        backend.route("getServerdateTime") { MockResponse().setResponseCode(500) }
        tap(ports.findViewById(R.id.txtStartTime))
        // The snackbar must show exactly the app's serverError text.
        assertEquals(serverError, ports.snackbar())
    }
}
