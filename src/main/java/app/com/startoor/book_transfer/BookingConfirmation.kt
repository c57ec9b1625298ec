/*
 * Runs the waiting screen for a transfer request: two seconds after opening it sends either a new
 * booking built from a TransferModel or, when the intent has the isRideAgain extra, a rebooking of
 * an existing trip with a chosen driver and price. A move animation loops until a booking callback
 * sets finishCall. A successful booking stores trip_id and driver_id, which later drive the status
 * lookup in onResume, the Choose Another Driver flow through DriverList, and the rebooking in
 * onActivityResult. Location updates meanwhile keep DrawerActivity.currentLatLong current.
 */
package app.com.startoor.book_transfer

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView

import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.extras.LocationManager
import app.com.startoor.models.DriverModel
import app.com.startoor.models.TransferModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.repo.TripRepo

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_booking_confirmation.*

class BookingConfirmation : DrawerActivity(), LocationManager.LocationListener {

    // Set only when the launching intent carries "transferModel"; confirmBooking force-unwraps it,
    // so the first-booking path needs that extra.
    var transferModel: TransferModel? = null
    // handler and runnable hold the delayed booking so onDestroy can remove it if the activity
    // goes away before the two seconds pass.
    var handler: Handler? = null
    var cancelled = false
    var runnable: Runnable? = null
    val TAG = "BookingConfirmation"
    var waitingAnimation: Animation? = null
    // Set by every booking callback; while it is false, onAnimationEnd starts the animation again.
    var finishCall = false
    var distance = ""
    var duration = ""
    var routeList: List<LatLng> = ArrayList()

    // trip_id and driver_id stay empty until a booking succeeds with a non-empty dataList;
    // onResume skips the status lookup while trip_id is empty.
    var trip_id = ""
    var driver_id = ""

    var locationManager: LocationManager? = null

    // Intent extra keys: the presence of isRideAgain selects the rebooking path, and priceKey
    // carries the price for it.
    companion object {
        const val isRideAgain = "isRideAgain"
        const val priceKey = "priceKey"
        const val tripRejected = "tripRejected"
    }

    // Order matters here: texts are localized, location is connected, addresses are filled, the
    // animation is loaded, the booking is scheduled and only then is the animation started.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        useDrawer(false)
        setContentView(R.layout.activity_booking_confirmation)
        setTitleOnly(getLanguageValue("Booking Confirmation"))
        btnChooseAnotherDriver.text = getLanguageValue(btnChooseAnotherDriver.text.toString())
        btnCancelRequest.text = getLanguageValue(btnCancelRequest.text.toString())
        txtWaiting.text =
            getLanguageValue("Waiting for driver confirmation") + "\n" + getLanguageValue("Do_not_press_back_or_close_the_window")

        locationManager = LocationManager(this, this)
        locationManager!!.connect()

        if (intent.hasExtra("transferModel")) {
            transferModel = intent.getParcelableExtra("transferModel")
            // The pick-up field shows the model's arrival and the drop field its departure, the
            // same order confirmBooking sends them in.
            edtPickUpAddress.text = transferModel!!.arrival
            edtDropAddress.text = transferModel!!.departure
        } else {
            // Without a TransferModel, as on the rebooking path, the addresses come from plain
            // string extras.
            Log.e(TAG, "pick add : " + intent.getStringExtra("pickAddIntent"))
            Log.e(TAG, "drop add : " + intent.getStringExtra("dropAddIntent"))
            edtPickUpAddress.text = intent.getStringExtra("pickAddIntent")
            edtDropAddress.text = intent.getStringExtra("dropAddIntent")
        }

        Log.e(TAG, "transferModel : " + transferModel)

        move()
        firstTimeBook()

        // This button is hidden when the delayed booking fires, so a cancel through the dialog is
        // only possible during the first two seconds.
        btnCancelRequest.setSafeOnClickListener {
            showConfirmationDialog()
        }

        // move() in onCreate must run before this line, because waitingAnimation is null until
        // move() loads it and the listener below dereferences it with !!.
        view_anim.startAnimation(waitingAnimation)

        waitingAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            // The loop only stops once finishCall is set by a booking callback; every failure path
            // also cancels waitingAnimation so the view stops moving at once.
            override fun onAnimationEnd(animation: Animation) {
                if (!finishCall) {
                    view_anim.startAnimation(waitingAnimation)
                }
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        // On Yes, the current trip is cancelled on the server and, on success, DriverList opens
        // for a new choice; the button is only made visible after a booking succeeds, so trip_id
        // is set by then.
        btnChooseAnotherDriver.setSafeOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(getLanguageValue("By choosing another driver this request will be canceled. Are you sure you want to cancel?"))
                .setTitle(getLanguageValue("Confirmation"))
                .setPositiveButton(getLanguageValue("Yes")) { dialog, which ->
                    cancelRideLaterBooking(trip_id)
                }
                .setNegativeButton(getLanguageValue("No")) { dialog, which ->
                }
                .show()
        }
    }

    // Loads the move animation and sets it to repeat without end; fillBefore and fillAfter keep
    // its transformation applied before and after it runs.
    fun move() {
        waitingAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.move_animation)
        waitingAnimation!!.repeatCount = Animation.INFINITE
        waitingAnimation!!.repeatMode = Animation.INFINITE
        waitingAnimation!!.fillBefore = true
        waitingAnimation!!.fillAfter = true
    }

    // Looks up the trip's booking status on every resume once trip_id is known, so returning here
    // from another screen routes the user by the latest status; the first resume happens before
    // the delayed booking and does nothing.
    override fun onResume() {
        super.onResume()


        if (trip_id.isNotEmpty()) {

            val mRepo = TripRepo(this)
            mRepo.listener = (object : TripRepo.ApiListener {
                override fun onReceiveBookingStatus(
                    bookingStatus: String,
                    trip: DriverModel
                ) {
                    // Each status string chooses the next screen; for example "2" on a trip whose
                    // transferModel.rideType is "1" opens RideLaterSuccess with isRideNow false
                    // and leaves this screen on the stack, while the other "2" case opens
                    // PickUpArriving and clears the task.
                    when (bookingStatus) {
                        "1", "13", "16" -> {
                            startActivity(
                                Intent(
                                    this@BookingConfirmation,
                                    PickUpArriving::class.java
                                ).putExtra("tripIdIntent", trip_id)
                            )
                            finishAffinity()
                        }
                        "2" -> {
                            // A null transferModel or rideType fails this test and falls to the
                            // PickUpArriving branch.
                            if (trip.transferModel?.rideType == "1") {
                                this@BookingConfirmation.startActivity(
                                    Intent(
                                        this@BookingConfirmation,
                                        RideLaterSuccess::class.java
                                    ).putExtra("tripIdIntent", trip_id)
                                        .putExtra("isRideNow", false)
                                )
                            } else {
                                startActivity(
                                    Intent(
                                        this@BookingConfirmation,
                                        PickUpArriving::class.java
                                    ).putExtra("tripIdIntent", trip_id)
                                )
                                finishAffinity()
                            }
                        }
                        "4", "6" -> {
                            // Opened in a new task, after which finishAffinity clears this task.
                            startActivity(
                                Intent(
                                    this@BookingConfirmation,
                                    CompleteTrip::class.java
                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(
                                        "tripIdIntent",
                                        trip_id
                                    )
                            )
                            finishAffinity()
                        }
                        "7", "12" -> {
                            startActivity(
                                Intent(
                                    this@BookingConfirmation,
                                    CancelTrip::class.java
                                ).putExtra("tripIdIntent", trip_id)
                            )
                            // Only this activity is finished, so the screens below it stay on the
                            // stack.
                            finish()
                        }
                        "9" -> {
                        }
                        "10" -> {
                            // This activity is not finished here, so Back returns to it.
                            startActivity(
                                Intent(
                                    this@BookingConfirmation,
                                    RideLaterSuccess::class.java
                                ).putExtra("tripIdIntent", trip_id)
                            )
                        }
                        "14", "15" -> {
                            startActivity(
                                Intent(
                                    this@BookingConfirmation,
                                    RideLaterSuccess::class.java
                                ).putExtra("tripIdIntent", trip_id)
                                    .putExtra("driverIdIntent", driver_id)
                            )
                        }
                        else -> {
                            // Any status not listed above, an empty one included, sends the user
                            // to the Dashboard and clears the task.
                            startActivity(
                                Intent(
                                    this@BookingConfirmation,
                                    Dashboard::class.java
                                )
                            )
                            finishAffinity()
                        }
                    }
                }

                // A failed status lookup is ignored and the screen stays as it is.
                override fun onFailure(message: String) {
                }

                override fun onReceiveCurrentTrip(
                    tripId: String,
                    tripStatus: String
                ) {

                }
            })

            // The saved "stateName" is sent with the lookup and defaults to an empty string when
            // missing.
            mRepo.getTripBookingStatus(trip_id, preferences.getString("stateName", "")!!)
        }
    }

    // Waits 2000 ms before booking; for a rebooking the intent must carry tripIdIntent,
    // driverIdIntent and priceKey as strings, since bookTransferAgain takes non-null Strings.
    private fun firstTimeBook() {
        handler = Handler()
        runnable = Runnable {
            btnCancelRequest.visibility = View.GONE

            // Only the presence of the extra is tested, not its value.
            if (intent.hasExtra(isRideAgain)) {
                bookTransferAgain(
                    intent.getStringExtra("tripIdIntent"),
                    intent.getStringExtra("driverIdIntent"),
                    intent.getStringExtra(priceKey)
                )
            } else {
                confirmBooking(transferModel)
            }
        }

        handler!!.postDelayed(runnable, 2000)
    }

    // Shows a non-cancelable Yes/No dialog; Yes opens the Dashboard and calls finishAffinity,
    // whose destroy of this activity makes onDestroy remove the pending runnable, so a booking not
    // yet sent is never sent.
    private fun showConfirmationDialog() {
        val dialog =
            Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_booking_cancel)
        dialog.setCancelable(false)

        // The title is localized from the layout's own text, while the other labels come from
        // string resources.
        dialog.findViewById<TextView>(R.id.txtTitle).text =
            getLanguageValue(dialog.findViewById<TextView>(R.id.txtTitle).text.toString())
        dialog.findViewById<TextView>(R.id.txtDescription).text =
            getLanguageValue(resources.getString(R.string.booking_cancel_message))
        dialog.findViewById<TextView>(R.id.btnYes).text =
            getLanguageValue(resources.getString(R.string.yes))
        dialog.findViewById<TextView>(R.id.btnNo).text =
            getLanguageValue(resources.getString(R.string.no))

        dialog.findViewById<TextView>(R.id.btnYes).setSafeOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this, Dashboard::class.java))
            finishAffinity()
        }

        dialog.findViewById<TextView>(R.id.btnNo).setSafeOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    // Marks the trip cancelled and asks the server to cancel the driver for tripId; only a success
    // with data goes on to DriverList under request code 1500, which onActivityResult answers.
    fun cancelRideLaterBooking(tripId: String)
    {
        cancelled = true
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        apiService.cancelRideLaterDriver(tripId).enqueue(object : CallBack(this, true) {
            override fun onServerFailure(message: String) {
                showSnakbar(relContainer, message)
            }

            override fun onCallFailure(throwable: Throwable) {
                throwable.printStackTrace()
                showSnakbar(relContainer, serverError)
            }

            override fun onStatusSuccess(dataList: List<Map<*, *>>, message: String) {
                if (dataList.isNotEmpty()) {
                    // A missing "driver_id" key gives the string "null", since toString on null
                    // yields that.
                    var driverId = dataList[0]["driver_id"].toString()
                    startActivityForResult(
                        Intent(this@BookingConfirmation, DriverList::class.java)
                            .putExtra("tripIdIntent", tripId)
                            .putExtra("pickAddIntent", edtPickUpAddress.text)
                            .putExtra("dropAddIntent", edtDropAddress.text)
                            .putExtra("driverIdIntent", driverId),
                        1500
                    )

                }
            }

            override fun onStatusFailure(errorCode: String, message: String) {
                showSnakbar(relContainer, message)
            }

        })
    }

    // Handles only the DriverList result (1500) with RESULT_OK and rebooks with the returned trip,
    // driver and fare.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1500 && resultCode == Activity.RESULT_OK) {
            var driver: Bundle? = data?.getBundleExtra("data")
            // Missing values become the string "null": with no "data" bundle, driverId, trip id
            // and fare are all sent as "null".
            var driverId = driver?.getString("id").toString()

            bookTransferAgain(driver?.getString("tripIdIntent").toString(), driverId,driver?.getString("fare").toString())
        }
    }

    // Sends a new booking with the model's fields in the API's parameter order; the facility list
    // goes as a JSON string, the fare is rounded, and the user id and token default to empty
    // strings.
    fun confirmBooking(transferModel: TransferModel?) {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiService.book_a_transfer(
            preferences.getString("USER_ID", "")!!,
            transferModel!!.arrival,
            transferModel.departure,
            transferModel.arrival_lat,
            transferModel.departure_lat,
            transferModel.arrival_lang,
            transferModel.departure_lang,
            transferModel.vehicle_type,
            transferModel.car_type,
            transferModel.km,
            transferModel.mode_of_payment,
            transferModel.promo,
            transferModel.no_of_passenger,
            transferModel.card_id,
            Gson().toJson(transferModel.facilityList),
            transferModel.booking_date,
            transferModel.booking_time,
            transferModel.rideType,
            transferModel.driverID,
            transferModel.fare.toRoundedDouble(),
            transferModel.time,
            transferModel.isHold,
            transferModel.receiptId,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        )

        // A server or call failure shows a toast and finishes back to the previous screen, a
        // status failure goes to the Dashboard and clears the task, and a success keeps the user
        // here with the waiting text shown.
        call.enqueue(object : CallBack(this@BookingConfirmation, false) {
            override fun onServerFailure(message: String) {
                finishCall = true
                // finishCall is set first because cancelling ends the animation, and
                // onAnimationEnd would otherwise restart it.
                waitingAnimation!!.cancel()
                showToast(this@BookingConfirmation,message)
                finish()
            }

            override fun onCallFailure(throwable: Throwable) {
                finishCall = true
                waitingAnimation!!.cancel()
                throwable.printStackTrace()
                showToast(this@BookingConfirmation,serverError)
                finish()
            }

            override fun onStatusSuccess(
                dataList: List<Map<*, *>>,
                message: String
            ) {
                // The success path does not cancel waitingAnimation; setting finishCall stops the
                // loop after the current cycle ends.
                finishCall = true

                if (dataList.isNotEmpty()) {
                    trip_id = dataList[0]["trip_id"].toString()
                    driver_id = dataList[0]["driver_id"].toString()
                }

                // transferModel here is the parameter, already non-null after the force-unwrap
                // above; ride type "1" also offers the choice of another driver.
                if (transferModel.rideType == "1") {
                    btnChooseAnotherDriver.visibility = View.VISIBLE
                    txtWaiting.visibility = View.VISIBLE
                } else {
                    txtWaiting.visibility = View.VISIBLE
                }

            }

            override fun onStatusFailure(
                errorCode: String,
                message: String
            ) {
                finishCall = true
                waitingAnimation!!.cancel()
                showToast(this@BookingConfirmation,message)
                showToast(this@BookingConfirmation,message)
                startActivity(Intent(this@BookingConfirmation, Dashboard::class.java))
                finishAffinity()

            }
        })
    }


    // Removing the callback stops a booking that has not fired yet from being sent after the
    // activity is gone; location updates are stopped as well.
    override fun onDestroy() {
        super.onDestroy()

        if (handler != null) {
            handler!!.removeCallbacks(runnable)
        }
        if (locationManager != null) {
            locationManager!!.removeLocationUpdates()
        }
    }

    private fun bookTransferAgain(
        tripId: String,
        driverId: String,
        price: String
    ) {
        // The addresses come from this activity's own intent extras when it has them; a first
        // booking keeps the ones it shows.
        edtPickUpAddress.text = intent.getStringExtra("pickAddIntent") ?: edtPickUpAddress.text
        edtDropAddress.text = intent.getStringExtra("dropAddIntent") ?: edtDropAddress.text
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // The rebooking call needs only the trip, the driver, the price and the saved login token.
        val call = apiService.book_a_new_transfer_trip(
            tripId,
            driverId,
            price,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        )

        // Unlike confirmBooking, every failure here keeps the user on this screen and only shows a
        // snackbar on root.
        call.enqueue(object : CallBack(this, true) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(root, errorMessage)
                finishCall = true
                waitingAnimation!!.cancel()
            }

            override fun onCallFailure(throwable: Throwable) {
                throwable.printStackTrace()
                showSnakbar(root, serverError)
                finishCall = true
                waitingAnimation!!.cancel()
            }

            override fun onStatusSuccess(
                dataList: List<Map<*, *>>,
                message: String
            ) {
                // The ride type comes from the response's booking_type, as this path may have no
                // TransferModel; a missing key gives "null", which shows only the waiting text.
                var bookingType = ""

                if (dataList.isNotEmpty()) {
                    trip_id = dataList[0]["trip_id"].toString()
                    driver_id = dataList[0]["driver_id"].toString()
                    bookingType = dataList[0]["booking_type"].toString()
                }

                if (bookingType == "1") {
                    btnChooseAnotherDriver.visibility = View.VISIBLE
                    txtWaiting.visibility = View.VISIBLE
                } else {
                    txtWaiting.visibility = View.VISIBLE
                }
                finishCall = true
            }

            override fun onStatusFailure(
                errorCode: String,
                message: String
            ) {
                showSnakbar(root, message)
                finishCall = true
                waitingAnimation!!.cancel()
            }
        })
    }

    override fun onReceiveLocation(location: Location?) {
        // location is forced non-null, so a null fix from LocationManager would throw here.
        DrawerActivity.currentLatLong = (LatLng(location!!.latitude, location.longitude))
    }
}
