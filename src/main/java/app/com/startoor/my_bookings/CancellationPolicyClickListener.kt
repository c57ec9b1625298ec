/*
 * Opens the cancellation policy page for the current booking in WebViewActivity. It passes a
 * translated title and a URL that carries the booking id, login token and user id as query
 * parameters.
 */
package app.com.startoor.my_bookings

import android.content.Intent
import android.view.View
import app.com.startoor.common.WebViewActivity
import app.com.startoor.network.ApiClient

public class CancellationPolicyClickListener(private val cancelTrip: CancelTripClickListener) : View.OnClickListener {
    /* Open the cancellation policy page. */
    public override fun onClick(v: View?) {
        // For example, booking 42 gives ...?trip_id=42&ltoken=<token>&u_id=<user id>. Missing
        // preferences leave those values empty.
        var url: String = ApiClient.CANCEL_TC_TOUR_URL_BOOKING + "?trip_id=" + cancelTrip.details.intent.getStringExtra(cancelTrip.details.TAG) + "&" + "ltoken=" + cancelTrip.details.preferences.getString("USER_LOGIN_TOKEN", "") + "&" + "u_id=" + cancelTrip.details.preferences.getString("USER_ID", "")
        cancelTrip.details.startActivity(Intent(cancelTrip.details, WebViewActivity::class.java)
                    .putExtra("titleKey", cancelTrip.details.getLanguageValue("Cancellation policy")).putExtra("urlKey", url))

    }
}
