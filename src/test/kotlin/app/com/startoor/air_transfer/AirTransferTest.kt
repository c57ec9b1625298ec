/*
 * Drives the private-jet screens against the backend as a signed-in user taps through them. It
 * covers asking for a quote, answering a company's reply and invoice, and booking shared-jet
 * flights by card or from the wallet. Each test signs in with login(), builds a screen with
 * Robolectric and steps through it with the helpers at the end. Those helpers answer the pickers,
 * the city and passenger forms and JudoPay's screen by handing results straight back to the screen
 * that asked. Assertions then read what the backend stored, the toasts and dialogs shown, and
 * which screen was started next.
 */
package app.com.startoor.air_transfer

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.AppTest
import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.extras.MyFirebaseMessagingService
import app.com.startoor.payment.PaySuccess
import app.com.startoor.server.companyInvoice
import app.com.startoor.server.companyReplyQuote
import app.com.startoor.server.freeSeats
import com.google.firebase.messaging.RemoteMessage
import com.judopay.JudoStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/**
 * The helpers rely on AppTest's tap and pick functions, which wait for the backend's answers, so
 * assertions after a helper see the server's state.
 */
class AirTransferTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun dashboardLeadsToQuoteSharedJetAndEmptySeats() {
        login()
        val dashboard = Robolectric.buildActivity(AirTransferDashboard::class.java).setup().get()
        // next() checks the started screen and also consumes that start, so each tile's tap is
        // checked on its own.
        tap(dashboard.findViewById(R.id.cnstrntGetQuote))
        next(GetQuoteActivity::class.java)
        tap(dashboard.findViewById(R.id.cnstrntShareMyJet))
        // Share and Empty open the same form and differ only in the aviationTypeKey extra.
        assertEquals("Share", next(ShareOrEmptyJet::class.java).intent.getStringExtra("aviationTypeKey"))
        tap(dashboard.findViewById(R.id.cnstrntEmptyJet))
        assertEquals("Empty", next(ShareOrEmptyJet::class.java).intent.getStringExtra("aviationTypeKey"))
    }

    @Test
    fun quoteRequestIsSentAndTheAppGoesHome() {
        val user = login()
        // The form starts at one adult, so one tap on the add button gives the "2" checked below.
        requestQuote(adults = 2)
        assertEquals(Dashboard::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val quote = backend.quotes.single()
        // vehicle is "1" because the first vehicle row is picked. trip_type is "single" because
        // requestQuote never chooses the round-trip option.
        assertEquals(listOf(user["id"], "single", "Athens", "Mykonos", "2", "1", "private"),
            listOf("user_id", "trip_type", "from_add", "to_add", "adult", "vehicle", "quote_type").map { quote[it] })
    }

    @Test
    fun companyReplyShowsOnTheBadgeAndTheQuoteList() {
        login()
        val quoteId = requestQuote()
        // The reply reaches the app as a push, delivered through the messaging service before the
        // list is opened.
        deliver(backend.companyReplyQuote(quoteId, "1", "We can fly you for 1500"))
        val list = Robolectric.buildActivity(QuoteListActivity::class.java).setup().get()
        settle()
        // The quote menu item shows the unread count in its action view, and the first row shows
        // that quote's reply count.
        assertEquals("1", (list.navigationView.menu.findItem(R.id.nav_quote).actionView as TextView).text.toString())
        assertEquals("1", row(list.findViewById(R.id.recyclerview), 0).findViewById<TextView>(R.id.txtReplyCount).text.toString())
        tap(row(list.findViewById(R.id.recyclerview), 0))
        shown(QuoteDetails::class.java)
        // opening the replies marks them read: the badge goes
        assertEquals(0, prefs().getInt("REPLY_COUNT_USER", -1))
    }

    @Test
    fun quoteDetailsShowTheCompanyAndTakeAReplyAndAnInvoiceRequest() {
        login()
        val quoteId = requestQuote()
        // The reply is stored without a push; the details screen loads it when it opens.
        backend.companyReplyQuote(quoteId, "1", "We can fly you for 1500")
        val details = openQuoteDetails(quoteId)
        val reply = row(details.findViewById(R.id.recyclerview), 0)
        assertEquals("Ionian Jets", reply.findViewById<TextView>(R.id.txtCompanyName).text.toString())

        // The text typed in the reply dialog is sent as a new quote reply, so it lands at the end
        // of quoteReplies.
        tap(reply.findViewById(R.id.txtReply))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtReply).setText("Can you leave at ten?")
        tap(dialog.findViewById(R.id.btnSend))
        assertEquals("Can you leave at ten?", backend.quoteReplies.last()["message"])

        // Confirm on the same row marks the company's reply, the first entry in quoteReplies, with
        // invoice_requested "yes" and confirms with a toast.
        tap(row(details.findViewById(R.id.recyclerview), 0).findViewById(R.id.btnConfirm))
        assertEquals("yes", backend.quoteReplies.first()["invoice_requested"])
        assertEquals("Your request for an invoice has been sent to the company", ShadowToast.getTextOfLatestToast())
    }

    // A row's holder that showed one company's reply and the user's answer, bound to another company's row, shows no answers.
    @Test
    fun aRecycledRowShowsOnlyItsOwnAnswers() {
        login()
        val quoteId = requestQuote()
        backend.companyReplyQuote(quoteId, "1", "We can fly you for 1500")
        backend.companyReplyQuote(quoteId, "2", "We can fly you for 1400")
        val list = openQuoteDetails(quoteId).findViewById<RecyclerView>(R.id.recyclerview)
        // Answering the first company's reply attaches one answer to that row's nested list.
        tap(row(list, 0).findViewById(R.id.txtReply))
        ShadowDialog.getLatestDialog().run { findViewById<EditText>(R.id.edtReply).setText("Can you leave at ten?"); tap(findViewById(R.id.btnSend)) }
        // The holder is taken from row 0, then bound by hand to position 1, the second company's
        // reply, as RecyclerView does when it reuses a holder.
        val holder = list.getChildViewHolder(row(list, 0)) as QuoteDetails.QuotesAdapter.MyViewHolder
        assertEquals(1, holder.recyclerview.adapter!!.itemCount)
        (list.adapter as QuoteDetails.QuotesAdapter).bindViewHolder(holder, 1)
        // A nested list with no adapter counts as no answers, as does an empty one.
        assertEquals(0, holder.recyclerview.adapter?.itemCount ?: 0)
    }

    @Test
    fun invoicedQuoteIsPaidByCardForItsPrice() {
        login()
        val quoteId = requestQuote(adults = 2)
        backend.companyReplyQuote(quoteId, "1", "We can fly you for 1500")
        val details = openQuoteDetails(quoteId)
        tap(row(details.findViewById(R.id.recyclerview), 0).findViewById(R.id.btnConfirm))
        // The invoice follows the invoice request and arrives as a push that posts a notification.
        deliver(backend.companyInvoice(quoteId, "1", "1500"))
        // the invoice's notification opens the payment screen
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        // The payment screen is built from the notification's saved content intent, as if the user
        // had tapped it.
        val pay = Robolectric.buildActivity(PayForQuote::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        settle()
        addPassenger(pay, pay.findViewById(R.id.txtBookingPerson), "Nikos")
        addOtherPassengers(pay, "Eleni")
        // approve is still false from AppTest's setup, so this first attempt is declined and no
        // payment is recorded.
        payByCard(pay)
        assertDeclined()
        assertNull(backend.quotes.single()["payment"])
        JudoStandIn.approve = true
        payByCard(pay)
        next(PaySuccess::class.java)
        val payment = backend.quotes.single()["payment"] as Map<*, *>
        // A price of 1500.00 splits into tax 300.00 and o_price 1200.00. The tax is 20% of the
        // price, and o_price is the price less the tax. mode_of_payment "2" is what a card payment
        // records, and name is the booking person.
        assertEquals(listOf("1500.00", "300.00", "1200.00", "2", "Nikos"), listOf("price", "tax", "o_price", "mode_of_payment", "name").map { payment[it] })
        assertTrue(payment["another_detail"].toString().contains("Eleni"))
    }

    @Test
    fun sharedJetIsBookedWithACardPreAuthorisation() {
        login()
        val dashboard = Robolectric.buildActivity(AirTransferDashboard::class.java).setup().get()
        tap(dashboard.findViewById(R.id.cnstrntShareMyJet))
        // Two adults are booked on the first flight that the shared-jet search finds.
        searchFlights(next(ShareOrEmptyJet::class.java), adults = 2)
        val details = flightDetails()
        addPassenger(details, details.findViewById(R.id.txtBookingPerson), "Nikos")
        addOtherPassengers(details, "Eleni")
        JudoStandIn.approve = true
        payByCard(details)
        next(PaySuccess::class.java)
        val booking = backend.flightBookings.single()
        // Two adults at 800.00 follow the same split: 160.00 tax is 20% of 800.00, and o_price
        // 640.00 is the rest.
        assertEquals(listOf("1", "800.00", "160.00", "640.00", "2", "Nikos"), listOf("flight_id", "price", "tax", "o_price", "mode_of_payment", "name").map { booking[it] })
        assertTrue(booking["receipt_id"].toString().isNotEmpty())
        assertTrue(booking["another_detail"].toString().contains("Eleni"))
        // After this 2-seat booking, the first flight in the catalogue has 6 free seats.
        assertEquals(6, backend.freeSeats(backend.catalogue("aviation", "flights")[0]))
    }

    @Test
    fun declinedCardBooksNothing() {
        login()
        searchFlights(shareJetForm())
        val details = flightDetails()
        addPassenger(details, details.findViewById(R.id.txtBookingPerson), "Nikos")
        payByCard(details)
        assertDeclined()
        // A declined card leaves no booking on the backend, and the app does not move to
        // PaySuccess.
        assertTrue(backend.flightBookings.isEmpty())
        assertNotEquals(PaySuccess::class.java.name, lastStarted())
    }

    @Test
    fun roundTripIsPaidFromTheWallet() {
        val user = login()
        // Wallet balances are strings keyed by user id; 1000 covers both legs.
        backend.wallet[user["id"] as String] = "1000"
        // A round trip adds a return five days after departure at 17:00 and leads to the
        // round-trip availability screen, not the flight list.
        searchFlights(shareJetForm(), roundTrip = true)
        val availability = next(RoundTripAvailability::class.java)
        availability.findViewById<View>(R.id.btnBook).performClick()
        val details = next(FlightDetailsActivity::class.java)
        addPassenger(details, details.findViewById(R.id.txtBookingPerson), "Nikos")
        payFromWallet(details)
        next(PaySuccess::class.java)
        // There is one booking per leg, flights 1 and 2, paid together. 1000 less 800 for the two
        // legs leaves 200.00.
        assertEquals(listOf("1", "2"), backend.flightBookings.map { it["flight_id"] })
        assertEquals("200.00", backend.wallet[user["id"]])
    }

    @Test
    fun walletThatDoesNotCoverThePriceIsNotOfferedNorTaken() {
        val user = login()
        // 300 is below the one-adult price, which this test shows to be 400 (500 leaves 100.00),
        // so the wallet option is hidden.
        backend.wallet[user["id"] as String] = "300"
        searchFlights(shareJetForm())
        val details = flightDetails()
        assertEquals(View.GONE, details.findViewById<View>(R.id.linWallet).visibility)

        // offered while it covered the price, spent elsewhere before the booking: refused; after a top-up
        // the same passengers are booked
        backend.wallet[user["id"] as String] = "500"
        // A new screen built from the same intent reads the 500 balance when it opens and now
        // offers the wallet.
        val again = Robolectric.buildActivity(FlightDetailsActivity::class.java, details.intent).setup().get()
        settle()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.linWallet).visibility)
        addPassenger(again, again.findViewById(R.id.txtBookingPerson), "Nikos")
        // The balance drops to 100 after the option was shown, so the booking is refused with the
        // toast checked below.
        backend.wallet[user["id"] as String] = "100"
        payFromWallet(again)
        assertEquals("Insufficient balance in wallet", ShadowToast.getTextOfLatestToast())
        backend.wallet[user["id"] as String] = "500"
        // With the balance restored, a tap on Book now is enough to retry, since the terms box and
        // the wallet choice are still set from the first attempt.
        tap(again.findViewById(R.id.btnBookNow))
        next(PaySuccess::class.java)
        assertEquals("Nikos", backend.flightBookings.single()["name"])
        // 500 less the 400 price leaves 100.00, stored with two decimals.
        assertEquals("100.00", backend.wallet[user["id"]])
    }

    // ---- steps of the screens, as a user takes them ----

    private fun shareJetForm() = Robolectric.buildActivity(
        ShareOrEmptyJet::class.java,
        Intent(app, ShareOrEmptyJet::class.java).putExtra("titleKey", "Share A Jet Request").putExtra("aviationTypeKey", "Share")
    ).setup().get()

    /** Athens to Mykonos around a date (and back), for a party of adults on a Lear Jet, +/- 7 days. */
    private fun searchFlights(form: ShareOrEmptyJet, adults: Int = 1, roundTrip: Boolean = false) {
        fillTrip(form, adults)
        pickDate(form.findViewById(R.id.txtDepartureDate), LocalDate.now().plusDays(9))
        if (roundTrip) {
            form.findViewById<RadioButton>(R.id.rdbRoundTrip).performClick()
            pickDate(form.findViewById(R.id.txtReturnDate), LocalDate.now().plusDays(14))
            pickTime(form.findViewById(R.id.txtReturnTime), 17)
        }
        row(form.findViewById(R.id.recyclerDays), 0).performClick()
        tap(form.findViewById(R.id.btnCheckAvail))
    }

    private fun flightDetails(): FlightDetailsActivity {
        // The first flight in the results is opened. shown() also waits for the details screen's
        // own calls, so its prices and wallet balance are loaded.
        val list = next(FlightListActivity::class.java)
        row(list.findViewById(R.id.recyclerAvailableFlights), 0).performClick()
        return shown(FlightDetailsActivity::class.java)
    }

    /** A private quote request from the quote form; gives the quote's id. */
    private fun requestQuote(adults: Int = 1): String {
        val form = Robolectric.buildActivity(GetQuoteActivity::class.java).setup().get()
        fillTrip(form, adults)
        pickDate(form.findViewById(R.id.txtDepartureDate), LocalDate.now().plusDays(10))
        tap(form.findViewById(R.id.btnGetQuote))
        return backend.quotes.last()["id"] as String
    }

    private fun fillTrip(form: Activity, adults: Int) {
        pickCity(form, form.findViewById(R.id.txtFromCity), "Athens")
        pickCity(form, form.findViewById(R.id.txtToCity), "Mykonos")
        pickTime(form.findViewById(R.id.txtDepartureTime), 8)
        // The count starts at one adult, so adults - 1 taps of the add button reach the requested
        // number; 0 or less adds none.
        repeat(adults - 1) { form.findViewById<View>(R.id.btnAdd).performClick() }
        row(form.findViewById(R.id.recyclerVehicles), 0).performClick()
    }

    private fun openQuoteDetails(quoteId: String): QuoteDetails {
        // The screen is opened straight from the quote id extra, not through the list, then
        // settled so the replies are loaded.
        val details = Robolectric.buildActivity(QuoteDetails::class.java, Intent(app, QuoteDetails::class.java).putExtra("quoteIdKey", quoteId)).setup().get()
        settle()
        return details
    }

    /** The passenger form, filled and saved, handed back to the screen that opened it. */
    private fun addPassenger(host: Activity, button: View, name: String) {
        tap(button)
        val started = shadowOf(host).nextStartedActivityForResult
        val form = Robolectric.buildActivity(AddPassengers::class.java, started.intent).setup().get()
        mapOf(R.id.edtName to name, R.id.edtSurname to "Papas", R.id.edtTelephone to "6900000002", R.id.edtPassport to "AB1234567",
            R.id.edtEmail to "${name.lowercase()}@example.com", R.id.edtAddLine1 to "Ermou 1", R.id.edtPostCode to "10563")
            .forEach { (id, text) -> form.findViewById<EditText>(id).setText(text) }
        // The expiry is 400 days ahead, beyond every travel date used here.
        pickDate(form.findViewById(R.id.edtPassportExpire), LocalDate.now().plusDays(400))
        pickCity(form, form.findViewById(R.id.txtCity), "Athens")
        tap(form.findViewById(R.id.btnSave))
        // Robolectric does not pass results between activities it builds, so the form's result
        // code and intent are handed to the host here.
        shadowOf(host).receiveResult(started.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
    }

    private fun addOtherPassengers(host: Activity, vararg names: String) {
        tap(host.findViewById(R.id.txtAddDetails))
        val started = shadowOf(host).nextStartedActivityForResult
        val list = Robolectric.buildActivity(PassengerList::class.java, started.intent).setup().get()
        names.forEach { addPassenger(list, list.findViewById(R.id.txtAddPassenger), it) }
        tap(list.findViewById(R.id.btnSave))
        shadowOf(host).receiveResult(started.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
    }

    private fun payByCard(host: Activity) {
        // The terms box is ticked first; payByNewCard then chooses a new card and answers
        // JudoPay's screen.
        host.findViewById<CheckBox>(R.id.chkTc).isChecked = true
        payByNewCard(host)
    }

    /** The dialog a declined card leaves: its title and the declined transaction's receipt. */
    private fun assertDeclined() {
        // Checks the title and that the message starts with the receipt line, then closes the
        // dialog as the user would before trying again.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Payment declined", dialog.findViewById<TextView>(R.id.alertTitle).text.toString())
        assertTrue(dialog.findViewById<TextView>(android.R.id.message).text.startsWith("Receipt ID: "))
        dialog.dismiss()
    }

    private fun payFromWallet(host: Activity) {
        host.findViewById<CheckBox>(R.id.chkTc).isChecked = true
        host.findViewById<View>(R.id.linWallet).performClick()
        tap(host.findViewById(R.id.btnBookNow))
    }

    private fun pickCity(host: Activity, view: View, city: String) {
        tap(view)
        val started = shadowOf(host).nextStartedActivityForResult
        // The city picker is answered at once with the city, id "1", state and country, as the
        // picker screen would return them.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("city", city).putExtra("cityId", "1")
            .putExtra("state", "Attica").putExtra("country", "Greece"))
    }

    /**
     * Peeks rather than pops, so any started screen stays for later checks; it gives null when
     * none was started.
     */
    private fun lastStarted() = shadowOf(app).peekNextStartedActivity()?.component?.className

    /** The push the companies' program sends, as the device gets it. */
    private fun deliver(push: Map<String, String>) =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(push))
}
