package app.com.startoor.extras

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.com.startoor.book_transfer.BookTransfer
import app.com.startoor.book_transfer.CancelTrip
import app.com.startoor.book_transfer.CompleteTrip
import app.com.startoor.book_transfer.PickUpArriving
import app.com.startoor.book_transfer.RideLaterSuccess

/**
 * Receives the trip events MyFirebaseMessagingService sends and opens the screen of the trip's new
 * state. No screen registers for these events, and the trip screens re-read the status only in
 * onResume, so opening the screen is what moves the user on.
 */
class OnGoingReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The trip id may be null, and it is passed on to the opened screen as it is.
        val tripId = intent.getStringExtra("tripIdIntent")
        val type = intent.getStringExtra("type")

        // A null or unknown type falls through to the else branch and opens nothing.
        val screen: Intent = when (type) {
            typeStartTrip -> Intent(context, BookTransfer::class.java)
                .putExtra("startTrip", true).putExtra("fromBroadcast", true)
            typeCompleteTrip -> Intent(context, CompleteTrip::class.java)
            typeDriverAcceptTrip -> Intent(context, PickUpArriving::class.java)
            typeDriverNotResponding -> Intent(context, RideLaterSuccess::class.java).putExtra("isRideNow", true)
            typeFutureTripConfirmation, typeFutureTripNotRespond ->
                Intent(context, RideLaterSuccess::class.java).putExtra("isRideNow", false)
            // For a reject, isRideNow is true on a ride-now trip and false on a future one.
            typeRejectTrip, typeFutureTripReject -> Intent(context, RideLaterSuccess::class.java)
                .putExtra("driverIdIntent", intent.getStringExtra("driverIdIntent"))
                .putExtra("isRideNow", type == typeRejectTrip)
            // as the notification does: only a free no-show goes back to the ride screen
            typeDriverNoShow -> if (intent.getStringExtra("price") == "0")
                Intent(context, RideLaterSuccess::class.java)
                    .putExtra("pickAddIntent", intent.getStringExtra("pickAdd"))
                    .putExtra("dropAddIntent", intent.getStringExtra("dropAdd"))
                    .putExtra("statusKey", type)
                    .putExtra("isRideNow", false)
            else Intent(context, CancelTrip::class.java)
            else -> return
        }
        // NEW_TASK is required because a receiver's context is not an activity. CLEAR_TOP closes
        // the screens above an existing instance of the target screen.
        context.startActivity(
            screen.putExtra("tripIdIntent", tripId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
    }
}
