/*
 * The Yes button in the cancel dialog closes the dialog first, then asks the details screen to
 * cancel the booking from its intent extra.
 */
package app.com.startoor.my_bookings

import android.app.Dialog
import android.view.View

public class ConfirmCancelClickListener(private val cancelTrip: CancelTripClickListener, val dialog: Dialog) : View.OnClickListener {
    public override fun onClick(v: View?) {
        dialog.dismiss()
        cancelTrip.details.cancelBooking(cancelTrip.details.intent.getStringExtra(cancelTrip.details.TAG)!!)

    }
}
