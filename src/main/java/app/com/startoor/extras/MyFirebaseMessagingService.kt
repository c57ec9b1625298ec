/*
 * Receives Firebase Cloud Messaging pushes and turns their data payload into app events.
 * onMessageReceived reads string fields from the payload and sends an explicit broadcast to
 * OnGoingReceiver for trip-related types. It then posts a notification whose tap opens an activity
 * chosen by type, and raises one of two unread counters kept in shared preferences. onNewToken
 * uploads a refreshed token when the user is logged in, and the token is stored locally after the
 * server accepts it. UpdateToken reads the pref field, so it depends on onNewToken having set it
 * first.
 */
package app.com.startoor.extras

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import app.com.startoor.R
import app.com.startoor.air_transfer.PayForQuote
import app.com.startoor.air_transfer.QuoteDetails
import app.com.startoor.book_transfer.BookTransfer
import app.com.startoor.book_transfer.CancelTrip
import app.com.startoor.book_transfer.CompleteTrip
import app.com.startoor.book_transfer.RideLaterSuccess
import app.com.startoor.common.Splash
import app.com.startoor.my_bookings.AviationBookingDetail
import app.com.startoor.my_bookings.MyBookingDetails
import app.com.startoor.network.ApiClient
import app.com.startoor.network.GenericClass
import app.com.startoor.network.ServiceGenerator
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "MyFirebaseMsgService"
    /**
     * Serves as both the PendingIntent request code and the notification id.
     */
    private val requestCode = 1001
    /**
     * Notification channel id; the same value goes to the builder and to the channel created on
     * Android O and later.
     */
    private val channelID = "101"

    //--------preference--------
    private var pref: SharedPreferences? = null

    /**
     * These fields only hold values between loading them from preferences and saving them in
     * setNotificationCount; the stored counts are what persist.
     */
    private var NOTIFICATION_COUNT = 0
    private var REPLY_COUNT = 0

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // The preferences are reopened on every message, as in onNewToken.
        pref = applicationContext.getSharedPreferences("TransferNTour", Context.MODE_PRIVATE)

        val data = remoteMessage.data
        Log.e(TAG, "data : $data")

        // A missing key gives null, and toString turns it into the text "null", so every field is
        // a non-null string. For example, a payload without price yields "null", which is not "0".
        val title = data["title"].toString()
        val message = data["message"].toString()
        val type = data["type"].toString()
        val inster_id = data["inster_id"].toString()
        val pickUpAdd = data["pick_up_add"].toString()
        val dropAdd = data["drop_add"].toString()
        val price = data["price"].toString()
        val driverId = data["driver_id"].toString()

        // A completed trip resets the stored changeCarCounter to 0 before anything else happens.
        if (type == typeCompleteTrip) {
            pref!!.edit().putInt("changeCarCounter", 0).apply()
        }

        // At most one broadcast is sent, chosen by type. Types that match none of these branches
        // send no broadcast but still get a notification below.
        if (type == typeStartTrip || type == typeCompleteTrip || type == typeFutureTripNotRespond) {
            sendBroadcast(Intent(this, OnGoingReceiver::class.java)
                .putExtra("tripIdIntent", inster_id)
                .putExtra("type", type)
            )
        } else if (type == typeFutureTripReject || type == typeRejectTrip) {
            // Rejections also pass the driver id to the receiver.
            sendBroadcast(Intent(this, OnGoingReceiver::class.java)
                .putExtra("tripIdIntent", inster_id)
                .putExtra("type", type)
                .putExtra("driverIdIntent", driverId)
            )
        }

        else if (type == typeFutureTripConfirmation) {
            sendBroadcast(Intent(this, OnGoingReceiver::class.java)
                .putExtra("tripIdIntent", inster_id)
                .putExtra("type", type)
            )
        }

        else if (type == typeDriverNoShow) {
            // A driver no-show passes the price and both addresses along with the trip id.
            sendBroadcast(
                Intent(this, OnGoingReceiver::class.java)
                    .putExtra("tripIdIntent", inster_id)
                    .putExtra("type", type)
                    .putExtra("price", price)
                    .putExtra("pickAdd",pickUpAdd)
                    .putExtra("dropAdd",dropAdd)
            )
        }

        else if (type == typeDriverAcceptTrip) {
            sendBroadcast(
                Intent(this, OnGoingReceiver::class.java)
                    .putExtra("tripIdIntent", inster_id)
                    .putExtra("tripIdIntent", inster_id)
                    .putExtra("type", type)
            )

        }

        else if (type == typeDriverNotResponding) {
            sendBroadcast(
                Intent(this, OnGoingReceiver::class.java)
                    .putExtra("tripIdIntent", inster_id)
                    .putExtra("type", type)
            )
        }

        // Every message posts a notification, whatever its type, before the counters change.
        createNotification(title, message, type, inster_id, pickUpAdd, dropAdd,price,driverId)

        // Counts are reloaded on every message. A stored NOTIFICATION_COUNT_USER of 3 becomes 4
        // after any message that is not a company quote reply, while quote replies raise
        // REPLY_COUNT_USER instead.
        NOTIFICATION_COUNT = pref!!.getInt("NOTIFICATION_COUNT_USER", 0)
        REPLY_COUNT = pref!!.getInt("REPLY_COUNT_USER", 0)

        if (type == typeCompanyReplyQuote) {
            REPLY_COUNT += 1
        } else {
            NOTIFICATION_COUNT += 1
        }
        setNotificationCount()
    }

    private fun setNotificationCount() {
        // Each key is written through its own editor and apply, which commits asynchronously.
        pref!!.edit().putInt("NOTIFICATION_COUNT_USER", NOTIFICATION_COUNT).apply()
        pref!!.edit().putInt("REPLY_COUNT_USER", REPLY_COUNT).apply()
    }


    private fun createNotification(
        title: String,
        message: String,
        type: String,
        id: String,
        pickUpAdd: String,
        dropAdd: String,
        price: String,
        driverId: String
    ) {

        // Picks the activity opened when the notification is tapped. The id travels under a
        // different extra key for each screen, and any unlisted type opens Splash.
        val intent: Intent = when (type) {
            typeStartTrip -> Intent(this, BookTransfer::class.java).putExtra("startTrip", true)
            typeDriverOnTheWay -> Intent(this, BookTransfer::class.java)
            typePrivateTourAccept -> Intent(this, MyBookingDetails::class.java).putExtra("MyBookingDetails", id)
            typeCompanyReplyQuote -> Intent(this, QuoteDetails::class.java).putExtra("quoteIdKey", id)
            typeAviationAccept -> Intent(this, AviationBookingDetail::class.java).putExtra("bookingIdKey", id)
            typeAviationReject -> Intent(this, AviationBookingDetail::class.java).putExtra("bookingIdKey", id)
            typeCompleteTrip -> Intent(this, CompleteTrip::class.java).putExtra("tripIdIntent", id)
            "6" -> Intent(this, CompleteTrip::class.java).putExtra("tripIdIntent", id)

            typeDriverNotResponding -> Intent(this, RideLaterSuccess::class.java).putExtra("tripIdIntent",id).putExtra("isRideNow",true)

            typeDriverNoShow -> {
                // Only the exact string "0" opens RideLaterSuccess with the addresses and status.
                // Any other price, including "null" from a missing field, opens CancelTrip.
                if (price == "0") {
                    Intent(this, RideLaterSuccess::class.java)
                        .putExtra("tripIdIntent",id)
                        .putExtra("pickAddIntent",pickUpAdd)
                        .putExtra("dropAddIntent",dropAdd)
                        .putExtra("statusKey",type)
                        .putExtra("isRideNow",false)

                } else {
                    Intent(this, CancelTrip::class.java).putExtra("tripIdIntent",id)

                }
            }
            typeAdminCancelled -> {
                // Same price rule as the driver no-show case above.
                if (price == "0") {
                    Intent(this, RideLaterSuccess::class.java)
                        .putExtra("tripIdIntent",id)
                        .putExtra("pickAddIntent",pickUpAdd)
                        .putExtra("dropAddIntent",dropAdd)
                        .putExtra("statusKey",type)
                        .putExtra("isRideNow",false)

                } else {
                    Intent(this, CancelTrip::class.java).putExtra("tripIdIntent",id)
                }
            }
            typeFutureTripConfirmation -> Intent(this, RideLaterSuccess::class.java).putExtra("tripIdIntent",id).putExtra("isRideNow",false)

            typeFutureTripNotRespond -> Intent(this, RideLaterSuccess::class.java).putExtra("tripIdIntent",id).putExtra("isRideNow",false)

            typeRejectTrip -> Intent(this, RideLaterSuccess::class.java).putExtra("tripIdIntent",id).putExtra("driverIdIntent",driverId).putExtra("isRideNow",true)

            typeFutureTripReject -> Intent(this, RideLaterSuccess::class.java).putExtra("tripIdIntent",id).putExtra("isRideNow",false).putExtra("driverIdIntent",driverId)

            typeCompanyInvoice -> Intent(this, PayForQuote::class.java).putExtra("quoteIdKey", id)

            else -> Intent(this, Splash::class.java)
        }

        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a service context. Every target also
        // gets the id under inster_id, in addition to its own key.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("inster_id", id)

        // With a fixed request code and FLAG_UPDATE_CURRENT, a newer notification rewrites the
        // extras of the existing PendingIntent rather than creating a second one.
        val pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)


        val mBuilder = NotificationCompat.Builder(this, channelID)
            .setSmallIcon(R.drawable.noti_icon)
            .setContentTitle(title).setContentText(message)
            .setContentIntent(pendingIntent).setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; on older versions the builder's channel id is
        // ignored and the priority set above applies. Creating a channel that already exists does
        // not reset settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = resources.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(channelID, name, importance)

            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.enableVibration(true)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            mChannel.canShowBadge()

            mBuilder.setChannelId(channelID)
            notificationManager.createNotificationChannel(mChannel)
        }
        // Posting under the fixed id replaces any notification left from an earlier message.
        notificationManager.notify(requestCode, mBuilder.build())
    }


    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.e(TAG, "onNewToken  : $token")

        // The token is sent only when the user is logged in.
        pref = applicationContext.getSharedPreferences("TransferNTour", Context.MODE_PRIVATE)
        // The login flag defaults to false, so nothing is uploaded for a user who never logged in.
        if (pref!!.getBoolean("IS_LOGIN", false))
            UpdateToken(token)
    }


    private fun UpdateToken(refreshedToken: String) {

        // A missing user id or login token is sent as an empty string, and the platform is sent as
        // the literal "Android".
        val ourService = ServiceGenerator.createService(ApiClient::class.java)
        val call = ourService.addToken(
            pref!!.getString("USER_ID", "")!!, refreshedToken,
            "Android",
            pref!!.getString("USER_LOGIN_TOKEN", "")!!
        )

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                // A non-2xx response is ignored, leaving FIREBASE_TOKEN unchanged.
                if (!response.isSuccessful)
                    return
                // Any status other than "0" counts as accepted and stores the new token under
                // FIREBASE_TOKEN.
                if (response.body()!!.status != "0") {
                    val edit = applicationContext.getSharedPreferences("TransferNTour", Context.MODE_PRIVATE).edit()
                    edit.putString("FIREBASE_TOKEN", refreshedToken)
                    edit.apply()
                }
            }

            // Network failures are only logged; nothing retries the upload here.
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

}
