/*
 * Shows the user's bookings of one kind, fetched from the bookings API, in a RecyclerView inside a
 * MyBookings host activity. newInstance stores the booking type, tour type and cruise_or_trip in
 * the arguments, and getTourHistory reads them for every load. A load starts from
 * setUserVisibleHint when the page becomes visible, or from onResume if the hint has not already
 * loaded it. Each booking map becomes a HistoryModel for BookingListAdapter, and failures show a
 * message in txtNoData or a snackbar.
 */
package app.com.startoor.my_bookings

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.R
import app.com.startoor.adapter.BookingListAdapter
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.utcDateTimeToLocalDateTime
import app.com.startoor.extras.utcDateToLocalDate
import app.com.startoor.extras.utcTimeToLocalTime
import app.com.startoor.models.HistoryModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

class BookingsPrivateTour : Fragment() {
    /**
     * Set once setUserVisibleHint has loaded the list. While it stays false, onResume does the
     * load instead, so a page already loaded by the hint is not loaded again on resume.
     */
    private var isViewShown: Boolean = false
    var parentActivity: MyBookings? = null
    /**
     * Replaced by a new list on each successful load, so bookings from an earlier response are not
     * kept.
     */
    var historyList: MutableList<HistoryModel> = mutableListOf()

    var recyclerview: RecyclerView? = null
    var txtNoData: TextView? = null

    companion object {
        private val tag: String = "BookingsPrivateTour"
    }

    /**
     * Creates a new fragment with its own arguments. The key "BookingsPrivateTour" holds the
     * booking type sent to the API, and the two other values default to empty strings.
     */
    fun newInstance(type: String, tourType: String = "", cruise_or_trip: String = ""): BookingsPrivateTour {
        val fragment = BookingsPrivateTour()
        val bundle = Bundle()
        bundle.putString("BookingsPrivateTour", type)
        bundle.putString("tourType", tourType)
        bundle.putString("cruise_or_trip", cruise_or_trip)
        fragment.arguments = bundle
        return fragment
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bookings_private_tour, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Casts the host to MyBookings, so any other host activity throws a ClassCastException
        // here and in onAttach.
        if (activity != null)
            parentActivity = activity as MyBookings

        recyclerview = view.findViewById(com.tnt.user.R.id.recyclerview)
        txtNoData = view.findViewById(com.tnt.user.R.id.txtNoData)
    }

    override fun onResume() {
        super.onResume()
        if (!isViewShown) {
            parentActivity = activity as MyBookings
            getTourHistory()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentActivity = context as MyBookings

    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Loads only when the host is already attached. Before onAttach sets parentActivity the
        // hint is ignored and isViewShown stays false, so onResume does the load later.
        if (isVisibleToUser) {
            if (parentActivity != null) {
                getTourHistory()
                isViewShown = true
            }
        }
    }

    /* Get tour history from api. */
    private fun getTourHistory() {
        val api = ServiceGenerator.createService(ApiClient::class.java)
        // Each argument is read with toString(), so an absent key is sent as the text "null". A
        // missing stored user id or token is sent as an empty string.
        val call = api.getMyBookings(parentActivity!!.preferences.getString("USER_ID", "")!!,
                arguments!!["BookingsPrivateTour"].toString(), arguments!!["tourType"].toString(),
                arguments!!["cruise_or_trip"].toString(), parentActivity?.preferences!!.getString("USER_LOGIN_TOKEN", "")!!)

        call.enqueue(object : CallBack(parentActivity!!, true) {
            public override fun onStatusSuccess(data: List<Map<*, *>>, message: String) {
                historyList = ArrayList()
                // A key missing from a booking map becomes the text "null" through toString(), so
                // image fields become the base URL followed by "null". Date and time fields pass
                // through the utc-to-local helpers before they are stored.
                for (booking in data) {
                    Log.e("test", "serverdatetime api " + booking["serverdatetime"])
                    historyList.add(HistoryModel(booking["booking_id"].toString(), ApiClient.PACKAGE_IMAGE_URL + booking["tour_logo"],
                            booking["tour_name"].toString(), utcDateToLocalDate(booking["booking_date"].toString()), utcTimeToLocalTime(booking["booking_time"].toString()), booking["company_name"].toString(),
                            ApiClient.COMPANY_IMAGE_URL + booking["company_logo"], booking["booking_status"].toString(), booking["tr_type"].toString(),
                            booking["price"].toString(), booking["rating"].toString(), booking["arrival_place"].toString(),
                            booking["departure_place"].toString(), booking["car_type"].toString(), booking["vehicle_type"].toString(), booking["passenger"].toString(),
                            booking["mode_of_payment"].toString(), utcDateTimeToLocalDateTime(booking["trip_star_date_time"].toString()), utcDateTimeToLocalDateTime(booking["trip_end_date_time"].toString()), booking["cruise_type"].toString(),
                            utcDateTimeToLocalDateTime(booking["created_at"].toString()),
                            booking["car_model"].toString(), booking["seater"].toString(), booking["cruise_or_trip"].toString(),
                            booking["endtime"].toString(),utcDateTimeToLocalDateTime(booking["serverdatetime"].toString()),booking["tour_type"].toString(),
                            "",booking["avl_date"].toString(),booking["avl_datess"].toString(),booking["tr_time"].toString()))
                }
                recyclerview?.adapter = BookingListAdapter(parentActivity!!, historyList)

            }

            // The server's failure message replaces the empty-state text, and the list is cleared
            // by removing the adapter.
            public override fun onStatusFailure(status: String, message: String) {
                txtNoData?.text = message
                recyclerview?.adapter = null
                recyclerview?.adapter?.notifyDataSetChanged()
            }

            public override fun onServerFailure(errorBody: String) {
                showSnakbar(parentActivity?.window!!.decorView.rootView, errorBody)
            }

            // Call failures show the shared serverError text rather than the throwable's message,
            // which only goes to the printed stack trace.
            public override fun onCallFailure(throwable: Throwable) {
                showSnakbar(parentActivity?.window!!.decorView.rootView, serverError)
                throwable.printStackTrace()
            }

        })

    }

}
