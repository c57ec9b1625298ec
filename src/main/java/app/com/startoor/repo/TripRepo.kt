/*
 * Loads the signed-in user's app settings and current trip through two chained asynchronous
 * requests and reports every outcome to one listener. getCurrentTrip calls the images endpoint,
 * saves image addresses and a few settings into the activity's two preference stores, then checks
 * the first trip entry. Only when that trip's booking status is "3" does it go on to
 * getTripBookingStatus, which builds a DriverModel from the booking details. Results reach the
 * caller only through listener, so it must be set before a request is made or the outcome is
 * dropped.
 */
package app.com.startoor.repo

import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.serverError
import app.com.startoor.extras.stringToFloat
import app.com.startoor.models.DriverModel
import app.com.startoor.models.FacilityModel
import app.com.startoor.models.TransferModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.ApiClient.Companion.IMAGE_URL
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

/**
 * The activity is both the context given to each CallBack and the owner of imagePreferences and
 * preferences.
 */
class TripRepo(var context: DrawerActivity) {

    /**
     * Each callback calls this through a safe call, so a response that arrives while it is null is
     * ignored.
     */
    var listener: ApiListener? = null

    /**
     * The caller supplies userId and token, while getTripBookingStatus reads its credentials from
     * preferences instead.
     */
    fun getCurrentTrip(userId: String, token: String) {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        service.images(userId, token).enqueue(object : CallBack(context, true) {
            override fun onServerFailure(msg: String) {
                listener?.onFailure(msg)
            }

            // Errors at the transport level send the shared serverError text to the listener, not
            // the throwable's own message.
            override fun onCallFailure(throwable: Throwable) {
                throwable.printStackTrace()
                listener?.onFailure(serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, msg: String) {
                // Only the first element is read; an empty data list goes to onFailure with the
                // server's message, as an empty trip list does below.
                if (data.isEmpty()) {
                    listener?.onFailure(msg)
                    return
                }
                val dataMap = data[0]
                // A missing key makes toString give the text "null", and that text is what gets
                // stored. The later entries put IMAGE_URL in front of the value to make full image
                // addresses. Each value is written through its own edit and apply.
                context.imagePreferences.edit().putString("RIDE_NOW", dataMap["ride_now"].toString()).apply()
                context.imagePreferences.edit().putString("RIDE_LATER", dataMap["ride_later"].toString()).apply()
                context.imagePreferences.edit().putString("AIR_TRANSFER", dataMap["air_transfer"].toString())
                    .apply()
                context.imagePreferences.edit()
                    .putString("BOOK_A_TRANSFER", IMAGE_URL + dataMap["book_a_transfer"]).apply()
                context.imagePreferences.edit().putString("BOOK_A_CRUISE", IMAGE_URL + dataMap["book_a_cruise"])
                    .apply()
                context.imagePreferences.edit().putString("BOOK_A_TOUR", IMAGE_URL + dataMap["book_a_tour"])
                    .apply()
                context.imagePreferences.edit().putString("LOGIN_IMAGE", IMAGE_URL + dataMap["bg_login"])
                    .apply()
                context.imagePreferences.edit().putString("SPLASH_IMAGE", IMAGE_URL + dataMap["bg_splace"])
                    .apply()
                context.imagePreferences.edit().putString("DAY_CRUISE", IMAGE_URL + dataMap["day_cruise"])
                    .apply()
                context.imagePreferences.edit()
                    .putString("SAILING_CRUISE", IMAGE_URL + dataMap["sailing_cruise"]).apply()
                context.imagePreferences.edit().putString("RENT_A_BOAT", IMAGE_URL + dataMap["rent_a_boat"])
                    .apply()
                // These two settings go to preferences, not imagePreferences, which is where
                // getTripBookingStatus reads its credentials.
                context.preferences.edit().putString("PAYMENT_HOLD_PRICE", dataMap["payment_hold_price"].toString()).apply()
                context.preferences.edit().putString("PANIC_PHONE_NO", dataMap["panic_phone_no"].toString()).apply()

                // get_trip is read as a list of maps, and only its first entry is looked at.
                val trips = dataMap["get_trip"] as List<Map<*, *>>
                if (trips.isNotEmpty()) {
                    val tripId = trips[0]["id"].toString()
                    val bookingStatus = trips[0]["booking_status"].toString()
                    // Booking status "3" needs the full booking details loaded
                    if (bookingStatus == "3") {
                        // The stateName saved in preferences, or an empty string if there is none,
                        // goes with the trip id. Here the listener gets onReceiveBookingStatus
                        // from the second request, not onReceiveCurrentTrip.
                        getTripBookingStatus(tripId, context.preferences.getString("stateName", "")!!)
                    } else {
                        // Any other status, such as "1", is returned with the trip id, and no
                        // further request is made.
                        listener?.onReceiveCurrentTrip(tripId, bookingStatus)
                    }

                } else {
                    listener?.onFailure(msg)
                }
            }

            override fun onStatusFailure(status: String, msg: String) {
                listener?.onFailure(msg)
            }
        })
    }

    /**
     * With USER_ID and USER_LOGIN_TOKEN read from preferences, each defaulting to an empty string,
     * callers only need the trip id and state.
     */
    fun getTripBookingStatus(tripId: String, stateName: String) {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        service.tripData(
            tripId,
            stateName,
            context.preferences.getString("USER_ID", "")!!,
            context.preferences.getString("USER_LOGIN_TOKEN", "")!!
        ).enqueue(object : CallBack(context, true) {
            override fun onServerFailure(msg: String) {
                listener?.onFailure(msg)
            }

            override fun onCallFailure(throwable: Throwable) {
                throwable.printStackTrace()
                listener?.onFailure(serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, msg: String) {
                // An empty result goes to onFailure with the server's message.
                if (data.isNotEmpty()) {
                    val dataMap = data[0]
                    // The status passed to the listener comes from this response, not from the
                    // status that started the request.
                    val trackStatus = dataMap["booking_status"].toString()
                    val facility = dataMap["tripe_facility"] as List<Map<*, *>>
                    // Each facility map becomes a FacilityModel holding id, name and image, kept
                    // in server order.
                    val facilities = ArrayList<FacilityModel>()
                    facility.forEach {
                        facilities.add(FacilityModel(it["id"].toString(), it["facility_name"].toString(), it["facility_img"].toString()))
                    }
                    val transferModel = TransferModel()
                    transferModel.arrival_lat = dataMap["arrival_lat"].toString()
                    transferModel.arrival_lang = dataMap["arrival_lang"].toString()
                    transferModel.departure_lat = dataMap["departure_lat"].toString()
                    transferModel.departure_lang = dataMap["departure_lang"].toString()
                    transferModel.arrival = dataMap["arrival_place"].toString()
                    transferModel.departure = dataMap["departure_place"].toString()
                    transferModel.rideType = dataMap["booking_type"].toString()
                    transferModel.km = dataMap["km"].toString()
                    // The rating is 0.0f when its text is "null" or empty; otherwise stringToFloat
                    // converts it. The phone field joins the country code and the mobile number
                    // with a space, so "+1" and "555" become "+1 555".
                    val driverModel = DriverModel(
                        dataMap["driver_id"].toString()
                        , dataMap["first_name"].toString()
                        , dataMap["profile_pic"].toString()
                        , if (dataMap["driver_rating"].toString() != "null" && dataMap["driver_rating"].toString().isNotEmpty()) stringToFloat(dataMap["driver_rating"].toString()) else 0.0f
                        , dataMap["country_code"].toString() + " " + dataMap["mobile"].toString()
                        , dataMap["ac"].toString()
                        , dataMap["driver_id"].toString()
                        , dataMap["car_vehicle_type"].toString()
                        , dataMap["car_type"].toString()
                        , dataMap["lat"].toString()
                        , dataMap["lang"].toString()
                        , dataMap["tripe_id"].toString()
                        , ""
                        , transferModel
                        , facilities
                        , dataMap["trip_otp"].toString()
                    )

                    listener?.onReceiveBookingStatus(
                        trackStatus,
                        driverModel
                    )
                } else listener?.onFailure(msg)
            }

            // getCurrentTrip passes the server's msg on a status failure, but this method sends
            // the generic serverError.
            override fun onStatusFailure(status: String, msg: String) {
                listener?.onFailure(serverError)
            }
        })
    }

    /**
     * onFailure covers every failed or empty result. onReceiveCurrentTrip is used when no detail
     * request is needed, and onReceiveBookingStatus after the detail request succeeds.
     */
    interface ApiListener {
        fun onFailure(errorMessage: String)
        fun onReceiveCurrentTrip(tripId: String, bookingStatus: String)
        fun onReceiveBookingStatus(bookingStatus: String, driverModel: DriverModel)
    }


}
