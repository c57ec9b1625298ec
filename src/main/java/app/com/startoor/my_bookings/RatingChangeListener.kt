/*
 * Shows the rating bar's current value as text in the dialog's txtRatingReview view; for example,
 * 3.5 stars shows "3.5" and 4 stars shows "4.0".
 */
package app.com.startoor.my_bookings

import android.app.Dialog
import android.widget.RatingBar
import android.widget.TextView
import app.com.startoor.R

public class RatingChangeListener(private val dialog: Dialog) : RatingBar.OnRatingBarChangeListener{
    public override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        dialog.findViewById<TextView>(R.id.txtRatingReview).text = rating.toString()
    }
}
