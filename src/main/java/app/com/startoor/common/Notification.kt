/*
 * Fetches the signed-in user's notifications using the stored user id and login token, lists them,
 * and opens a related screen when one is tapped. onCreate sets up the screen and starts the
 * request. On success, the CallBack turns each server map into a NotificationModel and hands the
 * list to RecycleViewAdapter; on status failure, it shows the error text in txtNoData instead.
 * Both status paths reset the stored notification count to zero. A tap is routed by notification
 * type, then booking id, then booking status, then transfer type, to a quote or booking screen.
 */
package app.com.startoor.common

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.extras.dateTimeToDMMYTime
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.typeCompanyInvoice
import app.com.startoor.extras.utcDateTimeToLocalDateTime
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import app.com.startoor.air_transfer.PayForQuote
import app.com.startoor.air_transfer.QuoteDetails
import app.com.startoor.air_transfer.QuoteListActivity
import app.com.startoor.my_bookings.AviationBookingDetail
import app.com.startoor.my_bookings.BookingTransferDetails
import app.com.startoor.my_bookings.MyBookingDetails

import kotlinx.android.synthetic.main.activity_notification.*

class Notification : DrawerActivity() {
    companion object {
        /**
         * Only the presence of this extra is checked, never its value; callers from the drawer set
         * it.
         */
        const val fromDrawerKey = "fromDrawerKey"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        // The back button is shown only when the fromDrawerKey extra is absent, so a screen
        // reached from the drawer keeps the drawer navigation.
        useBackButton(!intent.hasExtra(fromDrawerKey))
        setTitleOnly(getLanguageValue("Notification"))
        getNotificationList()
    }

    private fun getNotificationList() {
        // A missing preference falls back to an empty string, so the !! sees a value and the
        // request is still sent with empty credentials.
        ServiceGenerator.createService(ApiClient::class.java)
                .getNotificationList(preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!).enqueue(object : CallBack(this, true) {
                    override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                        val list = ArrayList<NotificationModel>()
                        // A successful load counts as reading the notifications, so the stored
                        // unread count is zeroed before the rows are built.
                        preferences.edit().putInt("NOTIFICATION_COUNT_USER", 0).apply()

                        data.forEach {
                            // Fields go through toString(), so a missing key becomes the text
                            // "null"; b_id and tr_type fall back to empty, which their checks read
                            // as no booking and a transfer.
                            val model = NotificationModel(
                                    it["id"].toString(),
                                    it["message"].toString(),
                                    utcDateTimeToLocalDateTime(it["created_at"].toString()),
                                    (it["tr_type"] ?: "").toString(),
                                    (it["b_id"] ?: "").toString(),
                                    it["read_falg"].toString(),
                                    it["booking_status"].toString(),
                                    it["not_type"].toString())
                            list.add(model)
                        }
                        // The layout manager and adapter are set here rather than in onCreate, so
                        // the list appears only once data has arrived.
                        recyclerview.layoutManager = LinearLayoutManager(this@Notification)
                        recyclerview.adapter = RecycleViewAdapter(list)
                        // Hiding txtNoData undoes an error text left by an earlier failed load.
                        txtNoData.visibility = View.GONE
                    }

                    override fun onStatusFailure(status: String, errorMessage: String) {
                        txtNoData.text = errorMessage
                        // Dropping the adapter empties the list, so old rows do not sit beside the
                        // error message.
                        recyclerview.adapter = null
                        recyclerview.adapter?.notifyDataSetChanged()
                        txtNoData.visibility = View.VISIBLE
                        preferences.edit().putInt("NOTIFICATION_COUNT_USER", 0).apply()
                    }

                    // Server and call failures only show a snackbar, leaving the list, txtNoData
                    // and the stored count unchanged.
                    override fun onServerFailure(errorMessage: String) {
                        showSnakbar(root, errorMessage)
                    }

                    override fun onCallFailure(t: Throwable) {
                        t.printStackTrace()
                        showSnakbar(root, serverError)
                    }
                })
    }

    // Every field holds the server value as text: type comes from tr_type and notiType from
    // not_type, and the tap routing reads notiType, b_id, bookingStatus and type.
    data class NotificationModel(var id: String, var description: String, var date: String, var type: String, var b_id: String, var read_flag: String, var bookingStatus: String, var notiType: String)

    inner class RecycleViewAdapter(var list: List<NotificationModel>) : RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder>() {
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = list.get(position)
            holder.txtNotification.text = model.description
            // model.date was already converted from UTC to local time when the model was built, so
            // only formatting happens here.
            holder.txtDate.text = dateTimeToDMMYTime(model.date)
            // The order of checks decides the screen: notification type wins over everything, so
            // notiType "company reply quote" with b_id "42" opens QuoteDetails for 42 whatever the
            // booking status; only after that does an empty b_id send the user to the quote list.
            holder.itemView.setSafeOnClickListener {
                if (model.notiType == "company reply quote") {//check for notification type
                    startActivity(Intent(this@Notification, QuoteDetails::class.java).putExtra("quoteIdKey", model.b_id))
                } else if (model.notiType == typeCompanyInvoice) {//check for notification type
                    startActivity(Intent(this@Notification, PayForQuote::class.java).putExtra("quoteIdKey", model.b_id))
                } else if (model.b_id.isEmpty()) {//check for applicable booking or not
                    startActivity(Intent(this@Notification, QuoteListActivity::class.java))
                } else if (model.bookingStatus == "14" || model.bookingStatus == "15" || model.bookingStatus == "0") {// these booking statuses open no details
                    //do nothing
                } else {
                    // At this point b_id is non-empty and the status is not excluded. Each
                    // destination expects the id under its own extra key, so the keys must stay
                    // paired with their screens.
                    when (model.type) {
                        "" -> {
                            // An empty tr_type, which is also what a missing key becomes, is
                            // treated as a transfer booking.
                            startActivity(Intent(this@Notification, BookingTransferDetails::class.java).putExtra("BookingTransferDetails", model.b_id))
                        }
                        "7", "9" -> {
                            startActivity(Intent(this@Notification, AviationBookingDetail::class.java).putExtra("bookingIdKey", model.b_id))
                        }
                        else -> {
                            startActivity(Intent(this@Notification, MyBookingDetails::class.java).putExtra("MyBookingDetails", model.b_id))
                        }
                    }
                }
            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(this@Notification).inflate(R.layout.row_notification, parent, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Looks up the row views once per holder, so rebinding a recycled row skips findViewById.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgNotification: ImageView
            var txtNotification: TextView
            var txtDate: TextView
            var txtTime: TextView

            init {
                imgNotification = itemView.findViewById<View>(R.id.imgNotification) as ImageView
                txtNotification = itemView.findViewById<View>(R.id.txtNotification) as TextView
                txtDate = itemView.findViewById<View>(com.tnt.user.R.id.txtDate) as TextView
                txtTime = itemView.findViewById<View>(com.tnt.user.R.id.txtTime) as TextView
            }
        }
    }
}
