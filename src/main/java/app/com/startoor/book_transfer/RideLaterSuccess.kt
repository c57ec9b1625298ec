/*
 * Shows the current state of a booked trip and lets the rider pick another driver or go back to
 * the dashboard. On each resume, setData either fills the screen from cancellation extras in the
 * launching intent or asks TripRepo for the booking status. Its listener then either opens the
 * screen that matches that status or changes the description and the two buttons. The
 * select-driver button opens DriverList for request 1500, first cancelling the pending booking
 * through cancelRideLaterBooking when the state needs it, and onActivityResult passes the chosen
 * driver on to BookingConfirmation. bookingStatusGlobal and cancelled keep the last status and the
 * cancel outcome for the click handlers and back handling.
 */
package app.com.startoor.book_transfer

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.typeAdminCancelled
import app.com.startoor.extras.typeDriverNoShow
import app.com.startoor.models.DriverModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.repo.TripRepo
import kotlinx.android.synthetic.main.activity_ride_later_success.*

class RideLaterSuccess : DrawerActivity() {
    // Intent extra keys. When statusKey is present it carries a cancellation type that makes
    // setData skip the server request.
    companion object {
        const val statusKey = "statusKey"
        const val isRideNow = "isRideNow"

    }

    // Only onStatusSuccess in cancelRideLaterBooking writes this. It is a field rather than a
    // local in setData, so it survives the fresh setData call that every onResume makes.
    var cancelled = false
    val TAG = "RideLaterSuccess"
    // Holds the last status code from the server. It stays empty when the screen was opened with
    // statusKey, so back then always asks for confirmation and the select-driver click never takes
    // the cancel path.
    var bookingStatusGlobal = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useDrawer(false)
        setContentView(R.layout.activity_ride_later_success)
    }

    override fun onResume() {
        super.onResume()
        setLanguageValues()
        // setData runs on every resume, not once in onCreate. So the status is fetched again and
        // the click listeners are replaced each time the user comes back, for example from
        // DriverList. The tripIdIntent extra must be present.
        setData(intent.getStringExtra("tripIdIntent")!!)
    }

    private fun setLanguageValues() {
        // Each view's current text is the lookup key passed to getLanguageValue, and the result
        // replaces that text.
        txtSelectDriver.text = getLanguageValue(txtSelectDriver.text.toString())
        pickup.text = getLanguageValue(pickup.text.toString())
        drop.text = getLanguageValue(drop.text.toString())
        btnCancelRequest.text = getLanguageValue(btnCancelRequest.text.toString())

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1500 is the request code used by both DriverList launches, so only results from that
        // list are handled here. Other requests and cancelled picks are ignored.
        if (requestCode == 1500) {
            if (resultCode == RESULT_OK) {
                // The picked driver comes back inside a Bundle under "data". toString is called on
                // a String that may be null, so a missing bundle or key becomes the text "null"
                // rather than null.
                val bundle = data?.getBundleExtra("data")
                val driverIdIntent = bundle?.getString("id").toString()
                val tripIdIntent = bundle?.getString("tripIdIntent").toString()
                val fare = bundle?.getString("fare").toString()
                val pickAddIntent = bundle?.getString("pickAddIntent").toString()
                val dropAddIntent = bundle?.getString("dropAddIntent").toString()

                // Forwards the picked driver, trip, fare and both addresses to BookingConfirmation
                // with isRideAgain set. This screen is not finished and stays beneath it.
                startActivity(
                    Intent(
                        this,
                        BookingConfirmation::class.java
                    ).putExtra("isRideAgain", true)
                        .putExtra(
                            "tripIdIntent",
                            tripIdIntent
                        ).putExtra(
                            "driverIdIntent",
                            driverIdIntent
                        )
                        .putExtra("priceKey", fare)
                        .putExtra("pickAddIntent", pickAddIntent)
                        .putExtra("dropAddIntent", dropAddIntent)
                )


            }
        }
    }

    fun setData(tripId: String) {
        // Local to this call, but the listener and the click handler below both capture it,
        // so the value written when the booking status arrives is the one the "select driver"
        // click later reads. Each onResume creates a fresh variable and fresh listeners.
        var rideType = ""
        // With statusKey present, the addresses and message come only from the intent and no
        // request is made. A statusKey value that matches neither type leaves the layout's own
        // text unchanged.
        if (intent.hasExtra(statusKey)) {
            if (intent.getStringExtra(statusKey) == typeDriverNoShow) {
                txtPickup.text = intent.getStringExtra("pickAddIntent")
                txtDrop.text = intent.getStringExtra("dropAddIntent")
                txtDescription.text =
                    getLanguageValue("Driver_cancel_this_trip_by_pressing_no_show")
                txtSelectDriver.visibility = View.GONE
                txtDescription.visibility = View.VISIBLE

            } else if (intent.getStringExtra(statusKey) == typeAdminCancelled) {
                txtPickup.text = intent.getStringExtra("pickAddIntent")
                txtDrop.text = intent.getStringExtra("dropAddIntent")
                txtDescription.text =
                    getLanguageValue("Trip has been cancelled by admin because no activity from user or driver.")
                txtSelectDriver.visibility = View.GONE
                txtDescription.visibility = View.VISIBLE

            }

        } else {
            // Each call makes a new TripRepo and listener. All handling of the server's answer
            // happens inside onReceiveBookingStatus below.
            val tripRepo: TripRepo = TripRepo(this)
            tripRepo.listener = (object : TripRepo.ApiListener {
                override fun onReceiveCurrentTrip(tripId: String, bookingStatus: String) {}
                override fun onReceiveBookingStatus(bookingStatus: String, driverModel: DriverModel) {


                    txtPickup.text = driverModel.transferModel?.arrival
                    txtDrop.text = driverModel.transferModel?.departure
                    // Stored before the branch so onBackPressed and the select-driver click see
                    // this status in the cases where the screen stays open.
                    bookingStatusGlobal = bookingStatus
                    rideType = driverModel.transferModel?.rideType!!
                    // Route to the screen matching the server's booking status code
                    when (bookingStatus) {

                        "1", "13", "16" -> {

                            // Statuses 1, 13 and 16 always go to PickUpArriving. finishAffinity
                            // closes this screen and the ones beneath it in the task, so back does
                            // not return here.
                            startActivity(
                                Intent(
                                    this@RideLaterSuccess,
                                    PickUpArriving::class.java
                                ).putExtra("tripIdIntent", tripId)
                            )
                            finishAffinity()
                        }
                        "2" -> {

                            // For status 2 the ride type decides the outcome. Type "1" keeps this
                            // screen open with a confirmation text and both buttons hidden; any
                            // other type goes to PickUpArriving like status 1.
                            if (driverModel.transferModel?.rideType == "1") {

                                txtDescription.text =
                                    getLanguageValue("Your trip has been confirmed by driver.")


                                txtSelectDriver.visibility = View.GONE
                                btnCancelRequest.visibility = View.GONE
                                txtDescription.visibility = View.VISIBLE
                            } else {
                                startActivity(
                                    Intent(
                                        this@RideLaterSuccess,
                                        PickUpArriving::class.java
                                    ).putExtra("tripIdIntent", tripId)
                                )
                                finishAffinity()
                            }

                        }

                        "4", "6" -> {

                            // This is the only route that adds FLAG_ACTIVITY_NEW_TASK.
                            startActivity(
                                Intent(
                                    this@RideLaterSuccess,
                                    CompleteTrip::class.java
                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
                                    "tripIdIntent",
                                    tripId
                                )
                            )
                            finishAffinity()
                        }
                        "7", "12" -> {

                            startActivity(
                                Intent(
                                    this@RideLaterSuccess,
                                    CancelTrip::class.java
                                ).putExtra("tripIdIntent", tripId)
                            )
                            // Unlike the other routes, finish closes only this screen, so the
                            // activities below it remain.
                            finish()
                        }
                        "9" -> {

                            txtDescription.visibility = View.VISIBLE

                            txtDescription.text =
                                getLanguageValue("Waiting for driver confirmation")

                            // Example: status "9" with ride type "1" shows the waiting text and
                            // the select-driver button but hides cancel. With ride type "2", both
                            // buttons are hidden and only the text shows.
                            if (rideType == "1") {


                                txtSelectDriver.visibility = View.VISIBLE
                            } else {

                                txtSelectDriver.visibility = View.GONE
                            }
                            btnCancelRequest.visibility = View.GONE
                        }
                        "10" -> {

                            txtDescription.visibility = View.VISIBLE

                            txtDescription.text =
                                getLanguageValue("Driver is not responding your trip request.")

                            // Statuses 10, 14 and 15 show both buttons. Picking a driver here
                            // opens DriverList directly, because the cancel-first path needs
                            // status 9.
                            txtSelectDriver.visibility = View.VISIBLE
                            btnCancelRequest.visibility = View.VISIBLE

                        }
                        "14", "15" -> {

                            txtDescription.visibility = View.VISIBLE

                            txtDescription.text =
                                getLanguageValue("Your trip has been rejected by driver.")

                            txtSelectDriver.visibility = View.VISIBLE
                            btnCancelRequest.visibility = View.VISIBLE

                        }

                        else -> {
                            // Any status not listed above returns to Dashboard and closes this
                            // screen and those beneath it.
                            startActivity(Intent(this@RideLaterSuccess, Dashboard::class.java))
                            finishAffinity()
                        }

                    }
                }

                override fun onFailure(errorMessage: String) {}
            })
            // The request carries the trip id and the stored "stateName" preference.
            tripRepo.getTripBookingStatus(
                tripId
                , preferences.getString("stateName", "")!!
            )
        }
        // Attached in both branches of setData, so it also works for trips opened with statusKey.
        // There rideType is empty and the click always opens DriverList.
        txtSelectDriver.setSafeOnClickListener {
            // Only a scheduled booking (ride type "1") still waiting for driver confirmation
            // (status "9") must be cancelled before another driver is picked. Once
            // cancelRideLaterBooking has succeeded, `cancelled` stays true, so later clicks go
            // straight to DriverList.
            if (rideType == "1" && bookingStatusGlobal == "9" && !cancelled) {


                // Yes starts the cancel request. No only closes the dialog and changes nothing.
                AlertDialog.Builder(this)
                    .setMessage(getLanguageValue("By choosing another driver this request will be canceled. Are you sure you want to cancel?"))
                    .setTitle(getLanguageValue("Confirmation"))
                    .setPositiveButton(getLanguageValue("Yes")) { _, _ ->
                        cancelRideLaterBooking(tripId)

                    }
                    .setNegativeButton(getLanguageValue("No")) { _, _ ->

                    }
                    .show()


            } else {
                // Reads the trip id from the intent rather than tripId; the two are equal because
                // onResume passes that same extra in. The addresses come from the text views, so
                // they reflect whichever source filled them.
                startActivityForResult(
                    Intent(
                        this@RideLaterSuccess,
                        DriverList::class.java
                    ).putExtra("tripIdIntent", intent.getStringExtra("tripIdIntent"))
                        .putExtra("pickAddIntent", txtPickup.text.toString())
                        .putExtra("dropAddIntent", txtDrop.text.toString())
                        .apply {
                            // driverIdIntent and isRideNow are passed on only when the launching
                            // intent had them.
                            if (intent.hasExtra("driverIdIntent")) {
                                putExtra(
                                    "driverIdIntent",
                                    intent.getStringExtra("driverIdIntent")
                                )
                            }
                            if (intent.hasExtra("isRideNow")) {
                                putExtra("isRideNow", intent.getBooleanExtra("isRideNow", false))
                            }
                        },
                    1500
                )
            }

        }
        btnCancelRequest.setOnClickListener {

            // Yes clears all of this app's shown notifications and returns to Dashboard, closing
            // this screen and those beneath it. No server request is made here.
            // setCancelable(false) means only the buttons can close the dialog.
            val builder = AlertDialog.Builder(
                this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
            )
            builder.setCancelable(false)
            builder.setTitle(getLanguageValue("Confirmation"))
            builder.setMessage(getLanguageValue("Are you sure want to cancel this trip?"))
            builder.setPositiveButton(
                "Yes"
            ) { dialog, _ ->

                val notMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notMgr.cancelAll()
                startActivity(
                    Intent(
                        this@RideLaterSuccess, Dashboard::class.java
                    )
                )
                finishAffinity()
            }.setNegativeButton(
                "No"

            ) { _, _ ->

            }.show()

        }
    }

    fun cancelRideLaterBooking(tripId: String) {


        // Asks the server to cancel this booking, and the result arrives in the CallBack overrides
        // below. Every failure path only shows a snackbar and leaves cancelled false, so the next
        // click asks for confirmation again.
        ServiceGenerator.createService(ApiClient::class.java).cancelRideLaterDriver(tripId).enqueue(
            object : CallBack(this@RideLaterSuccess, true) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(relContainer, errorMessage)
                }

                override fun onStatusSuccess(
                    data: List<Map<*, *>>,
                    errorMessage: String
                ) {
                    // Set once the request is cancelled, so a failed request asks again on the
                    // next click.
                    cancelled = true
                    // With an empty list the screen stays as it is. Because cancelled is already
                    // true, the next select-driver click opens DriverList without asking.
                    // Otherwise the first row's driver_id goes to DriverList, becoming the text
                    // "null" if that key is absent.
                    if (data.isNotEmpty()) {
                        val driverId = data[0]["driver_id"].toString()

                        startActivityForResult(
                            Intent(
                                this@RideLaterSuccess,
                                DriverList::class.java
                            ).putExtra("tripIdIntent", tripId)
                                .putExtra("pickAddIntent", txtPickup.text.toString())
                                .putExtra("dropAddIntent", txtDrop.text.toString())
                                .putExtra("driverIdIntent", driverId), 1500
                        )
                    }

                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(relContainer, errorMessage)
                }

                // Network-level failures print the stack trace and show the shared serverError
                // text instead of a message from the server.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    showSnakbar(relContainer, serverError)
                }

            }
        )


    }

    override fun onBackPressed() {
        // Status "2" skips the confirmation and goes straight to Dashboard. Every other value asks
        // first, including the empty value before any status has arrived. Either way the app's
        // notifications are cleared, and this screen and those beneath it are closed.
        if (bookingStatusGlobal != "2") {
            val builder = AlertDialog.Builder(
                this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
            )
            builder.setCancelable(false)
            builder.setTitle(getLanguageValue("Confirmation"))
            builder.setMessage(getLanguageValue("By closing this page, this data might loose. Are you sure want to close this page?"))
            builder.setPositiveButton(
                getLanguageValue("Yes")

            ) { dialog, _ ->
                val notMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notMgr.cancelAll()
                startActivity(
                    Intent(
                        this@RideLaterSuccess, Dashboard::class.java
                    )
                )
                finishAffinity()
            }.setNegativeButton(
                getLanguageValue("No")

            ) { _, _ ->

            }.show()
        } else {
            val notMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notMgr.cancelAll()
            startActivity(
                Intent(
                    this@RideLaterSuccess, Dashboard::class.java
                )
            )
            finishAffinity()
        }

    }
}
