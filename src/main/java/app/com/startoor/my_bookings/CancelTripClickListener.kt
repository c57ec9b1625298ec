/*
 * Handles the cancel button on the booking details screen. If the button is tagged "1", the
 * booking is cancelled as a private tour at once; otherwise a confirmation dialog is shown first.
 * The booking id comes from the details intent extra stored under details.TAG.
 */
package app.com.startoor.my_bookings

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import app.com.startoor.R

public class CancelTripClickListener(val details: MyBookingDetails) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only the exact tag "1" skips the dialog. A missing tag or any other value leads to the
        // confirmation.
        if (details.findViewById<Button>(R.id.btnCancelTrip).tag != null && details.findViewById<Button>(R.id.btnCancelTrip).tag == "1") {
            details.cancelPrivateTour(details.intent.getStringExtra(details.TAG)!!)
        } else {
            val dialog = Dialog(details, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_booking_cancel)
            // The dialog is not cancelable, so back presses and outside touches do not close it;
            // only the Yes or No buttons do.
            dialog.setCancelable(false)
            // The title is translated from the text already set in the layout, while the other
            // texts come from literals or string resources.
            dialog.findViewById<TextView>(com.tnt.user.R.id.txtTitle).text = details.getLanguageValue(dialog.findViewById<TextView>(com.tnt.user.R.id.txtTitle).text.toString())
            dialog.findViewById<TextView>(com.tnt.user.R.id.txtDescription).text = details.getLanguageValue("Are you sure want to cancel this booking?")
            dialog.findViewById<TextView>(R.id.btnYes).text = details.getLanguageValue(details.resources.getString(R.string.yes))
            dialog.findViewById<TextView>(R.id.btnNo).text = details.getLanguageValue(details.resources.getString(R.string.no))
            dialog.findViewById<TextView>(com.tnt.user.R.id.txtCancellationPolicy).text = details.getLanguageValue("Please read our cancellation policy before cancel booking.")
            dialog.findViewById<TextView>(com.tnt.user.R.id.txtCancellationPolicy).visibility = View.VISIBLE
            dialog.findViewById<TextView>(com.tnt.user.R.id.txtCancellationPolicy).setOnClickListener(CancellationPolicyClickListener(this))
            dialog.findViewById<TextView>(R.id.btnYes).setOnClickListener(ConfirmCancelClickListener(this,dialog))
            dialog.findViewById<TextView>(R.id.btnNo).setOnClickListener(KeepBookingClickListener(dialog))
            dialog.show()
        }

    }

}
