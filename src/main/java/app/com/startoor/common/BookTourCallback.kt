/*
 * Handles the server's reply to a tour booking request made from ConfirmBooking, like the cruise
 * callback but always tagging the payment as "tour" and never touching passengerList. On success
 * it stores the returned id as booking_id, then pays from the wallet for paymentType "3" or
 * through paymentCall for "2". Each failure path shows a snackbar on the root layout and
 * re-enables btnBookNow so the booking can be retried.
 */
package app.com.startoor.common

import android.widget.Button
import android.widget.RelativeLayout
import app.com.startoor.R
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.network.CallBack

class BookTourCallback(
    private val booking: ConfirmBooking,
    private val receiptId: String,
    private val consumerToken: String,
    activity: DrawerActivity
) : CallBack(activity) {

    override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
        // Only the first record of data is read, so an empty list throws here before any payment
        // starts.
        booking.booking_id = data[0]["id"].toString()

        if (booking.paymentType == "3") {
            booking.payViaWallet(booking.booking_id, "tour")
        } else if (booking.paymentType == "2") {

            booking.paymentCall(
                booking.tourModel!!,
                receiptId, consumerToken,
                booking.booking_id, "tour"
            )

        }
    }

    override fun onStatusFailure(status: String, errorMessage: String) {
        booking.findViewById<RelativeLayout>(R.id.root).showSnakbar(errorMessage)
        booking.findViewById<Button>(R.id.btnBookNow).isEnabled = true
    }

    override fun onServerFailure(errorMessage: String) {
        booking.findViewById<RelativeLayout>(R.id.root).showSnakbar(errorMessage)
        booking.findViewById<Button>(R.id.btnBookNow).isEnabled = true
    }

    override fun onCallFailure(t: Throwable) {
        booking.findViewById<RelativeLayout>(R.id.root).showSnakbar(serverError)
        t.printStackTrace()
        booking.findViewById<Button>(R.id.btnBookNow).isEnabled = true
    }
}
