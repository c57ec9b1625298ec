/*
 * Books cruises end to end, starting either from a package list or from the dates of a group
 * cruise. A cabin or seat dialog leads to ConfirmBooking and then to payment. JudoStandIn decides
 * whether a card is approved. The backend's cruiseBookings and wallet show what a paid booking
 * left behind. Every booking needs a booking person, which the tests hand back in place of
 * AddPassengers.
 */
package app.com.startoor.cruise

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import app.com.startoor.AppTest
import app.com.startoor.R
import app.com.startoor.booktour.TourAvailableDates
import app.com.startoor.common.ConfirmBooking
import app.com.startoor.models.PassengerModel
import app.com.startoor.payment.PaySuccess
import com.judopay.JudoStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CruiseBookingTest : AppTest() {

    /**
     * A complete booking person, returned under passengerModel.
     */
    private val person = PassengerModel("Mrs", "Maria", "Papadopoulou", "AB123456", "2032-01-01", "6900000001",
        "maria@example.com", "Ermou 1", "", "10563", "Athens")

    // the booking person, as AddPassengers hands them back
    private fun addBookingPerson(confirm: ConfirmBooking) {
        // The tap starts a screen for a result; the test answers that same intent with RESULT_OK.
        tap(confirm.findViewById(R.id.txtBookingPerson))
        val add = shadowOf(confirm).nextStartedActivityForResult
        shadowOf(confirm).receiveResult(add.intent, Activity.RESULT_OK, Intent().putExtra("passengerModel", person))
    }

    @Test
    fun cabinDeclinedThenPaidByCard() {
        login()
        // the long-hold ad opens every package
        val packages = Robolectric.buildActivity(LongHoldPackageList::class.java).setup().get()
        settle()
        // The first package's button opens its room list.
        tap(row(packages.findViewById(R.id.recyclerLongHoldDetails), 0).findViewById(R.id.btnAvailableCruise))
        val rooms = shown(CruiseRoomList::class.java)
        tap(row(rooms.findViewById(R.id.recyclerViewRoomList), 0))
        // Add, then Book now in the room dialog, lead to ConfirmBooking with the room's total.
        tap(dialog().findViewById(R.id.btnAdd))
        tap(dialog().findViewById(R.id.btnBookNow))
        val confirm = shown(ConfirmBooking::class.java)
        assertEquals("EUR 890.00", confirm.findViewById<TextView>(R.id.txtTotal).text.toString())
        addBookingPerson(confirm)

        // Before approve is set the card is declined: an alert titled payment_declined shows and
        // no booking is stored.
        payByNewCard(confirm)
        assertTrue(dialog().isShowing)
        assertEquals(confirm.getString(R.string.payment_declined), dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        assertTrue(backend.cruiseBookings.isEmpty())

        JudoStandIn.approve = true
        payByNewCard(confirm)
        shown(PaySuccess::class.java)
        val booking = backend.cruiseBookings.single()
        assertEquals("long_hold_cruise", booking["type"])
        assertEquals("801", booking["room_id"])
        assertEquals("890.00", booking["price"])
        // mode_of_payment is 2 for the card here and 3 for the wallet in the next test.
        assertEquals("2", booking["mode_of_payment"])
    }

    // the first date of the group cruise, as its details' Book now offers it
    private fun groupCruiseDate(): android.view.View {
        // Opens cruise 302 as a group cruise and taps Book now; the first date row of the first
        // availability row is returned.
        val details = Robolectric.buildActivity(DayCruisePackageDetails::class.java, Intent(RuntimeEnvironment.getApplication(), DayCruisePackageDetails::class.java)
            .putExtra("cruiseIdKey", "302").putExtra("cruiseTypeKey", "type_group_cruise").putExtra("dayCruiseBookTypeKey", "")).setup().get()
        settle()
        tap(details.findViewById(R.id.btnBookNow))
        val dates = shown(TourAvailableDates::class.java)
        return row(row(dates.findViewById(R.id.recyclerAvailability), 0).findViewById(R.id.recyclerDates), 0)
    }

    @Test
    fun groupSeatPaidFromTheWalletIsNoLongerOffered() {
        val user = login()
        // A balance of 500.00 covers the seat, which costs 70.00.
        backend.wallet[user["id"] as String] = "500.00"
        val day = groupCruiseDate()
        assertEquals("12 Seats", day.text(R.id.txtCapacity))
        tap(day)
        tap(dialog().findViewById(R.id.btnAdd))
        tap(dialog().findViewById(R.id.btnBookNow))
        val confirm = shown(ConfirmBooking::class.java)
        addBookingPerson(confirm)
        // With the wallet chosen, Book now pays without a card.
        tap(confirm.findViewById(R.id.linWallet))
        tap(confirm.findViewById(R.id.btnBookNow))
        shown(PaySuccess::class.java)

        val booking = backend.cruiseBookings.single()
        assertEquals("selling_cruise", booking["type"])
        assertEquals("3", booking["mode_of_payment"])
        // 500.00 less the seat's 70.00 leaves 430.00.
        assertEquals("430.00", backend.wallet[user["id"] as String])
        // Reopening the dates shows one seat fewer, 12 down to 11.
        assertEquals("11 Seats", groupCruiseDate().text(R.id.txtCapacity))
    }
}
