/*
 * Handles the server's reply to a cruise booking request made from ConfirmBooking. On success it
 * stores the first returned record's id as booking_id, works out a booking type label and starts
 * the wallet or card payment selected in paymentType. Every failure callback shows a snackbar on
 * the root layout and re-enables btnBookNow so the user can retry. All four callbacks put
 * passengerModel back at index 0 of passengerList.
 */
package app.com.startoor.common

import android.widget.Button
import android.widget.RelativeLayout
import app.com.startoor.R
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.network.CallBack

class BookCruiseCallback(
    private val booking: ConfirmBooking,
    private val receiptId: String,
    private val consumerToken: String,
    activity: DrawerActivity
) : CallBack(activity) {

    override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
        booking.booking_id = data[0]["id"].toString()
        // Personal and group cruises both go to payment as "selling_cruise"; for example
        // "type_group_cruise" gives "selling_cruise". Any other value of the extra passes through
        // unchanged, including null if the extra is absent.
        val type = if (booking.intent.getStringExtra(ConfirmBooking.tourTypeKey) != "type_personal_cruise"
            && booking.intent.getStringExtra(ConfirmBooking.tourTypeKey) != "type_group_cruise"  )
            booking.intent.getStringExtra(ConfirmBooking.tourTypeKey)
        else
            "selling_cruise"
        // Payment type "3" pays from the wallet and "2" goes through paymentCall; any other value
        // starts no payment.
        if (booking.paymentType == "3") {
            booking.payViaWallet(booking.booking_id, type)
        } else if (booking.paymentType == "2") {

            booking.paymentCall(
                booking.tourModel!!,
                receiptId, consumerToken,
                booking.booking_id, type
            )

        }
        booking.passengerList.add(0, booking.passengerModel!!)
    }

    override fun onStatusFailure(status: String, errorMessage: String) {
        booking.findViewById<RelativeLayout>(R.id.root).showSnakbar(errorMessage)
        booking.findViewById<Button>(R.id.btnBookNow).isEnabled = true
        booking.passengerList.add(0, booking.passengerModel!!)
    }

    override fun onServerFailure(errorMessage: String) {
        booking.findViewById<RelativeLayout>(R.id.root).showSnakbar(errorMessage)
        booking.findViewById<Button>(R.id.btnBookNow).isEnabled = true
        booking.passengerList.add(0, booking.passengerModel!!)
    }

    override fun onCallFailure(t: Throwable) {
        booking.findViewById<RelativeLayout>(R.id.root).showSnakbar(serverError)
        t.printStackTrace()
        booking.findViewById<Button>(R.id.btnBookNow).isEnabled = true
        booking.passengerList.add(0, booking.passengerModel!!)
    }
}
