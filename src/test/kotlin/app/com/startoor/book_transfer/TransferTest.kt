/*
 * Drives the transfer-booking screens end to end under Robolectric against the backend object the
 * shared helpers expose, checking what each screen shows and what the backend rows hold
 * afterwards. Each test logs in, then either walks the UI from a booking form or seeds a trip with
 * addTrip and the driver calls and opens the screen for it directly. Driver events reach the app
 * as pushes handed to MyFirebaseMessagingService. Screens started for a result are built and
 * answered by answer, in the order the app started them, because each call consumes the next
 * queued start. Trip fields are read back as the strings the backend stores.
 */
package app.com.startoor.book_transfer

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView
import app.com.startoor.AppTest
import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.common.MyOffer
import app.com.startoor.common.Splash
import app.com.startoor.common.snackbar
import app.com.startoor.extras.MyFirebaseMessagingService
import app.com.startoor.extras.serverError
import app.com.startoor.payment.SelectPaymentMode
import app.com.startoor.server.Row
import app.com.startoor.server.addTrip
import app.com.startoor.server.driverAccepts
import app.com.startoor.server.driverArrives
import app.com.startoor.server.driverCompletes
import app.com.startoor.server.driverDoesNotRespond
import app.com.startoor.server.driverRejects
import app.com.startoor.server.driverRows
import app.com.startoor.server.driverStarts
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.firebase.messaging.RemoteMessage
import com.judopay.JudoStandIn
import com.judopay.PaymentActivity
import com.judopay.PreAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class TransferTest : AppTest() {

    /**
     * Read on each use rather than stored, so it always refers to the application Robolectric set
     * up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        // Runs before every test: location permissions are granted and a GPS fix is placed at the
        // same coordinates choosePlaces uses for the pick-up, so screens that ask for the device
        // position get one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.9755; longitude = 23.7348; time = System.currentTimeMillis() })
        // the device's clock is today's time, as the date picker's bounds compare with it
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    @Test
    fun rideNowIsBookedDrivenPaidInCashAndReviewed() {
        login()
        // Ride now is the relRideNow choice on TransferType, and next then takes the BookTransfer
        // it starts.
        Robolectric.buildActivity(TransferType::class.java).setup().get().findViewById<View>(R.id.relRideNow).performClick()
        val form = next(BookTransfer::class.java)
        choosePlaces(form)
        // The form shows 4.59, and the trip stores it as o_price with 5.69 as price: 4.59 × 1.24 =
        // 5.69 after rounding to cents.
        assertEquals("EUR 4.59", form.findViewById<TextView>(R.id.txtFare).text.toString())
        val booking = book(form)
        val trip = backend.trips.single()
        // Driver 901 is the driver in the first row of the list that book taps.
        assertEquals(listOf("901", "9", "4.59", "5.69"), listOf(trip["driver_id"], trip["booking_status"], trip["o_price"], trip["price"]))
        assertEquals(View.VISIBLE, booking.findViewById<View>(R.id.txtWaiting).visibility)

        // driverAccepts returns the push data that push delivers; other tests call the driver
        // functions without push to put a trip in a state before a screen loads it.
        push(backend.driverAccepts(trip["tripe_id"] as String))
        val pickUp = shown(PickUpArriving::class.java)
        assertEquals("Nikos", pickUp.findViewById<TextView>(R.id.txtDriverName).text.toString())
        // The OTP on screen must be the trip_otp the backend gave this trip.
        assertEquals("Your otp is ${trip["trip_otp"]}", pickUp.findViewById<TextView>(R.id.txtOtp).text.toString())

        // the arrival's notification opens BookTransfer, which finds the trip and goes on to its screen
        push(backend.driverArrives(trip["tripe_id"] as String))
        // The last posted notification is the one from the arrival push, and its saved intent is
        // replayed to build BookTransfer as a tap on it would.
        val tapped = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last().contentIntent
        Robolectric.buildActivity(BookTransfer::class.java, shadowOf(tapped).savedIntent).setup()
        started(PickUpArriving::class.java)
        push(backend.driverStarts(trip["tripe_id"] as String))
        val ride = shown(BookTransfer::class.java)
        // One second of main-looper time lets the ride screen's delayed work run before settle and
        // the distance check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settle()
        assertEquals("0.9 km Remaining", ride.findViewById<TextView>(R.id.txtKmRemaining).text.toString())

        // the driver adds a waiting charge: it shows with the fare, and the price paid includes it
        push(backend.driverCompletes(trip["tripe_id"] as String, Triple("Waiting time", "2.00", false)))
        val complete = shown(CompleteTrip::class.java)
        // Row 0 of the charges list carries the driver's charge name and its amount, shown with a
        // plus sign.
        assertEquals(listOf("Waiting time", "+ EUR 2.00"), row(complete.findViewById(R.id.recyclerCharges), 0).let { listOf(it.text(R.id.txtChargeName), it.text(R.id.txtCharge)) })
        // 7.69 = the 5.69 price + the 2.00 waiting charge, both on screen and in the trip row.
        assertEquals(listOf("EUR 7.69", "7.69"), listOf(complete.findViewById<TextView>(R.id.txtAmountToBePaid).text.toString(), trip["price"]))
        tap(complete.findViewById<View>(R.id.btnDone))
        val review = next(ReviewTrip::class.java)
        review.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        review.findViewById<TextView>(R.id.edtReview).setText("Smooth ride")
        tap(review.findViewById<View>(R.id.btnSubmit))
        started(Dashboard::class.java)
        // For a transfer the review row has an empty t_type, and the rating is stored as a float
        // string, so 4f gives 4.0.
        assertEquals(listOf(trip["tripe_id"], "", "4.0", "Smooth ride"), backend.reviews.single().let { listOf(it["t_id"], it["t_type"], it["rating"], it["description"]) })
    }

    @Test
    fun rideLaterIsConfirmedByTheDriver() {
        login()
        // rideTypeKey 1 opens the form straight as a later ride, without going through
        // TransferType.
        val form = Robolectric.buildActivity(BookTransfer::class.java, Intent(app, BookTransfer::class.java).putExtra("rideTypeKey", "1")).setup().get()
        choosePlaces(form)
        tap(form.findViewById<View>(R.id.txtDate))
        // DatePickerDialog months count from zero, so month 4 is May and the trip's b_date becomes
        // 2030-05-20.
        tap((ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 4, 20) }.getButton(DialogInterface.BUTTON_POSITIVE))
        tap(form.findViewById<View>(R.id.txtTime))
        tap((ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 30) }.getButton(DialogInterface.BUTTON_POSITIVE))
        val booking = book(form)
        val trip = backend.trips.single()
        // booking_type follows rideTypeKey, and tr_time is the picked 09:30 with seconds appended.
        assertEquals(listOf("1", "2030-05-20", "09:30:00"), listOf(trip["booking_type"], trip["b_date"], trip["tr_time"]))
        assertEquals(View.VISIBLE, booking.findViewById<View>(R.id.btnChooseAnotherDriver).visibility)

        // another driver, chosen while waiting: the booking keeps its places
        tap(booking.findViewById(R.id.btnChooseAnotherDriver))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        answer(booking, DriverList::class.java) { tap(row(it.findViewById(R.id.recyclerDrivers), 0)) }
        settle()
        assertEquals("Syntagma Square, Athens", booking.findViewById<TextView>(R.id.edtPickUpAddress).text.toString())
        // Choosing another driver leaves the status as it was at booking.
        assertEquals("9", trip["booking_status"])

        push(backend.driverAccepts(trip["tripe_id"] as String))
        val confirmed = shown(RideLaterSuccess::class.java)
        assertEquals("Your trip has been confirmed by driver.", confirmed.findViewById<TextView>(R.id.txtDescription).text.toString())
        assertEquals("2", trip["booking_status"])
    }

    @Test
    fun cancellingAfterTheDriverArrivedChargesTheCancellationFee() {
        // addTrip seeds a trip for the logged-in user. The push data of the driver calls below is
        // dropped here, and the screen reads the resulting trip state when it loads.
        val trip = backend.addTrip(login())
        backend.driverAccepts(trip["tripe_id"] as String)
        backend.driverArrives(trip["tripe_id"] as String)
        val pickUp = Robolectric.buildActivity(PickUpArriving::class.java, Intent(app, PickUpArriving::class.java).putExtra("tripIdIntent", trip["tripe_id"] as String)).setup().get()
        settle()
        tap(pickUp.findViewById<View>(R.id.btnCancelBooking))
        // btnYes sits in a custom dialog layout, so it is found on the dialog's views, not as an
        // AlertDialog button.
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes))
        val cancel = shown(CancelTrip::class.java)
        // A cancellation after the driver arrived is priced at EUR 5.00, not at the trip fare.
        assertEquals("EUR 5.00", cancel.findViewById<TextView>(R.id.txtPrice).text.toString())

        // JudoStandIn.approve is set before paying, so the card screen answers with an approved
        // payment.
        JudoStandIn.approve = true
        payByCard(cancel)
        started(Dashboard::class.java)
        assertEquals("8", trip["booking_status"])
    }

    @Test
    fun aDriverNotRespondingIsReplacedByAnother() {
        val trip = backend.addTrip(login())
        // The no-response push sends even a ride-now trip to RideLaterSuccess, where another
        // driver can be picked.
        push(backend.driverDoesNotRespond(trip["tripe_id"] as String))
        val waiting = shown(RideLaterSuccess::class.java)
        assertEquals("Driver is not responding your trip request.", waiting.findViewById<TextView>(R.id.txtDescription).text.toString())
        tap(waiting.findViewById<View>(R.id.txtSelectDriver))
        answer(waiting, DriverList::class.java) { tap(row(it.findViewById(R.id.recyclerDrivers), 0)) }
        // Picking from DriverList leads to BookingConfirmation, which sends the new request after
        // two seconds, hence the two-second idle.
        next(BookingConfirmation::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        settle()
        // The trip moves to driver 902, and its status is back to 9, the status a fresh booking
        // was seen to have.
        assertEquals(listOf("902", "9"), listOf(trip["driver_id"], trip["booking_status"]))
    }

    @Test
    fun aDeclinedCardLeavesTheTripUnpaidUntilACardPays() {
        // mode 2 makes this a card trip, and approve is not set before the first attempt.
        val trip = backend.addTrip(login(), mode = "2")
        val complete = completed(trip)
        payByCard(complete)
        // A declined card keeps the completed status and sends no payment_success call, so the
        // same screen can pay again.
        assertEquals(listOf("4", false), listOf(trip["booking_status"], backend.requests.any { it.route == "payment_success" }))

        JudoStandIn.approve = true
        // The retry uses the same CompleteTrip instance, so the screen must still be able to pay
        // after a decline.
        payByCard(complete)
        next(ReviewTrip::class.java)
        assertEquals("6", trip["booking_status"])
    }

    @Test
    fun theWalletPaysACompletedTrip() {
        val user = login()
        // Wallet balances are strings keyed by user id.
        backend.wallet[user["id"] as String] = "20.00"
        val trip = backend.addTrip(user, mode = "3")
        tap(completed(trip).findViewById<View>(R.id.btnDone))
        next(ReviewTrip::class.java)
        // 14.31 = 20.00 − the 5.69 trip price.
        assertEquals(listOf("6", "14.31"), listOf(trip["booking_status"], backend.wallet[user["id"]]))
    }

    @Test
    fun aWalletShortOfThePriceHasThePaymentModeChanged() {
        val user = login()
        // A balance of 1.00 is below the trip price, so Done offers another payment mode in a
        // dialog instead of paying.
        backend.wallet[user["id"] as String] = "1.00"
        val trip = backend.addTrip(user, mode = "3")
        val complete = completed(trip)
        tap(complete.findViewById<View>(R.id.btnDone))
        // imgCash in that dialog switches the trip to mode 1 while CompleteTrip stays open.
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.imgCash))
        settle()
        assertEquals(listOf("1", "Payment via Cash"), listOf(trip["mode_of_payment"], complete.findViewById<TextView>(R.id.txtPaymentType).text.toString()))
        // the same change through the payment modes screen
        tap(complete.findViewById<View>(R.id.txtChangePaymentType))
        // cardCreditDebit and then Done in SelectPaymentMode return mode 2, which the screen shows
        // as Pay Online.
        answer(complete, SelectPaymentMode::class.java) { tap(it.findViewById<View>(R.id.cardCreditDebit)); tap(it.findViewById<View>(R.id.btnDone)) }
        settle()
        assertEquals(listOf("2", "Pay Online"), listOf(trip["mode_of_payment"], complete.findViewById<TextView>(R.id.txtPaymentType).text.toString()))
    }

    @Test
    fun aPromoCodeTakesItsDiscountOffTheTrip() {
        login()
        val form = Robolectric.buildActivity(BookTransfer::class.java, Intent(app, BookTransfer::class.java).putExtra("rideTypeKey", "0")).setup().get()
        choosePlaces(form)
        tap(form.findViewById<View>(R.id.txtPromo))
        answer(form, MyOffer::class.java) {
            // The code typed into MyOffer; answer hands MyOffer's result back to the form.
            it.findViewById<TextView>(R.id.edtOfferCode).text = "WELCOME10"
            tap(it.findViewById<View>(R.id.btnApply))
        }
        assertEquals("WELCOME10 applied", form.findViewById<TextView>(R.id.txtPromo).text.toString())
        book(form)
        // 10% off the 4.59 fare, then VAT on the rest
        assertEquals(listOf("1", "0.46", "4.13", "5.12"), backend.trips.single().let { listOf(it["promo"], it["discount"], it["net_amt"], it["price"]) })
    }

    @Test
    fun aCardBookingIsHeldAndTheTripPaidFromTheHold() {
        login()
        // This is written before the form is built, so the form has it from the start.
        prefs().edit().putString("PAYMENT_HOLD_PRICE", "50").apply() // the hold amount, as Splash stores it
        JudoStandIn.approve = true
        val form = Robolectric.buildActivity(BookTransfer::class.java, Intent(app, BookTransfer::class.java).putExtra("rideTypeKey", "0")).setup().get()
        choosePlaces(form)
        tap(form.findViewById<View>(R.id.txtPaymentMode))
        // Choosing card before booking makes booking go through PreAuthActivity, which is why book
        // is called with held = true.
        answer(form, SelectPaymentMode::class.java) { tap(it.findViewById<View>(R.id.cardCreditDebit)); tap(it.findViewById<View>(R.id.btnDone)) }
        book(form, held = true)
        val trip = backend.trips.single()
        // The booking is stored as a hold with a receipt id from the pre-auth.
        assertEquals(listOf("2", "hold", true), listOf(trip["mode_of_payment"], trip["payment_type"], (trip["receipt_id"] as String).isNotEmpty()))

        tap(completed(trip).findViewById<View>(R.id.btnDone))
        next(ReviewTrip::class.java)
        val paid = backend.requests.single { it.route == "payment_success" }
        // At Done, the payment_success call carries the hold's receipt_id and an empty
        // payment_token.
        assertEquals(listOf("6", trip["receipt_id"], ""), listOf(trip["booking_status"], paid["receipt_id"], paid["payment_token"]))
    }

    @Test
    fun eachTripPushPostsItsNotificationAndOpensItsScreen() {
        val user = login()
        // There is a ride-now trip and a ride-later trip, because the same push type leads to
        // different screens for each.
        val now = backend.addTrip(user)["tripe_id"] as String
        val later = backend.addTrip(user, rideType = "1")["tripe_id"] as String
        // the push, the screen its notification opens, the screen OnGoingReceiver opens at once
        listOf(
            Triple(backend.driverAccepts(now), Splash::class.java, PickUpArriving::class.java),
            Triple(backend.driverArrives(now), BookTransfer::class.java, null),
            Triple(backend.driverStarts(now), BookTransfer::class.java, BookTransfer::class.java),
            Triple(backend.driverCompletes(now), CompleteTrip::class.java, CompleteTrip::class.java),
            Triple(backend.driverDoesNotRespond(now), RideLaterSuccess::class.java, RideLaterSuccess::class.java),
            Triple(backend.driverRejects(now), RideLaterSuccess::class.java, RideLaterSuccess::class.java),
            Triple(backend.driverAccepts(later), RideLaterSuccess::class.java, RideLaterSuccess::class.java),
            Triple(backend.driverDoesNotRespond(later), RideLaterSuccess::class.java, RideLaterSuccess::class.java),
            Triple(backend.driverRejects(later), RideLaterSuccess::class.java, RideLaterSuccess::class.java)
        ).forEach { (data, opens, starts) ->
            push(data)
            // single() checks that exactly one notification is present after each push.
            val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
            val tapped = shadowOf(notification.contentIntent).savedIntent
            // nextStartedActivity consumes the queue, so each pass reads only what its own push
            // started, and it is null when nothing was started.
            val started = shadowOf(app).nextStartedActivity
            // The push type is the assertion message, so a failure names its case. When starts is
            // null, both the expected class name and the expected trip id are null.
            assertEquals(data["type"], listOf(data["message"], opens.name, data["inster_id"], starts?.name, starts?.let { data["inster_id"] }),
                listOf(shadowOf(notification).contentText.toString(), tapped.component!!.className, tapped.getStringExtra("inster_id"),
                    started?.component?.className, started?.getStringExtra("tripIdIntent")))
        }
    }

    @Test
    fun theCurrentTripLeadsToTheScreenOfItsStatus() {
        val trip = backend.addTrip(login())
        // BookTransfer is opened with no extras for each status, and it is expected to start the
        // screen mapped to that status.
        mapOf(
            "9" to RideLaterSuccess::class.java, "10" to RideLaterSuccess::class.java, "1" to PickUpArriving::class.java,
            "16" to PickUpArriving::class.java, "4" to CompleteTrip::class.java, "7" to CancelTrip::class.java, "6" to Dashboard::class.java
        ).forEach { (status, screen) ->
            trip["booking_status"] = status
            Robolectric.buildActivity(BookTransfer::class.java, Intent(app, BookTransfer::class.java)).setup()
            started(screen)
        }
        trip["booking_status"] = "3"
        // With the driver's position removed, status 3 must still show the ride screen and the
        // driver's name.
        backend.driverRows().first { it["id"] == trip["driver_id"] }.remove("lat") // no position from the driver's app yet
        val ride = Robolectric.buildActivity(BookTransfer::class.java, Intent(app, BookTransfer::class.java)).setup().get()
        settle()
        assertEquals("Nikos", ride.findViewById<TextView>(R.id.txtDriverName).text.toString())
    }

    @Test
    fun aPositionlessReplyIsSkippedAndPollingEndsWithTheScreen() {
        val trip = backend.addTrip(login())
        backend.driverAccepts(trip["tripe_id"] as String)
        val driver = backend.driverRows().first { it["id"] == trip["driver_id"] }
        // The removed value is kept and put back later, so the first position replies carry none.
        val lat = driver.remove("lat") // no position from the driver's app yet
        val pickUp = Robolectric.buildActivity(PickUpArriving::class.java, Intent(app, PickUpArriving::class.java).putExtra("tripIdIntent", trip["tripe_id"] as String)).setup()
        settle()
        // Two three-second steps of looper time pass, with the position missing during the first
        // and restored for the second, after which a marker exists.
        elapse(3)
        driver["lat"] = lat
        elapse(3)
        assertNotNull(pickUp.get().driverMarker)
        pickUp.pause().resume() // as when a permission dialog closes
        settle()
        // Once the screen is destroyed, nine more seconds must bring no further
        // get_current_lat_lang request.
        pickUp.pause().stop().destroy()
        val asked = backend.requests.count { it.route == "get_current_lat_lang" }
        elapse(9)
        assertEquals(asked, backend.requests.count { it.route == "get_current_lat_lang" })
    }

    @Test
    fun doneOnATripThatDidNotLoadSaysSo() {
        val trip = backend.addTrip(login())
        // completed runs inside offline, so CompleteTrip's load of the trip fails.
        offline {
            val complete = completed(trip)
            tap(complete.findViewById<View>(R.id.btnDone))
            // The snackbar text must be the localized serverError value.
            assertEquals(complete.getLanguageValue(serverError), complete.snackbar())
        }
    }

    @Test
    fun anotherDriverIsChosenOnlyOnceTheWaitingRequestIsCancelled() {
        val trip = backend.addTrip(login(), rideType = "1")
        // Status 9 is set directly, the status a fresh booking was seen to have.
        trip["booking_status"] = "9"
        val waiting = Robolectric.buildActivity(RideLaterSuccess::class.java, Intent(app, RideLaterSuccess::class.java).putExtra("tripIdIntent", trip["tripe_id"] as String)).setup().get()
        settle()
        offline {
            tap(waiting.findViewById<View>(R.id.txtSelectDriver))
            // Confirming the cancellation while offline makes the cancel request fail.
            tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        }
        // the cancellation failed: the next tap asks again instead of opening the driver list
        tap(waiting.findViewById<View>(R.id.txtSelectDriver))
        // Null means no DriverList was started for a result.
        assertNull(shadowOf(waiting).nextStartedActivityForResult)
    }

    /** Pick-up at Syntagma, drop at the Acropolis, as the place search returns them. */
    private fun choosePlaces(form: BookTransfer) {
        // settle first, so the form's own loading finishes before the place pickers are tapped.
        settle()
        tap(form.findViewById<View>(R.id.txtPickup))
        // Each tap starts the place search for a result, and placeResult answers it.
        placeResult(form, "Syntagma Square, Athens", 37.9755, 23.7348)
        tap(form.findViewById<View>(R.id.txtDrop))
        // After the drop place, the loop below waits in real time, up to 40 × 50 ms = 2 s. It
        // sleeps and settles only while txtFare is still empty.
        placeResult(form, "Acropolis, Athens", 37.9715, 23.7257)
        // directions, then the fare for them
        repeat(40) { if (form.findViewById<TextView>(R.id.txtFare).text.isEmpty()) { Thread.sleep(50); settle() } }
    }

    private fun placeResult(form: Activity, address: String, lat: Double, lng: Double) {
        // Takes the start the tap just queued. No class check is made here, unlike in answer.
        val started = shadowOf(form).nextStartedActivityForResult
        // A Place with the address as both its name and its address and the given coordinates,
        // returned with RESULT_OK.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra(Autocomplete.EXTRA_PLACE, Place("id", address, address, LatLng(lat, lng))))
    }

    /** Book: the card hold when paid by card, the nearest driver, then the request sent after BookingConfirmation's two seconds. */
    private fun book(form: BookTransfer, held: Boolean = false): BookingConfirmation {
        // Order matters here: the pre-auth start comes before DriverList, and answer consumes them
        // in that order.
        tap(form.findViewById<View>(R.id.btnBook))
        if (held) answer(form, PreAuthActivity::class.java) {}
        answer(form, DriverList::class.java) { tap(row(it.findViewById(R.id.recyclerDrivers), 0)) }
        val booking = next(BookingConfirmation::class.java)
        // Two seconds of looper time cover BookingConfirmation's delay, then settle answers the
        // request it sends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        settle()
        return booking
    }

    /** The trip driven to its end by the driver, and CompleteTrip open on it. */
    private fun completed(trip: Row): CompleteTrip {
        val id = trip["tripe_id"] as String
        // The three driver calls run without pushes, so only the backend state moves, and
        // CompleteTrip then loads it on setup.
        backend.driverAccepts(id)
        backend.driverStarts(id)
        backend.driverCompletes(id)
        return Robolectric.buildActivity(CompleteTrip::class.java, Intent(app, CompleteTrip::class.java).putExtra("tripIdIntent", id)).setup().get().also { settle() }
    }

    /** Done on a trip's payment screen (CompleteTrip, CancelTrip), then the card. */
    private fun payByCard(screen: Activity) {
        tap(screen.findViewById<View>(R.id.btnDone))
        // The dialog is fetched again each time through getLatestDialog, and the radio must be
        // checked before Pay Now.
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.payFromCreditDebit).isChecked = true
        tap(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnPayNow))
        // The card screen is built and its result returned, and whether it pays follows
        // JudoStandIn.approve.
        answer(screen, PaymentActivity::class.java) {}
        settle()
    }

    /** The screen `from` started for a result, used, and its result handed back. */
    private fun <T : Activity> answer(from: Activity, screen: Class<T>, use: (T) -> Unit) {
        settle()
        // Consumes the next start-for-result made by from, so starts must be answered in the order
        // they were made.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        // The screen is built from the started intent, so it sees the extras its caller passed.
        val to = Robolectric.buildActivity(screen, started.intent).setup().get()
        settle()
        use(to)
        settle()
        // The result code and data are whatever the screen set by the time use returned, which may
        // be nothing.
        shadowOf(from).receiveResult(started.intent, shadowOf(to).resultCode, shadowOf(to).resultIntent)
    }

    /** The app started this screen (not built here). */
    private fun started(screen: Class<out Activity>) {
        settle()
        // Consumes the app's next started activity, and fails with a null pointer if none was
        // started.
        assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /** Time passes on the device, and the calls it brings are answered. */
    private fun elapse(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        settle()
    }

    /** The push the portal sends, as the push service delivers it. */
    private fun push(data: Map<String, String>) {
        // A fresh service is created for each push and handed a RemoteMessage built from the data
        // map.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(data))
        settle()
    }
}
