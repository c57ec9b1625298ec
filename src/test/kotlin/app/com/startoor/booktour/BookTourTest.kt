/*
 * Checks the tour-booking screens against the backend object: city tour lists and their filters,
 * tour details with dates and party size, ConfirmBooking paid by wallet, card or promo, and
 * private tours requested from an operator and paid once approved. Screens are built directly with
 * the extras their callers would pass. Each screen they start for a result is answered through
 * answer with a hand-made Intent and is never built. State is shared through the current city in
 * the prefs, the backend's wallet and tourBookings, and JudoStandIn.approve, which tests set
 * before a card payment should succeed.
 */
package app.com.startoor.booktour

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.AppTest
import app.com.startoor.R
import app.com.startoor.common.ConfirmBooking
import app.com.startoor.common.FragmentImageSlider
import app.com.startoor.models.CruiseRoomModel
import app.com.startoor.models.ModelAvailability
import app.com.startoor.models.PassengerModel
import app.com.startoor.models.PrivateTourModel
import app.com.startoor.models.TourModel
import app.com.startoor.payment.PaySuccess
import app.com.startoor.server.Row
import app.com.startoor.server.approvePersonalTour
import com.judopay.JudoStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class BookTourTest : AppTest() {

    /** The names the rows of a list show, the rows below the screen too. */
    @Suppress("UNCHECKED_CAST")
    private fun names(list: RecyclerView) = (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).let { adapter ->
        (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
                .itemView.findViewById<TextView>(R.id.txtName).text.toString()
        }
    }

    /**
     * Sets city 1, named Athens, in the prefs, and the tour screens built afterwards list Athens
     * tours.
     */
    private fun inAthens() = prefs().edit().putString("currentCityID", "1").putString("currentCityName", "Athens").apply()

    /** The device knows where it is, as the screens that start location updates need. */
    private fun located() {
        val app = RuntimeEnvironment.getApplication()
        // Called before screens that start location updates. Permissions come first so the
        // simulated fix can be used.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.9755; longitude = 23.7348 })
    }

    /** What the screen the activity started for a result answers. */
    private fun answer(host: Activity, data: Intent) {
        // Always RESULT_OK. The started screen is never built and only its intent is consumed, so
        // data must hold what that screen would return.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
        settle()
    }

    private fun passenger(name: String) =
        PassengerModel("Mr.", name, "Ioannou", "AB123456", "2032-01-01", "6900000009", "$name@example.com", "Ermou 2", "", "10563", "1")

    @Test
    fun popularToursOfTheCityLeadToTheTourLists() {
        login()
        inAthens()
        // The hub lists the popular tours of the city in the prefs and hosts the image slider
        // fragment.
        val hub = Robolectric.buildActivity(BookTour::class.java).setup().get()
        settle()
        assertEquals(listOf("Acropolis and Plaka", "Nemea Wine Trail"), names(hub.findViewById(R.id.recyclerview)))
        assertTrue(hub.supportFragmentManager.findFragmentById(R.id.sliderContainer) is FragmentImageSlider)

        // txtFoodWine opens FoodWine with only the wine tour of Athens.
        tap(hub.findViewById(R.id.txtFoodWine))
        assertEquals(listOf("Nemea Wine Trail"), names(next(FoodWine::class.java).findViewById(R.id.recyclerview)))
        // "No" to a private tour with a vehicle is a walking tour
        tap(hub.findViewById(R.id.txtPersonalTour))
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative answer to the vehicle question lists the walking private tour.
        assertEquals(listOf("Anafiotika Stroll"), names(next(FoodWine::class.java).findViewById(R.id.recyclerview)))
    }

    @Test
    fun sightseeingListFollowsDateGuideAndCity() {
        login()
        inAthens()
        val screen = Robolectric.buildActivity(SightSeeing::class.java).setup().get()
        settle()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview)
        // Both Athens sightseeing tours are listed before any filter is applied.
        assertEquals(listOf("Acropolis and Plaka", "Cape Sounion Sunset"), names(list))

        // Checking chkGuide filters the list at once, leaving one tour.
        screen.findViewById<CheckBox>(R.id.chkGuide).isChecked = true
        settle()
        assertEquals(listOf("Acropolis and Plaka"), names(list))
        // a day the tour does not run
        screen.findViewById<TextView>(R.id.txtDate).apply { tag = "2030-05-05"; text = "05 May 2030" }
        // The date is set as the picker would set it, with the tag in yyyy-MM-dd and the shown
        // text. No tour runs that day, so the list is hidden.
        settle()
        assertEquals(View.GONE, list.visibility)

        // Reset comes first, so only the city decides the next list.
        tap(screen.findViewById(R.id.btnReset))
        tap(screen.findViewById(R.id.btnChangeCity))
        // The city picker's result carries cityId and city, and the screen shows the name and
        // loads that city's tours.
        answer(screen, Intent().putExtra("cityId", "2").putExtra("city", "Thessaloniki"))
        assertEquals("Thessaloniki", screen.text(R.id.txtCityName))
        assertEquals(listOf("White Tower and Ano Poli"), names(list))
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun sliderShowsAgainForToursWithImagesThatArriveAfterTheScreenIsLeft() {
        login()
        // Thessaloniki, with the image of tour 504 blanked on the next line, so its list has no
        // slider images.
        prefs().edit().putString("currentCityID", "2").putString("currentCityName", "Thessaloniki").apply()
        (backend.catalogue("tours", "packages").first { it["id"] == "504" } as MutableMap<String, Any?>)["tr_image"] = ""
        val screen = Robolectric.buildActivity(SightSeeing::class.java).setup()
        settle()
        val slider = screen.get().findViewById<View>(R.id.sliderContainer)
        // With no images there is no slider.
        assertEquals(View.GONE, slider.visibility)
        tap(screen.get().findViewById(R.id.btnChangeCity))
        // Switching to Athens sends a new request, which is still pending.
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("cityId", "1").putExtra("city", "Athens"))
        // the user leaves before the tours of Athens arrive
        screen.pause().stop()
        // The Athens tours arrive after pause and stop, and the slider must still be shown with
        // its fragment placed.
        settle()
        assertEquals(View.VISIBLE, slider.visibility)
        assertTrue(screen.get().supportFragmentManager.findFragmentById(R.id.sliderContainer) is FragmentImageSlider)
    }

    @Test
    fun tourListThatCannotLoadOfflineStopsLoading() {
        login()
        inAthens()
        offline {
            // Built inside offline, so the tour list request fails.
            val screen = Robolectric.buildActivity(FoodWine::class.java,
                Intent().putExtra(FoodWine.keyType, "1").putExtra(FoodWine.keyTitle, "Wine&Food Tour")).setup().get()
            settle()
            // The shimmer must stop when loading fails, not keep running.
            assertEquals(View.GONE, screen.findViewById<View>(R.id.shimmer_view_container).visibility)
        }
    }

    @Test
    fun tourBookedForAChosenDayAndPartyIsPaidFromTheWallet() {
        val user = login()
        // 150.00 covers the 100.00 total this test books.
        backend.wallet[user["id"] as String] = "150.00"
        val details = Robolectric.buildActivity(FoodWineDetails::class.java,
            Intent().putExtra(FoodWineDetails.tourIdKey, "501").putExtra(FoodWineDetails.keyType, "3")).setup().get()
        settle()
        assertEquals("Acropolis and Plaka", details.text(R.id.txtPackageName))
        // EUR 40 per adult, the price the total below is built from.
        assertEquals("EUR 40", details.text(R.id.txtAdultPrice))
        tap(details.findViewById(R.id.btnViewLandmarks))
        assertEquals(3, ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        ShadowDialog.getLatestDialog().dismiss()

        tap(details.findViewById(R.id.btnBookNow))
        // The dates screen is built here rather than through answer, so its own result is passed
        // back to the details.
        val request = shadowOf(details).nextStartedActivityForResult
        val dates = Robolectric.buildActivity(TourAvailableDates::class.java, request.intent).setup().get()
        settle()
        // Row 0 of the availability list is a month holding its own list of dates, and the date at
        // index 1 is picked.
        val may = row(dates.findViewById(R.id.recyclerAvailability), 0)
        assertEquals("May 2030", may.findViewById<TextView>(R.id.txtMonth).text.toString())
        tap(row(may.findViewById(R.id.recyclerDates), 1))
        shadowOf(details).receiveResult(request.intent, shadowOf(dates).resultCode, shadowOf(dates).resultIntent)
        settle()
        // two adults and a child
        val party = ShadowDialog.getLatestDialog()
        party.findViewById<View>(R.id.btnAdd).performClick()
        party.findViewById<View>(R.id.btnAdd).performClick()
        party.findViewById<View>(R.id.btnAddChild).performClick()
        tap(party.findViewById(R.id.btnBookNow))

        val confirm = shown(ConfirmBooking::class.java)
        // 2 adults × 40 + 1 child × 20 = 100.00.
        assertEquals("EUR 100.00", confirm.text(R.id.txtTotal))
        // Tax is shown apart, and the stored price stays 100.00.
        assertEquals("EUR 20.00", confirm.text(R.id.txtTaxAmount))
        assertEquals(View.VISIBLE, confirm.findViewById<View>(R.id.linWallet).visibility)
        tap(confirm.findViewById(R.id.linWallet))
        // not before everyone's details are in
        tap(confirm.findViewById(R.id.btnBookNow))
        // Book Now before the passengers' details are in stores nothing.
        assertTrue(backend.tourBookings.isEmpty())
        // The booking person and the other two passengers come back as results, one for each
        // field.
        tap(confirm.findViewById(R.id.txtBookingPerson))
        answer(confirm, Intent().putExtra("passengerModel", passenger("Maria")))
        tap(confirm.findViewById(R.id.txtAddDetails))
        answer(confirm, Intent().putParcelableArrayListExtra("passengerList", arrayListOf(passenger("Eleni"), passenger("Yannis"))))
        // a promo is a cashback: the charge stays the total
        tap(confirm.findViewById(R.id.btnPromoCode))
        // With promo 2 and a discountedPrice of 5.0, the price and the wallet charge stay at
        // 100.00 and the 5.0 is stored as discounted_price.
        answer(confirm, Intent().putExtra("result", Bundle().apply {
            putString("promo", "2"); putString("promoCode", "TOUR5"); putString("discountedPrice", "5.0")
        }))
        assertEquals("TOUR5", confirm.text(R.id.txtPromoCode))
        tap(confirm.findViewById(R.id.btnBookNow))

        assertEquals("Payment successful, your booking is confirmed", next(PaySuccess::class.java).text(R.id.txtPaySuccess))
        val booking = backend.tourBookings.single()
        // mode_of_payment 3 follows the wallet choice, as in the private-tour wallet test.
        assertEquals(listOf("602", "09:00:00", "2", "1", "100.00", "3", "2", "5.0"),
            listOf("avl_id", "tr_time", "no_of_adult", "no_of_child", "price", "mode_of_payment", "promo", "discounted_price").map { booking[it] })
        assertTrue((booking["passenger_info"] as String).contains("Yannis"))
        // 150.00 − 100.00.
        assertEquals("50.00", backend.wallet[user["id"]])
    }

    /** A booking screen as the tour details open it, for 501 on 4 May at 09:00. */
    private fun confirmTour(adults: Int): Activity {
        // Tour 501, at 40 per adult and 20 per child.
        val tour = TourModel("501", "Acropolis and Plaka", "The ancient city", "40", "", "4.5", "2024-01-01", "2035-12-31",
            "09:00:00", "13:00:00", "3", "0", "40", address = "1", dropaddress = "1", taxCalAmount = "0.8", taxName = "VAT",
            adultPrice = "40", childPrice = "20", companyName = "Athena Tours")
        // Room 601 has adults × 40.0 as both subtotal and total with 0.0 tax: 1 adult gives 40.0
        // and 3 give 120.0.
        val room = CruiseRoomModel("601", "", "", "12", "", "40", "20", "$adults", "0", "${adults * 40.0}", "0.0", "${adults * 40.0}")
        // Availability 601 on 2030-05-04 with 12 seats, the count the seat check in
        // aPartyLargerThanTheSeatsLeftIsRefused works from.
        val screen = Robolectric.buildActivity(ConfirmBooking::class.java, Intent()
            .putExtra(ConfirmBooking.roomModelKey, room).putExtra(ConfirmBooking.tourModelKey, tour)
            .putExtra(ConfirmBooking.tourTypeKey, "1").putExtra(ConfirmBooking.availabilityModelKey, ModelAvailability("601", "2030-05-04", "12"))
        ).setup().get()
        settle()
        // The booking person is set, so only payment is left to do.
        tap(screen.findViewById(R.id.txtBookingPerson))
        answer(screen, Intent().putExtra("passengerModel", passenger("Maria")))
        return screen
    }

    @Test
    fun declinedCardBooksNothingAndAPaidCardBooks() {
        login()
        val screen = confirmTour(1)
        // approve is not set yet, so this payment is declined.
        payByNewCard(screen)
        assertEquals("Payment declined", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alertTitle).text.toString())
        assertTrue(backend.tourBookings.isEmpty())

        JudoStandIn.approve = true
        // The decline dialog is dismissed before trying again on the same screen.
        ShadowDialog.getLatestDialog().dismiss()
        payByNewCard(screen)
        next(PaySuccess::class.java)
        val booking = backend.tourBookings.single()
        assertEquals("2", booking["mode_of_payment"])
        assertTrue((booking["receipt_id"] as String).isNotEmpty())
    }

    @Test
    fun aPartyLargerThanTheSeatsLeftIsRefused() {
        login()
        // another traveller's paid booking holds 10 of the 12 seats
        backend.tourBookings.add(mutableMapOf("id" to "90", "avl_id" to "601", "tr_time" to "09:00:00",
            "no_of_adult" to "10", "no_of_child" to "0", "booking_status" to "2"))
        // The card is approved, so only the seat count can stop this booking: 12 − 10 = 2 seats
        // are left for a party of 3.
        JudoStandIn.approve = true
        val screen = confirmTour(3)
        tap(screen.findViewById(R.id.txtAddDetails))
        answer(screen, Intent().putParcelableArrayListExtra("passengerList", arrayListOf(passenger("Eleni"), passenger("Yannis"))))
        payByNewCard(screen)

        // Only the seeded booking is stored.
        assertEquals(1, backend.tourBookings.size)
        // After the refusal, Book Now is enabled again.
        assertTrue(screen.findViewById<View>(R.id.btnBookNow).isEnabled)
        // Whatever the app started next, it is not PaySuccess.
        assertNotEquals(PaySuccess::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSecondTourOpenedOverTheDetailsIsShown() {
        login()
        val details = Robolectric.buildActivity(FoodWineDetails::class.java,
            Intent().putExtra(FoodWineDetails.tourIdKey, "501").putExtra(FoodWineDetails.keyType, "3")).setup()
        settle()
        // an advert brings the details screen forward with another tour
        details.pause().newIntent(Intent().putExtra(FoodWineDetails.tourIdKey, "503").putExtra(FoodWineDetails.keyType, "1")).resume()
        // The intent is delivered while paused, as newIntent needs, with a tour of another type.
        // After resume the details show the new tour.
        settle()
        assertEquals("Nemea Wine Trail", details.get().text(R.id.txtPackageName))
    }

    @Test
    fun aTourOfTheSameTypeOpenedOverTheDetailsIsShownAfterTheDatesWereSeen() {
        login()
        val details = Robolectric.buildActivity(FoodWineDetails::class.java,
            Intent().putExtra(FoodWineDetails.tourIdKey, "501").putExtra(FoodWineDetails.keyType, "3")).setup()
        settle()
        tap(details.get().findViewById(R.id.btnBookNow))
        // back from the dates without picking one
        shadowOf(details.get()).receiveResult(shadowOf(details.get()).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // A cancelled dates result comes first, then a tour 502 of the same type, and the screen
        // must still reload for it.
        details.pause().newIntent(Intent().putExtra(FoodWineDetails.tourIdKey, "502").putExtra(FoodWineDetails.keyType, "3")).resume()
        settle()
        assertEquals("Cape Sounion Sunset", details.get().text(R.id.txtPackageName))
    }

    /** A day picked as the form's date picker sets it. */
    private fun pickDate(screen: Activity, field: Int, ymd: String, shown: String) {
        // The tag holds the yyyy-MM-dd value and the text holds the shown day, with no dialog
        // involved.
        screen.findViewById<TextView>(field).apply { tag = ymd; text = shown }
    }

    private fun pickPlace(screen: Activity, field: Int, address: String) {
        tap(screen.findViewById(field))
        // Every place gets the same coordinates, and only the address and the field differ.
        answer(screen, Intent().putExtra("lat", 37.97).putExtra("lng", 23.73).putExtra("formattedAdd", address).putExtra("place_id", "place_athens"))
    }

    @Test
    fun privateTourIsRequestedFromTheOperatorOfTheChosenHours() {
        login()
        inAthens()
        located()
        val form = Robolectric.buildActivity(SchedulePersonalTour::class.java).setup().get()
        settle()
        pickDate(form, R.id.edtDate, "2030-05-04", "04 May 2030")
        // Hours 9 and 13, four hours apart on the same day.
        pickTime(form.findViewById(R.id.edtTime), 9)
        pickPlace(form, R.id.edtPickUpLocation, "Syntagma Square, Athens")
        pickDate(form, R.id.edtDropDate, "2030-05-04", "04 May 2030")
        pickTime(form.findViewById(R.id.edtDropTime), 13)
        pickPlace(form, R.id.edtDropLocation, "Plaka, Athens")
        form.findViewById<RadioButton>(R.id.rdbWithGuide).isChecked = true
        form.findViewById<TextView>(R.id.edtPlaces).text = "Acropolis, Plaka"
        tap(form.findViewById(R.id.btnPersonalTour))

        val operators = next(PersonalTour::class.java)
        val list = operators.findViewById<RecyclerView>(R.id.recyclerview)
        // The operators offering the chosen hours, in the list's order.
        assertEquals(listOf("Nikos Georgiou", "Eleni Pappa"), names(list))
        tap(row(list, 0))
        val summary = next(PrivateTourSummary::class.java)
        // 09:00 to 13:00 on the same day gives 4 Hours.
        assertEquals("4 Hours", summary.text(R.id.txtTotalHour))
        assertEquals("EUR 260.00", summary.text(R.id.txtTotal))
        tap(summary.findViewById(R.id.btnBookNow))

        assertEquals("Your request is sent to the operator. You can pay once it is approved.",
            next(PaySuccess::class.java).text(R.id.txtPaySuccess))
        val request = backend.tourBookings.single()
        // Status 1 with pay_flag no: the tour is requested but not paid.
        assertEquals(listOf("1", "no", "260.00", "Acropolis, Plaka"), listOf("booking_status", "pay_flag", "price", "places").map { request[it] })
    }

    /** An operator's offer for 4 May, 09:00 to 13:00, as the list of operators passes it to the summary screen. */
    private fun offer() = PrivateTourModel(id = "702", name = "Eleni Pappa", guide = "0", carType = "Skoda Superb", seater = "4",
        originalPrice = "120", vehicleId = "802", pickLoc = "Syntagma Square", pickDateTime = "2030-05-04 9:0:00",
        dropLoc = "Plaka", dropDateTime = "2030-05-04 13:0:00", total_price = "120", finalPrice = "120", tourId = "902")

    @Test
    fun privateTourBookedIsNotRequestedAgainBeforeTheServerAnswers() {
        login()
        // The offer goes in as the model extra, as the list of operators passes it.
        val summary = Robolectric.buildActivity(PrivateTourSummary::class.java, Intent().putExtra("model", offer())).setup().get()
        val book = summary.findViewById<View>(R.id.btnBookNow)
        // performClick runs without settle, so the server has not answered when the button is
        // checked.
        book.performClick()
        // the second tap of a double tap finds the button off
        assertFalse(book.isEnabled)
        settle()
        // After the answer there is exactly one booking.
        assertEquals(1, backend.tourBookings.size)
    }

    /** A private tour the user asked for, as the summary screen sends it, approved by the operator. */
    private fun approvedPrivateTour(): Row {
        val summary = Robolectric.buildActivity(PrivateTourSummary::class.java, Intent().putExtra("model", offer())).setup().get()
        tap(summary.findViewById(R.id.btnBookNow))
        // approvePersonalTour returns the stored row, and the tests read it as it changes.
        return backend.approvePersonalTour(backend.tourBookings.single()["id"] as String)
    }

    /** The payment screen as the booking's details open it once the operator approved. */
    private fun payScreen(booking: Row): Activity {
        // The approved row is mapped to the model fields the payment screen reads: arrival_place
        // becomes the pick-up and departure_place the drop.
        val model = PrivateTourModel(id = booking["id"] as String, name = "${booking["comp_fname"]} ${booking["comp_lname"]}",
            carType = booking["car_model"] as String, seater = booking["seater"] as String, originalPrice = booking["price"] as String,
            pickLoc = booking["arrival_place"] as String, pickDateTime = booking["trip_star_date_time"] as String,
            dropLoc = booking["departure_place"] as String, dropDateTime = booking["trip_end_date_time"] as String,
            taxAmount = booking["t_price"] as String, total_price = booking["price"] as String, finalPrice = booking["price"] as String,
            taxCalAmount = booking["cal_amount"] as String, taxName = booking["country_tax"] as String,
            taxPer = booking["tax_val"] as String, tourId = booking["tour_id"] as String, description = booking["tr_description"] as String)
        val screen = Robolectric.buildActivity(PrivateTourBookConfirm::class.java, Intent().putExtra("model", model)).setup().get()
        settle()
        screen.findViewById<View>(R.id.txtBookingPerson).performClick()
        answer(screen, Intent().putExtra("passengerModel", passenger("Maria")))
        return screen
    }

    @Test
    fun approvedPrivateTourIsPaidFromTheWallet() {
        val user = login()
        located()
        backend.wallet[user["id"] as String] = "200.00"
        val booking = approvedPrivateTour()
        val screen = payScreen(booking)
        // The offer's price of 120 is the total.
        assertEquals("EUR 120.00", screen.text(R.id.txtTotal))
        tap(screen.findViewById(R.id.linWallet))
        tap(screen.findViewById(R.id.btnBookNow))

        next(PaySuccess::class.java)
        // 200.00 − 120.00.
        assertEquals("80.00", backend.wallet[user["id"]])
        // pay_flag stays no even once the tour is paid.
        assertEquals(listOf("2", "3", "no"), listOf("booking_status", "mode_of_payment", "pay_flag").map { booking[it] })
    }

    @Test
    fun privateTourCardDeclinedStaysUnpaidUntilACardPays() {
        login()
        located()
        val booking = approvedPrivateTour()
        val screen = payScreen(booking)
        payByNewCard(screen)
        // After the decline, mode_of_payment is still empty and the screen stays open for another
        // try.
        assertEquals("", booking["mode_of_payment"])
        assertFalse(screen.isFinishing)

        JudoStandIn.approve = true
        payByNewCard(screen)
        next(PaySuccess::class.java)
        assertEquals("2", booking["mode_of_payment"])
        assertTrue((booking["receipt_id"] as String).isNotEmpty())
    }
}
