/*
 * Shows the signed-in user's booking history for one kind of booking as a list. The host
 * HistoryBookTour supplies stored preferences (user id, login token, currency code) and language
 * lookups. The fragment's arguments, set by newInstance, supply the three filters sent to the
 * server. getTourHistory runs when the page becomes visible (setUserVisibleHint), or from onResume
 * if no visible load has run yet. It turns each returned map into a HistoryModel and hands the
 * list to BookingListAdapter, while the inner RecycleViewAdapter binds the same models to
 * row_my_bookings rows by their string codes.
 */
package app.com.startoor.booking_history

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.R
import app.com.startoor.adapter.BookingListAdapter
import app.com.startoor.extras.dateTimeToDMMYTime
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.stringToFloat
import app.com.startoor.extras.utcDateTimeToLocalDateTime
import app.com.startoor.extras.utcDateToLocalDate
import app.com.startoor.extras.utcTimeToLocalTime
import app.com.startoor.models.HistoryModel
import app.com.startoor.my_bookings.BookingTransferDetails
import app.com.startoor.my_bookings.MyBookingDetails
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.fragment_personal_tour_history.*

class PersonalTourHistory : Fragment() {
    // Also the Bundle key under which newInstance stores the booking type, and getTourHistory
    // reads it back with the same key, so changing the value affects both.
    val TAG = "PersonalTourHistory"
    // Host activity, set in onAttach and again in onViewCreated and onResume. Each cast throws
    // ClassCastException if the host is any other activity, and the field stays null until
    // attachment, which setUserVisibleHint checks before loading.
    var parentActivity: HistoryBookTour? = null
    // Set to true once a visible-hint load has run, after which onResume skips its own load.
    // Nothing here resets it to false.
    private var isViewShown = false
    // Replaced by a fresh list on each successful response rather than cleared, so an adapter
    // holding the earlier list keeps its own rows.
    var historyList: MutableList<HistoryModel> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_personal_tour_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        parentActivity = activity as HistoryBookTour
    }

    // Each time the page becomes visible with a host present, the history is fetched again, so
    // returning to the page reloads it. If the hint arrives before attachment, nothing loads and
    // isViewShown stays false, which leaves the first load to onResume.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (parentActivity != null) {
                getTourHistory()
                isViewShown = true
            }
        }
    }

    // Loads only while no visible-hint load has happened. Once isViewShown is true, later resumes
    // do not refetch.
    override fun onResume() {
        super.onResume()
        if (!isViewShown) {
            parentActivity = activity as HistoryBookTour
            getTourHistory()
        }
    }

    // The earliest point the host is known, so a wrong host type fails here, before any load.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentActivity = context as HistoryBookTour
    }

    // Builds a new fragment with its filters in arguments, and as an instance method it needs an
    // existing PersonalTourHistory to be called on. The empty defaults make sure the tourType and
    // cruise_or_trip keys are always present for getTourHistory to read.
    fun newInstance(
        type: String,
        tourType: String = "",
        cruise_or_trip: String = ""
    ): PersonalTourHistory {
        val fragment = PersonalTourHistory()
        val args = Bundle()
        args.putString(TAG, type)
        args.putString("tourType", tourType)
        args.putString("cruise_or_trip", cruise_or_trip)
        fragment.arguments = args
        return fragment

    }

    // Reads the user id and token from the host's preferences and the three filters from
    // arguments, then enqueues bookingHistory, and the results arrive in the CallBack methods
    // below. It needs both a host and arguments, since the !! calls throw if either is missing.
    private fun getTourHistory() {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)

        // A missing id falls back to an empty string, which is still sent as the user id.
        val id = parentActivity!!.preferences.getString("USER_ID", "")!!
        // For a missing key, get returns null, and Kotlin's toString on a null Any? gives the text
        // "null" rather than throwing.
        val book_type = arguments!!.get(TAG).toString()
        val tr_type = arguments!!.get("tourType").toString()
        val cruise_or_trip = arguments!!.get("cruise_or_trip").toString()

        val token = parentActivity?.preferences!!.getString("USER_LOGIN_TOKEN", "")!!
        val call =
            apiService.bookingHistory(id, book_type, tr_type, cruise_or_trip, token)

        // A `true` flag is passed to CallBack alongside the host activity; the !! throws if the
        // fragment has no host.
        call.enqueue(object : CallBack(parentActivity!!, true) {
            // On a network or parsing failure, shows the shared serverError text in a snackbar
            // anchored to the host's root layout and prints the trace.
            override fun onCallFailure(t: Throwable) {
                parentActivity!!.findViewById<RelativeLayout>(R.id.root).showSnakbar(serverError)
                t.printStackTrace()
            }

            // The views are looked up through the fragment's view, which is gone once the user
            // has left or turned the screen; the answer then has nowhere to show.
            override fun onStatusFailure(status: String, errorMessage: String) {
                // Puts the server's message in the empty-state text and detaches the adapter, so
                // the earlier rows are no longer shown.
                txtNoData?.text = errorMessage
                recyclerview?.adapter = null
                recyclerview?.adapter?.notifyDataSetChanged()
            }

            // This message goes to the host's snackbar, so txtNoData and the list keep whatever
            // they showed before.
            override fun onServerFailure(errorMessage: String) {
                parentActivity!!.findViewById<RelativeLayout>(R.id.root).showSnakbar(errorMessage)
            }

            // Builds one HistoryModel per map, in response order, and each field uses toString, so
            // an absent key becomes "null" rather than failing. Image fields prefix the server
            // path with the package or company base URL, and date and time fields pass through the
            // utc... helpers before being stored.
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // Starts a new list for each response, so a repeated load does not append to the
                // previous results.
                historyList = ArrayList()
                data.forEach { response ->
                    historyList.add(
                        HistoryModel(
                            booking_id = response["booking_id"].toString(),
                            tour_logo = ApiClient.PACKAGE_IMAGE_URL + response["tour_logo"],
                            tour_name = response["tour_name"].toString(),
                            date = response["booking_date"].toString().utcDateToLocalDate(),
                            time = response["booking_time"].toString().utcTimeToLocalTime(),
                            company_name = response["company_name"].toString(),
                            company_logo = ApiClient.COMPANY_IMAGE_URL + response["company_logo"],
                            booking_status = response["booking_status"].toString(),
                            tr_type = response["tr_type"].toString(),
                            price = response["price"].toString(),
                            ratings = response["rating"].toString(),
                            arrival_place = response["arrival_place"].toString(),
                            departure_place = response["departure_place"].toString(),
                            car_type = response["car_type"].toString(),
                            vehicle_type = response["vehicle_type"].toString(),
                            passenger = response["passenger"].toString(),
                            mode_of_payment = response["mode_of_payment"].toString(),
                            trip_star_date_time = response["trip_star_date_time"].toString().utcDateTimeToLocalDateTime(),
                            trip_end_date_time = response["trip_end_date_time"].toString().utcDateTimeToLocalDateTime(),
                            cruise_type = response["cruise_type"].toString(),
                            created_at = response["created_at"].toString().utcDateTimeToLocalDateTime(),
                            car_model = response["car_model"].toString(),
                            seater = response["seater"].toString(),
                            cruise_or_trip = response["cruise_or_trip"].toString(),
                            endtime = response["endtime"].toString(),
                            serverdatetime = response["serverdatetime"].toString().utcDateTimeToLocalDateTime(),
                            tour_type = response["tour_type"].toString(),
                            avl_date = response["avl_date"].toString(),
                            avl_datess = response["avl_datess"].toString(),
                            tr_time = response["tr_time"].toString()
                        )
                    )
                }

                // Sets a new layout manager and adapter on every success. If the fragment's view
                // is gone, recyclerview is null and the ?. skips both.
                recyclerview?.layoutManager = LinearLayoutManager(activity)
                recyclerview?.adapter = BookingListAdapter(
                    parentActivity!!,
                    historyList
                )
            }
        })
    }


    // Inner class, because it uses the fragment's host, resources and startActivity. Calls through
    // parentActivity!! throw if the fragment is detached while binding.
    inner class RecycleViewAdapter(var list: List<HistoryModel>) :
        RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder>() {

        /**
         * Holders are recycled, so anything one branch changes must be reset before branching.
         * That is why the name's drawable is cleared and imgPackage is made visible before the
         * tr_type cases.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = list[position]
            holder.txtDateTime.text = model.created_at.dateTimeToDMMYTime()
            holder.txtBookingId.text = model.booking_id
            holder.txtPackageName.text = model.tour_name
            holder.txtCompanyName.text = model.company_name

            // Shows the stored currency code followed directly by the price text, with no
            // separator. For example, "EUR" and "25" give "EUR25".
            holder.txtPrice.text = "${parentActivity!!.preferences.getString("CURRENCY_CODE", "")!!}${model.price}"
            // tr_type "2" rows load the company logo and all others the tour logo, with the
            // placeholder shown while loading. Glide is bound to the fragment, so the loads follow
            // its lifecycle.
            if (model.tr_type == "2") {
                Glide.with(this@PersonalTourHistory)
                    .load(model.company_logo)
                    .placeholder(R.drawable.logo)
                    .into(holder.imgPackage)
            } else
                Glide.with(this@PersonalTourHistory)
                    .load(model.tour_logo)
                    .placeholder(R.drawable.logo)
                    .into(holder.imgPackage)


            // An empty rating gives 0, and any other text goes through stringToFloat.
            holder.ratingBar.rating =
                if (model.ratings.isNotEmpty()) model.ratings.stringToFloat() else 0F

            // Clears any location icon a recycled transfer row left on the name.
            holder.txtPackageName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            when (model.mode_of_payment) {
                "1" -> holder.imgPayType.setImageDrawable(resources.getDrawable(R.drawable.coin))
                "2" -> holder.imgPayType.setImageDrawable(resources.getDrawable(R.drawable.credit_debit))
                "3" -> holder.imgPayType.setImageDrawable(resources.getDrawable(R.drawable.ic_wallet))
            }
            // Reset here because the transfer branch hides it.
            holder.imgPackage.visibility = View.VISIBLE

            // Cases are tested in order, and a tr_type not listed here, such as "5", changes
            // nothing more in this block.
            when {
                // An empty tr_type is shown as a transfer: the image is hidden and the name
                // becomes arrival then departure with a location icon. For example, "A" and "B"
                // give "A to B". car_type 1 to 4 picks a vehicle word, and any other value gives
                // an empty string, which is still passed to getLanguageValue.
                model.tr_type == "" -> {
                    holder.imgPackage.visibility = View.GONE
                    holder.txtPackageName.setCompoundDrawablesWithIntrinsicBounds(
                        resources.getDrawable(
                            R.drawable.location
                        ), null, null, null
                    )
                    holder.txtPackageName.text = "${model.arrival_place} to ${model.departure_place}"
                    val vehicleType = when (model.car_type) {
                        "1" -> "Car"
                        "2" -> "Shuttle"
                        "3" -> "Van"
                        "4" -> "Bus"
                        else -> ""
                    }
                    // Joins the vehicle word, vehicle_type and passenger count with " - ", passing
                    // the first two through the host's language lookup.
                    holder.txtCompanyName.text =
                        "${parentActivity!!.getLanguageValue(vehicleType)} - ${parentActivity!!.getLanguageValue(model.vehicle_type)} - ${model.passenger}"
                    holder.txtType.text = parentActivity!!.getLanguageValue(resources.getString(R.string.book_a_transfer))
                }

                model.tr_type == "1" -> {
                    holder.txtType.text = parentActivity!!.getLanguageValue(resources.getString(R.string.wine_amp_food_tour))
                }
                // Replaces the name with car model and seat count. For example, "X" and "4" give
                // "X - 4 " followed by the localized word "Seater".
                model.tr_type == "2" -> {
                    holder.txtPackageName.text =
                        "${model.car_model} - ${model.seater} ${parentActivity!!.getLanguageValue("Seater")}"
                    holder.txtType.text = parentActivity!!.getLanguageValue(resources.getString(R.string.private_tour))
                }
                model.tr_type == "3" -> {
                    holder.txtType.text = parentActivity!!.getLanguageValue(resources.getString(R.string.sightseeing_tour))
                }
                model.tr_type == "4" -> {
                    // Only cruise_type "1" localizes its "Cruise" prefix. With a null host, the ?.
                    // turns that prefix into the text "null". Type "2" and all other values use
                    // plain string resources.
                    when (model.cruise_type) {
                        "2" -> holder.txtType.text =
                            resources.getString(R.string.cruise) + " - " + resources.getString(R.string.long_hold)
                        "1" -> holder.txtType.text = parentActivity?.getLanguageValue("Cruise") + " - " + resources.getString(
                            R.string.day_cruise
                        )
                        else -> holder.txtType.text = resources.getString(R.string.selling_cruise)
                    }
                }
                model.tr_type == "6" -> {
                    holder.txtType.text = parentActivity?.getLanguageValue("Walking Tour")
                }
            }

            // The cast throws unless the status background is a GradientDrawable, and the branches
            // below recolour it in place.
            val bg = holder.txtStatus.background as GradientDrawable
            // Status codes map to a label and colours: 1 is pending, 2 and 11 are confirmed, 16 is
            // driver reached, 3 is on going, 4 and 6 are completed, and 5, 7 and 8 are cancelled.
            // Any other code sets nothing here.
            when {
                model.booking_status == "1" -> {
                    holder.txtStatus.text = parentActivity!!.getLanguageValue("Pending")
                    bg.setColor(resources.getColor(R.color.colorPending))
                    holder.txtStatus.setTextColor(Color.BLACK)
                }
                model.booking_status == "2" -> {
                    holder.txtStatus.text = parentActivity!!.getLanguageValue("Confirmed")
                    holder.txtStatus.setTextColor(Color.WHITE)
                    bg.setColor(resources.getColor(R.color.colorConfirmed))
                }
                model.booking_status == "11" -> {
                    holder.txtStatus.text = parentActivity!!.getLanguageValue("Confirmed")
                    holder.txtStatus.setTextColor(Color.WHITE)
                    bg.setColor(resources.getColor(R.color.colorConfirmed))
                }
                model.booking_status == "16" -> {
                    holder.txtStatus.text = parentActivity?.getLanguageValue("Driver Reached")
                    holder.txtStatus.setTextColor(Color.WHITE)
                    bg.setColor(resources.getColor(R.color.colorConfirmed))
                }
                model.booking_status == "3" -> {
                    holder.txtStatus.text = parentActivity!!.getLanguageValue("On Going")
                    holder.txtStatus.setTextColor(Color.BLACK)
                    bg.setColor(resources.getColor(R.color.colorOnGoing))
                }
                model.booking_status == "4" || model.booking_status == "6" -> {
                    holder.txtStatus.text = parentActivity!!.getLanguageValue("Completed")
                    holder.txtStatus.setTextColor(Color.WHITE)
                    bg.setColor(resources.getColor(R.color.colorCompleted))
                }
                model.booking_status == "5" || model.booking_status == "7" || model.booking_status == "8" -> {
                    holder.txtStatus.text = parentActivity!!.getLanguageValue("Cancelled")
                    holder.txtStatus.setTextColor(Color.WHITE)
                    bg.setColor(resources.getColor(R.color.colorCancelled))
                }
            }

            // Rows with an empty tr_type open BookingTransferDetails and all others open
            // MyBookingDetails. Each passes the booking id under an extra key named after the
            // activity it opens.
            holder.itemView.setOnClickListener {
                if (model.tr_type == "")
                    startActivity(
                        Intent(parentActivity, BookingTransferDetails::class.java)
                            .putExtra("BookingTransferDetails", model.booking_id)
                    )
                else {
                    // Transition options are built but not passed to startActivity
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        parentActivity!!,
                        holder.imgPackage,
                        "image"
                    )
                    startActivity(
                        Intent(parentActivity, MyBookingDetails::class.java)
                            .putExtra("MyBookingDetails", model.booking_id)
                    )
                }
            }
        }

        /**
         * Inflates with the host as context and the parent for layout params, but does not attach
         * the view, because RecyclerView attaches rows itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view =
                LayoutInflater.from(parentActivity).inflate(R.layout.row_my_bookings, parent, false)
            return MyViewHolder(view)
        }

        override fun getItemCount() = list.size

        /**
         * Inner to the adapter so it can reach the fragment's parentActivity. Each view is looked
         * up once per holder and reused for every bind.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgPackage = itemView.findViewById<ImageView>(R.id.imgPackage)
            var txtBookingId = itemView.findViewById<TextView>(R.id.txtBookingId)
            var bookingId = itemView.findViewById<TextView>(R.id.bookingId)
            var txtDateTime = itemView.findViewById<TextView>(R.id.txtDateTime)
            var txtType = itemView.findViewById<TextView>(R.id.txtType)
            var txtPackageName = itemView.findViewById<TextView>(R.id.txtPackageName)
            var txtCompanyName = itemView.findViewById<TextView>(R.id.txtCompanyName)
            var txtStatus = itemView.findViewById<TextView>(R.id.txtStatus)
            var txtPrice = itemView.findViewById<TextView>(R.id.txtPrice)
            var imgPayType = itemView.findViewById<ImageView>(R.id.imgPayType)
            var ratingBar = itemView.findViewById<RatingBar>(R.id.ratingBar)

            init {
                // Localizes the fixed booking-id label once, when the holder is created, using the
                // layout's own text as the lookup key, and binding never changes it.
                bookingId.text = parentActivity!!.getLanguageValue(bookingId.text.toString())
            }
        }
    }
}
