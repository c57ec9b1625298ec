/*
 * Shows one aviation booking, identified by an ID passed in the launching Intent, and fetches it
 * again from the server every time the screen resumes. onCreate sets the layout, translates the
 * static labels and wires the click handlers. getBookingDetails fills the quote, outbound and
 * return cards from the response maps and stores flightId and returnFlightId, which the
 * cancellation-policy links read later. Cancelling goes through a confirmation dialog that asks
 * AviationRepo to cancel and, on success, calls getBookingDetails again so the screen reflects the
 * new status.
 */
package app.com.startoor.my_bookings

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.TextView

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.common.WebViewActivity
import app.com.startoor.extras.getDateTime
import app.com.startoor.extras.getTimeDifference
import app.com.startoor.extras.isTourCompleted
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.timeAmPm
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.extras.ymdToDMMY
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import app.com.startoor.repo.AviationRepo

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_aviation_booking_detail.*

class AviationBookingDetail : DrawerActivity() {

    companion object {
        /**
         * Intent extra key for the booking ID. The title, the detail request and the cancel call
         * all read it, and the request and cancel call use !!, so launching without this extra
         * throws once loading starts.
         */
        const val bookingIdKey = "bookingIdKey"
        /**
         * Used only as the Log.e tag here; the private setter keeps writes inside this class.
         */
        var TAG = "AviationBookingDetail"
            private set
    }

    // Outbound tour_id, set on each successful load. It stays empty until the first response
    // arrives, so a policy tap before then sends an empty trip_id.
    var flightId = ""
    // Return tour_id, set only when the response has return data; otherwise it keeps its earlier
    // value, which starts empty.
    var returnFlightId = ""

    // setContentView must run before setLanguageValues and findViews, because both touch synthetic
    // view properties. Loading the data is left to onResume, which always follows onCreate.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aviation_booking_detail)

        useBackButton()
        // If the extra is missing, the string template renders it as "null" rather than failing.
        setTitleOnly("ID  #${intent.getStringExtra(bookingIdKey)}")
        setLanguageValues()
        findViews()
    }


    // Builds a fresh dialog on each call. It is not cancelable, so only the Yes and No buttons
    // close it.
    fun showCancelDialog() {
        val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_booking_cancel)
        dialog.setCancelable(false)

        // The title's layout text serves as the lookup key for its translation.
        dialog.findViewById<TextView>(R.id.txtTitle).text = getLanguageValue(dialog.findViewById<TextView>(R.id.txtTitle).text.toString())
        dialog.findViewById<TextView>(R.id.txtDescription).text = getLanguageValue("Are you sure want to cancel this booking?")

        dialog.findViewById<TextView>(R.id.btnYes).text = getLanguageValue(resources.getString(R.string.yes))
        dialog.findViewById<TextView>(R.id.btnNo).text = getLanguageValue(resources.getString(R.string.no))

        // The policy text is translated but the view is hidden, so it never shows in this dialog.
        dialog.findViewById<TextView>(R.id.txtCancellationPolicy).let {
            it.text = getLanguageValue("Please read our cancellation policy before cancel booking.")
            it.visibility = View.GONE
        }



        // Dismisses first, then creates a new AviationRepo with the stored user ID and login
        // token. The also block attaches the listener before cancelBooking is invoked, so the
        // result callbacks reach this screen.
        dialog.findViewById<View>(R.id.btnYes).setSafeOnClickListener {
            dialog.dismiss()
            AviationRepo(this, preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!).also { repo ->
                repo.bookingListener = (object : AviationRepo.BookingListener {
                    // Reloading after a successful cancel refreshes the status badge, the charges
                    // and the cancel button's visibility.
                    override fun onBookingCancelSuccess(message: String) {
                        showToast(message)
                        getBookingDetails()
                    }

                    override fun onFailure(errorMessage: String) {
                        showToast(errorMessage)
                    }
                })
            }
                    .cancelBooking(intent.getStringExtra(bookingIdKey)!!)
        }

        // Closes the dialog without any request.
        dialog.findViewById<View>(R.id.btnNo).setSafeOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    // Replaces each label's layout text with getLanguageValue of that text, so the layout strings
    // act as lookup keys. A second run would pass already translated text back in as keys.
    private fun setLanguageValues() {
        cancelationCharge.text = getLanguageValue(cancelationCharge.text.toString())
        aircraft.text = getLanguageValue(aircraft.text.toString())
        txtCancellationPolicy.text = getLanguageValue(txtCancellationPolicy.text.toString())
        aircraftReturn.text = getLanguageValue(aircraftReturn.text.toString())
        txtCancellationPolicyReturn.text = getLanguageValue(txtCancellationPolicyReturn.text.toString())
        txtPaymentSummary.text = getLanguageValue(txtPaymentSummary.text.toString())
        txtClose.text = getLanguageValue(txtClose.text.toString())
        totalPrice.text = getLanguageValue(totalPrice.text.toString())
        amountToPaid.text = getLanguageValue(amountToPaid.text.toString())
        totalPriceReturn.text = getLanguageValue(totalPriceReturn.text.toString())
        amountToPaidReturn.text = getLanguageValue(amountToPaidReturn.text.toString())
        // The quote passenger label takes its key from noOfPassenger's layout text, not its own.
        // It reads that text before the next line overwrites noOfPassenger with the translation.
        this.noOfPassengerQuote.text = getLanguageValue(this.noOfPassenger.text.toString())
        this.noOfPassenger.text = getLanguageValue(this.noOfPassenger.text.toString())
        noOfPassengerReturn.text = getLanguageValue(noOfPassengerReturn.text.toString())
        cashback.text = getLanguageValue(cashback.text.toString())

    }

    // Only wires click handlers; all displayed values come from getBookingDetails.
    private fun findViews() {



        // Opens the policy page for the outbound flight, passing flightId, the login token, the
        // user ID and type=4 as query parameters. For example, flightId "57" gives
        // "?trip_id=57&ltoken=…&u_id=…&type=4" after CANCEL_TC_TOUR_URL.
        txtCancellationPolicy.setSafeOnClickListener {
            startActivity(Intent(this, WebViewActivity::class.java)
                    .putExtra("titleKey", getLanguageValue("Cancellation policy"))
                    .putExtra(
                            "urlKey",
                            ApiClient.CANCEL_TC_TOUR_URL +
                                    "?trip_id=" + flightId + "&ltoken=" + preferences.getString("USER_LOGIN_TOKEN", "") +
                                    "&u_id=" + preferences.getString("USER_ID", "") + "&type=4"
                    )
            )
        }

        // Same page as the outbound link, but with returnFlightId as trip_id.
        txtCancellationPolicyReturn.setSafeOnClickListener {
            startActivity(Intent(this, WebViewActivity::class.java)
                    .putExtra("titleKey", getLanguageValue("Cancellation policy"))
                    .putExtra(
                            "urlKey",
                            ApiClient.CANCEL_TC_TOUR_URL +
                                    "?trip_id=" + returnFlightId + "&ltoken=" + preferences.getString("USER_LOGIN_TOKEN", "") +
                                    "&u_id=" + preferences.getString("USER_ID", "") + "&type=4"
                    )
            )
        }

        // Whether this button shows at all is decided in getBookingDetails by cancel_flag.
        btnCancelTrip.setSafeOnClickListener {
            showCancelDialog()
        }
    }

    // Reloads on every resume, including after returning from the policy web view or the first
    // start, so the screen shows current server data.
    override fun onResume() {
        super.onResume()
        getBookingDetails()
    }

    // Sends the booking ID, user ID and login token. The response is delivered to one of the
    // CallBack overrides below: success, status failure, server failure or call failure.
    fun getBookingDetails() {
        ServiceGenerator.createService(ApiClient::class.java)
                .getAviationBookingDetails(intent.getStringExtra(bookingIdKey)!!, preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!)
                .enqueue(object : CallBack(this, true) {
                    // Receives the parsed response as a list of maps; all values are read through
                    // toString or string templates.
                    override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                        // The response must hold at least one element, and it must have a "single"
                        // list with at least one booking and a "round" list. A missing key fails
                        // the cast, and an empty "single" list fails at singleFlights[0].
                        val singleFlights = data[0]["single"] as List<Map<*, *>>
                        // An empty "round" list gives null, which later leaves the return card
                        // untouched.
                        val returnFlightData = (data[0]["round"] as List<Map<*, *>>).let { list ->
                            if (list.isNotEmpty())
                                list[0]
                            else null
                        }
                        val booking = singleFlights[0]
                        // tr_type "9" shows only the quote card; any other value shows the flight
                        // card. The flight fields below are filled in both cases, even when their
                        // card is hidden.
                        if (booking["tr_type"].toString() == "9") {
                            cardQuote.visibility = View.VISIBLE
                            cardFlight.visibility = View.GONE
                            cardFlightReturn.visibility = View.GONE
                            groupReturnData.visibility = View.GONE
                            txtFromQuote.text = "${booking["departure_place"]}"
                            txtToQuote.text = "${booking["arrival_place"]}"
                            txtDepartureDateQuote.text = booking["avl_datess"].toString().ymdToDMMY()
                            txtDepartureTimeQuote.text = booking["dep_time"].toString().timeAmPm()
                            txtArrivalDateQuote.text = booking["arri_date"].toString().ymdToDMMY()
                            txtArrivalTimeQuote.text = booking["arri_time"].toString().timeAmPm()
                            flight.text = booking["tr_name"].toString()
                            // With passenger 3, no_of_adult 2 and no_of_child 1 this reads "3 ( 2
                            // Adults +  1 Children)", with both words translated.
                            txtNoOfPassengerQuote.text = "${booking["passenger"]} ( ${booking["no_of_adult"]} ${getLanguageValue("Adults")} +  ${booking["no_of_child"]} ${getLanguageValue("Children")})"

                            flightNameQuote.text = booking["tr_name"].toString()
                            flightDetail.text = "${booking["departure_place"]} - ${booking["arrival_place"]}"


                            // Logs trip_type, while the arrow icon depends on the separate "type"
                            // key: "round" shows the return icon and any other value shows the
                            // one-way route.
                            Log.e(TAG, "type : ${booking["trip_type"]}")
                            if (booking["type"].toString() == "round")
                                imgarrowQuote.setImageResource(R.drawable.return_flight)
                            else
                                imgarrowQuote.setImageResource(R.drawable.flight_route)

                            // INVISIBLE keeps the date's space in the layout when the formatted
                            // arrival date is empty.
                            if (txtArrivalDateQuote.text.isEmpty()) {
                                txtArrivalDateQuote.visibility = View.INVISIBLE
                            } else {
                                txtArrivalDateQuote.visibility = View.VISIBLE
                            }
                        } else {
                            cardQuote.visibility = View.GONE
                            cardFlight.visibility = View.VISIBLE
                        }
                        // Set in both branches, so the outbound policy link works for quotes too.
                        flightId = booking["tour_id"].toString()


                        txtFrom.text = "${booking["departure_place"]}"
                        txtTo.text = "${booking["arrival_place"]}"
                        txtDepartureDate.text = booking["avl_datess"].toString().ymdToDMMY()
                        txtDepartureTime.text = booking["dep_time"].toString().timeAmPm()
                        txtArrivalDate.text = booking["arri_date"].toString().ymdToDMMY()
                        txtArrivalTime.text = booking["arri_time"].toString().timeAmPm()
                        txtAircraft.text = booking["tr_name"].toString()
                        // Unlike the quote card, the words "Adult" and "Child" here are not passed
                        // through getLanguageValue.
                        txtNoOfPassenger.text = "${booking["passenger"]} ( ${booking["no_of_adult"]} Adult +  ${booking["no_of_child"]} Child )"

                        flightName.text = booking["tr_name"].toString()
                        // This rounded total is replaced further down by the unrounded o_price, so
                        // that later value is the one shown.
                        txtTotalPrice.text = "${preferences.getString("CURRENCY_CODE", "")} ${booking["total_amount"].toString().toRoundedDouble()}"
                        txtTax.text = "${preferences.getString("CURRENCY_CODE", "")} ${booking["t_price"].toString().toRoundedDouble()}"
                        // The amount to pay shows the rounded total_amount, not o_price.
                        txtAmountToPaid.text = "${preferences.getString("CURRENCY_CODE", "")} ${booking["total_amount"].toString().toRoundedDouble()}"

                        tax.text = booking["country_taxname"].toString()

                        // The final text of txtTotalPrice, using o_price as it arrives.
                        txtTotalPrice.text = "${preferences.getString("CURRENCY_CODE", "")} ${booking["o_price"]}"

                        flightDetail.text = "${booking["departure_place"]} - ${booking["arrival_place"]}"

                        // Visible only when cancel_flag is exactly "yes"; any other value,
                        // including a missing key, hides it.
                        btnCancelTrip.visibility = if (booking["cancel_flag"].toString() == "yes") View.VISIBLE else View.GONE

                        // The currency code and the amount are joined with no space, unlike the
                        // price fields.
                        txtCashbackValue.text = "${preferences.getString("CURRENCY_CODE", "")}${booking["d_price"].toString().toRoundedDouble()}"

                        // Only "2" (card) and "3" (wallet) are handled. Any other value leaves
                        // imgPayType and paymentType as they were from the layout or an earlier
                        // load.
                        when (booking["mode_of_payment"].toString()) {

                            "2" -> {
                                Glide.with(this@AviationBookingDetail)
                                        .load(R.drawable.credit_debit)
                                        .into(imgPayType)

                                paymentType.text = "${getLanguageValue("Paid by")} ${getLanguageValue("credit/debit card")}"
                            }

                            "3" -> {
                                Glide.with(this@AviationBookingDetail)
                                        .load(R.drawable.ic_wallet)
                                        .into(imgPayType)

                                paymentType.text = "${getLanguageValue("Paid by")} ${getLanguageValue("Wallet")}"
                            }
                        }

                        // A missing promo becomes the string "null", which is neither empty nor
                        // "0", so it also shows the cashback group. Status "6" marks the cashback
                        // as credited; every other status marks it pending.
                        if (booking["promo"].toString().isNotEmpty() && booking["promo"].toString() != "0") {

                            if (booking["booking_status"].toString() == "6")
                                cashback.text = getLanguageValue("Cashback credited")
                            else
                                cashback.text = getLanguageValue("Cashback pending")

                            groupCashback.visibility = View.VISIBLE
                        } else {
                            groupCashback.visibility = View.GONE
                        }


                        //calculate time diff
                        val date1: Long = getDateTime("${booking["avl_datess"]} ${booking["dep_time"]}")
                        // The duration is set only when the arrival time is nonzero; otherwise
                        // txtDuration keeps its previous text.
                        val date2: Long = getDateTime("${booking["arri_date"]} ${booking["arri_time"]}")
                        Log.e(TAG, "date2 : $date2 \ndate1 : $date1")
                        if (date2 != 0L)
                            txtDuration.text = getTimeDifference(date1, date2)


                        // The return card is shown only when the first "round" map has entries.
                        // Nothing here hides the return views when it doesn't, so they keep their
                        // layout or earlier state.
                        if (returnFlightData != null && returnFlightData.isNotEmpty()) {
                            //round trip
                            cardFlightReturn.visibility = View.VISIBLE
                            groupReturnData.visibility = View.VISIBLE
                            // Stored for the return policy link.
                            returnFlightId = returnFlightData["tour_id"].toString()

                            txtFromReturn.text = "${returnFlightData["departure_place"]}"
                            txtToReturn.text = "${returnFlightData["arrival_place"]}"

                            flightDetailReturn.text = "${returnFlightData["departure_place"]} - ${returnFlightData["arrival_place"]}"

                            txtDepartureDateReturn.text = returnFlightData["avl_datess"].toString().ymdToDMMY()
                            txtDepartureTimeReturn.text = returnFlightData["dep_time"].toString().timeAmPm()
                            txtArrivalDateReturn.text = returnFlightData["arri_date"].toString().ymdToDMMY()
                            txtArrivalTimeReturn.text = returnFlightData["arri_time"].toString().timeAmPm()

                            txtAircraftReturn.text = returnFlightData["tr_name"].toString()
                            // As on the outbound card, this rounded total is overwritten below by
                            // the raw o_price.
                            txtTotalPriceReturn.text = "${preferences.getString("CURRENCY_CODE", "")} ${returnFlightData["total_amount"].toString().toRoundedDouble()}"
                            txtTaxReturn.text = "${preferences.getString("CURRENCY_CODE", "")} ${returnFlightData["t_price"].toString().toRoundedDouble()}"
                            txtAmountToPaidReturn.text = "${preferences.getString("CURRENCY_CODE", "")} ${returnFlightData["total_amount"].toString().toRoundedDouble()}"

                            taxReturn.text = returnFlightData["country_taxname"].toString()

                            txtNoOfPassengerReturn.text = "${returnFlightData["passenger"]} ( ${returnFlightData["no_of_adult"]} Adult +  ${returnFlightData["no_of_child"]} Child )"

                            flightNameReturn.text = returnFlightData["tr_name"].toString()

                            txtTotalPriceReturn.text = "${preferences.getString("CURRENCY_CODE", "")} ${returnFlightData["o_price"]}"


                            val date3: Long = getDateTime("${returnFlightData["avl_datess"]} ${returnFlightData["dep_time"]}")
                            val date4: Long = getDateTime("${returnFlightData["arri_date"]} ${returnFlightData["arri_time"]}")

                            // Unlike the outbound duration, this one has no zero check.
                            txtDurationReturn.text = getTimeDifference(date3, date4)


                        }


                        // Maps the status code to the badge text and colour. Codes not listed
                        // leave the badge unchanged.
                        when (booking["booking_status"].toString()) {

                            "3" -> {
                                txtBookingStatus.text = getLanguageValue("On Going")
                                txtBookingStatus.setTextColor(Color.BLACK)
                                txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorOnGoing))
                            }

                            "4" -> {
                                txtBookingStatus.text = getLanguageValue("Completed")
                                txtBookingStatus.setTextColor(Color.WHITE)
                                txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorCompleted))
                            }

                            "5", "7", "8" ->
                            {
                                txtBookingStatus.text = getLanguageValue("Cancelled")
                                txtBookingStatus.setTextColor(Color.WHITE)
                                txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorCancelled))

                                // Hides the charge and return groups that were made visible above
                                // and shows the cancellation charge instead. The return then ends
                                // the callback.
                                groupCharges.visibility = View.GONE
                                groupReturnData.visibility = View.GONE
                                groupCancellationCharge.visibility = View.VISIBLE
                                txtCancelationCharge.text = "${preferences.getString("CURRENCY_CODE", "")}${booking["cancel_price"].toString().toRoundedDouble()}"
                                return
                            }

                            "17" -> {
                                txtBookingStatus.text = getLanguageValue("Cancelled")
                                txtBookingStatus.setTextColor(Color.WHITE)
                                txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorCancelled))
                            }

                            "2", "6", "11" -> {
                                // Shows Completed when isTourCompleted returns true for the server
                                // time and the date plus tr_time; otherwise shows Confirmed. The
                                // third argument is passed empty.
                                if (isTourCompleted(booking["serverdatetime"].toString(), "${booking["avl_datess"]} ${booking["tr_time"]}", "")) {
                                    txtBookingStatus.text = getLanguageValue("Completed")
                                    txtBookingStatus.setTextColor(Color.WHITE)
                                    txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorCompleted))
                                } else {
                                    txtBookingStatus.text = getLanguageValue("Confirmed")
                                    txtBookingStatus.setTextColor(Color.WHITE)
                                    txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorConfirmed))
                                }
                            }

                            "1", "18" -> {
                                // Unlike the other cases, this one sets the background before the
                                // text colour; the resulting look is the same.
                                txtBookingStatus.text = getLanguageValue("Pending")
                                txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorPending))
                                txtBookingStatus.setTextColor(Color.BLACK)
                            }
                        }

                    }

                    // The server rejected the request, so its message is shown in a snackbar on
                    // the window's root view.
                    override fun onStatusFailure(status: String, errorMessage: String) {
                        window.decorView.rootView.showSnakbar(errorMessage)
                    }

                    // Shows the server's own error message in the same way.
                    override fun onServerFailure(errorMessage: String) {
                        window.decorView.rootView.showSnakbar(errorMessage)
                    }

                    // The call itself failed, so a generic serverError message is shown and the
                    // stack trace is printed for debugging.
                    override fun onCallFailure(t: Throwable) {
                        window.decorView.rootView.showSnakbar(serverError)
                        t.printStackTrace()
                    }
                })
    }
}
