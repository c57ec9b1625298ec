/*
 * Exercises the booking list, history and detail screens against a backend that the tests fill
 * through the same routes the app calls. Before each test a user is signed in and kept in user.
 * book() sends that user's id and login token with every request, and paidTour and flight build on
 * book() to return a new booking's id. Screens are built with Robolectric, and settle() is called
 * before they are read. Tests that move a booking's date write straight into the backend's rows.
 * The default zone is put back after each test because one test switches it to Athens.
 */
package app.com.startoor.my_bookings

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.com.startoor.AppTest
import app.com.startoor.R
import app.com.startoor.adapter.BookingListAdapter
import app.com.startoor.book_transfer.CancelTrip
import app.com.startoor.booking_history.HistoryBookTour
import app.com.startoor.booktour.PrivateTourBookConfirm
import app.com.startoor.common.DrawerActivity
import app.com.startoor.server.Row
import app.com.startoor.server.addTrip
import app.com.startoor.server.approvePersonalTour
import app.com.startoor.server.driverAccepts
import app.com.startoor.server.driverCompletes
import app.com.startoor.server.driverStarts
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MyBookingsTest : AppTest() {

    private lateinit var user: Row
    private val zone = TimeZone.getDefault()

    @Before
    fun signIn() {
        // book() reads the id and login token from this row.
        user = login()
    }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** A booking made on the user's other device, through the route the app calls: its id. */
    private fun book(route: String, vararg fields: Pair<String, String>): String {
        // The id is sent both as user_id and as u_id, next to the login token. The extra fields
        // are added last, so on a clash they replace these.
        val answer = backend.call(route, mapOf("user_id" to user["id"] as String, "u_id" to user["id"] as String,
            "ltoken" to user["login_token"] as String) + fields)
        // Takes the id of the first map in data. If there is none, the result is the string null
        // rather than a Kotlin null, because toString is called on the nullable value.
        return (answer["data"] as List<*>).filterIsInstance<Map<*, *>>().firstOrNull()?.get("id").toString()
    }

    /** A sightseeing tour for two on 4 May 2030, paid by card. */
    private fun paidTour() = book("trip_add", "t_id" to "501", "avl_id" to "601", "no_of_adult" to "2", "no_of_child" to "0",
        "tr_time" to "09:00:00", "tr_end_time" to "13:00:00", "pick_id" to "1", "drop_id" to "1").also {
        // The payment is recorded against the new booking's id, and also() hands that id back as
        // the result.
        book("payment_success", "type" to "tour", "booking_id" to it, "receipt_id" to "r1", "payment_token" to "t1")
    }

    /** A seat on the Athens - Mykonos jet in ten days, paid by card. */
    private fun flight(): String {
        book("onePersondetail", "booking_id" to "1", "no_of_adult" to "1", "no_of_child" to "0", "price" to "400", "mode_of_payment" to "2", "receipt_id" to "r2")
        // The id is taken from the last flight row the backend holds.
        return backend.flightBookings.last()["id"] as String
    }

    /**
     * Builds the screen with id as the extra under key, then settles before returning it.
     */
    private fun <T : DrawerActivity> open(screen: Class<T>, key: String, id: String): T =
        Robolectric.buildActivity(screen, Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, id)).setup().get().also { settle() }

    /** The list on a tab of MyBookings or HistoryBookTour, once its page has loaded. */
    private fun tab(host: DrawerActivity, index: Int): View {
        val pager = host.findViewById<ViewPager>(R.id.viewpager)
        // Switching the page and settling lets that tab's fragment load its list. requireView
        // throws if the fragment has no view.
        pager.currentItem = index
        settle()
        return (pager.adapter as FragmentPagerAdapter).getItem(index).requireView()
    }

    private fun tapYes() = tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes))

    /**
     * Gives the date daysAhead days from now, in UTC; negative counts give past dates. The day
     * length is a Long, so the product is computed in Long.
     */
    private fun utc(daysAhead: Int, pattern: String = "yyyy-MM-dd") =
        SimpleDateFormat(pattern, Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() + daysAhead * 86_400_000L))

    @Test
    fun myBookingsListEachKindAndOpenItsDetails() {
        // The bookings are made as transfer, then tour, then flight, and the list is expected in
        // the reverse order.
        val trip = backend.addTrip(user)["tripe_id"] as String
        backend.driverAccepts(trip)
        val tour = paidTour()
        val flight = flight()
        val bookings = Robolectric.buildActivity(MyBookings::class.java).setup().get()
        val all = tab(bookings, 0).findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(listOf(flight, tour, trip), (0..2).map { row(all, it).text(R.id.txtBookingId) })
        assertEquals("Syntagma Square, Athens to Acropolis, Athens", row(all, 2).text(R.id.txtPackageName))

        // Each row opens its own kind of details screen: flight, tour and transfer.
        mapOf(0 to AviationBookingDetail::class.java, 1 to MyBookingDetails::class.java, 2 to BookingTransferDetails::class.java).forEach { (i, screen) ->
            tap(row(all, i))
            next(screen)
        }
        // the flight's row, scrolled on to the tour, shows the tour's rating
        val recycled = all.findViewHolderForAdapterPosition(0) as BookingListAdapter.MyViewHolder
        (all.adapter as BookingListAdapter).bindViewHolder(recycled, 1)
        assertEquals(View.VISIBLE, recycled.ratingBar.visibility)
        // The pager page at index 10 also lists the flight first.
        assertEquals(flight, tab(bookings, 10).findViewById<RecyclerView>(R.id.recyclerview).let { row(it, 0).text(R.id.txtBookingId) })
    }

    @Test
    fun historyListsWhatIsOverAndAKindWithNoneSaysSo() {
        val done = backend.addTrip(user)["tripe_id"] as String
        // The two function references and the lambda each take the trip id and are run in the
        // order accept, start, complete.
        listOf(backend::driverAccepts, backend::driverStarts, { id: String -> backend.driverCompletes(id) }).forEach { it(done) }
        // A second trip that never moves on must stay out of the history.
        backend.addTrip(user)
        val tour = paidTour()
        // the tour's day passes
        backend.tourBookings.single { it["id"] == tour }["b_date"] = utc(-2)
        val history = Robolectric.buildActivity(HistoryBookTour::class.java).setup().get()
        val all = tab(history, 0).findViewById<RecyclerView>(R.id.recyclerview)
        // Only the past tour and the completed transfer are listed, tour first.
        assertEquals(listOf(tour, done), (0 until all.adapter!!.itemCount).map { row(all, it).text(R.id.txtBookingId) })
        // distinct() merges the two statuses, so both rows must show the same translated
        // Completed.
        assertEquals(listOf(history.getLanguageValue("Completed")), (0..1).map { row(all, it).text(R.id.txtStatus) }.distinct())
        // Tab 3 has no finished booking, so it shows the empty text.
        assertEquals("No bookings found", tab(history, 3).text(R.id.txtNoData))
    }

    @Test
    fun screensLeftBeforeTheirAnswerArrivesTakeIt() {
        val tour = paidTour()
        backend.tourBookings.single { it["id"] == tour }["b_date"] = utc(-2)
        // the server holds its answers while the user leaves the details and the history
        val details = synchronized(backend) {
            Robolectric.buildActivity(HistoryBookTour::class.java).setup().pause().stop().destroy()
            Robolectric.buildActivity(MyBookingDetails::class.java,
                Intent(RuntimeEnvironment.getApplication(), MyBookingDetails::class.java).putExtra("MyBookingDetails", tour)).setup().pause().stop()
        }
        // The held answers reach the screens only after each has left the foreground. The
        // destroyed history must take its answer without throwing, and the stopped details must
        // still fill their views.
        settle()
        assertTrue(details.get().findViewById<TextView>(R.id.txtPackageName).text.startsWith("Acropolis and Plaka - 2"))
    }

    @Test
    fun aLongHoldCruiseShowsItsDatesInLocalTime() {
        // Athens is at +03:00 in June, so the 09:00 PM expected below is 18:00 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Athens"))
        val cruise = book("longholdBooking", "cruise_id" to "304", "room_id" to "801", "no_of_adult" to "2", "no_of_child" to "0",
            "price" to "1780", "tax" to "356")
        book("payment_success", "type" to "long_hold_cruise", "booking_id" to cruise, "receipt_id" to "r4", "payment_token" to "t4")
        val details = open(MyBookingDetails::class.java, "MyBookingDetails", cruise)
        assertEquals(details.getLanguageValue("Booked for") + " : 10 Jun 2030 09:00 PM", details.text(R.id.txtBookingDate))
    }

    @Test
    fun transferDetailsShowTheRouteAndTakeTheDriversRating() {
        val trip = backend.addTrip(user)["tripe_id"] as String
        listOf(backend::driverAccepts, backend::driverStarts, { id: String -> backend.driverCompletes(id) }).forEach { it(trip) }
        val details = open(BookingTransferDetails::class.java, "BookingTransferDetails", trip)
        assertEquals("Acropolis, Athens", details.findViewById<TextView>(R.id.txtEndLocation).text.toString())
        // The map must carry two markers and one polyline.
        assertEquals(listOf(2, 1), listOf(details.myMap!!.markers.size, details.myMap!!.polylines.size))

        tap(details.findViewById(R.id.txtAddReview))
        ShadowDialog.getLatestDialog().findViewById<RatingBar>(R.id.ratingBarReview).rating = 4f
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAddReview))
        // The rating bar's 4f reaches the backend as 4.0.
        assertEquals("4.0", backend.reviews.single { it["t_id"] == trip }["rating"])
        // Once a review is sent, the link to add one is hidden.
        assertEquals(View.GONE, details.findViewById<View>(R.id.txtAddReview).visibility)
    }

    @Test
    fun rideLaterCancelledWithinTheHourLeadsToItsCharge() {
        // addTrip returns the very row the backend updates, so the map kept here is read again
        // after cancelling.
        val trip = backend.addTrip(user, rideType = "1")
        backend.driverAccepts(trip["tripe_id"] as String)
        val details = open(BookingTransferDetails::class.java, "BookingTransferDetails", trip["tripe_id"] as String)
        tap(details.findViewById(R.id.btnCancelTrip))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        next(CancelTrip::class.java)
        // After the cancel, the same row holds status 7 and a cancel price of 5.00.
        assertEquals(listOf("7", "5.00"), listOf(trip["booking_status"], trip["cancel_price"]))
    }

    @Test
    fun tourDetailsShowThePackageAndCancelADayAhead() {
        // The paid tour is for 4 May 2030, far enough ahead for the cancel to go through.
        val details = open(MyBookingDetails::class.java, "MyBookingDetails", paidTour())
        assertTrue(details.findViewById<TextView>(R.id.txtPackageName).text.startsWith("Acropolis and Plaka - 2"))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.btnViewLandmarks).visibility)
        tap(details.findViewById(R.id.btnCancelTrip))
        tapYes()
        assertEquals(details.getLanguageValue("Cancelled"), details.findViewById<TextView>(R.id.txtBookingStatus).text.toString())
    }

    @Test
    fun aBookingTooCloseToItsStartIsNotCancelled() {
        val tour = paidTour()
        val details = open(MyBookingDetails::class.java, "MyBookingDetails", tour)
        // the day comes while the screen is open
        backend.tourBookings.single { it["id"] == tour }["b_date"] = utc(0)
        tap(details.findViewById(R.id.btnCancelTrip))
        tapYes()
        // The status stays at 2, and the snackbar gives the reason.
        assertEquals("2", backend.tourBookings.single { it["id"] == tour }["booking_status"])
        assertEquals("This booking can no longer be cancelled", details.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }

    @Test
    fun aCruiseThatTookPlaceIsRatedUnderItsCruise() {
        val cruise = book("daycruiseBooked", "tour_id" to "301", "avl_id" to "701", "passenger" to "2", "no_of_adult" to "2",
            "no_of_child" to "0", "price" to "190", "tax" to "38")
        book("payment_success", "type" to "day_cruise", "booking_id" to cruise, "receipt_id" to "r3", "payment_token" to "t3")
        // two days pass
        @Suppress("UNCHECKED_CAST")
        (backend.catalogue("cruise", "dates").first { it["id"] == "701" } as MutableMap<String, Any?>)["date"] = utc(-2)
        val details = open(MyBookingDetails::class.java, "MyBookingDetails", cruise)
        tap(details.findViewById(R.id.txtAddReview))
        ShadowDialog.getLatestDialog().findViewById<RatingBar>(R.id.ratingBarReview).rating = 5f
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAddReview))
        // The review is filed under 301, the tour_id of the booked cruise, with type 4 and the
        // booking's id.
        assertEquals(listOf("301", "4", cruise), backend.reviews.single().let { listOf(it["t_id"], it["t_type"], it["b_id"]) })
        assertEquals(View.GONE, details.findViewById<View>(R.id.txtAddReview).visibility)
    }

    @Test
    fun privateTourIsCancelledAtOnceWhilePendingAndPaidOnceApproved() {
        // Each call books a new private tour five days ahead, using the unpadded 9:0:0 time form.
        fun request() = book("addpersonaltourBooking", "company_id" to "701", "pdate_time" to "${utc(5)} 9:0:0", "ddate_time" to "${utc(5)} 13:0:0",
            "price" to "180", "pickup_location" to "Syntagma Square", "pickuplat" to "37.9755", "pickuplong" to "23.7348",
            "drop_location" to "Acropolis", "droplat" to "37.9715", "droplong" to "23.7257")
        val pending = request()
        val details = open(MyBookingDetails::class.java, "MyBookingDetails", pending)
        // While the booking is pending, no confirmation is asked, and the status is 17 right after
        // the tap.
        tap(details.findViewById(R.id.btnCancelTrip))
        assertEquals("17", backend.tourBookings.single { it["id"] == pending }["booking_status"])

        val approved = request()
        backend.approvePersonalTour(approved)
        // Once the backend approves the tour, Pay opens PrivateTourBookConfirm with this tour as
        // its model.
        tap(open(MyBookingDetails::class.java, "MyBookingDetails", approved).findViewById(R.id.btnPay))
        assertEquals(approved, next(PrivateTourBookConfirm::class.java).intent.getParcelableExtra<app.com.startoor.models.PrivateTourModel>("model")!!.id)
    }

    @Test
    fun flightDetailsShowTheTripAndCancel() {
        val details = open(AviationBookingDetail::class.java, AviationBookingDetail.bookingIdKey, flight())
        assertEquals(listOf("Athens", "Mykonos"), listOf(R.id.txtFrom, R.id.txtTo).map { details.findViewById<TextView>(it).text.toString() })
        tap(details.findViewById(R.id.btnCancelTrip))
        tapYes()
        // The flight row's status becomes 5, and the screen shows the translated Cancelled.
        assertEquals("5", backend.flightBookings.single()["booking_status"])
        assertEquals(details.getLanguageValue("Cancelled"), details.findViewById<TextView>(R.id.txtBookingStatus).text.toString())
    }
}
