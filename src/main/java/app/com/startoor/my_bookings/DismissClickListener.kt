/*
 * Closes the given dialog on click and does nothing else.
 */
package app.com.startoor.my_bookings

import android.app.Dialog
import android.view.View

public class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    public override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
