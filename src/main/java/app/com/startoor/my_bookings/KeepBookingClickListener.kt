/*
 * The No button in the cancel dialog only dismisses it, so no cancellation request is made.
 */
package app.com.startoor.my_bookings

import android.app.Dialog
import android.view.View

public class KeepBookingClickListener(private val dialog: Dialog) : View.OnClickListener {
    public override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
