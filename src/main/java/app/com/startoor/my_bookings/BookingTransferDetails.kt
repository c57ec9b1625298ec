/*
 * Shows one booking, identified by an intent extra, with its fares, status, payment mode, driver,
 * additional charges, route map and reviews, and lets the user cancel it or review the driver.
 * onCreate calls findViews, which attaches the map fragment and requests the booking details. The
 * details response fills every view, then starts the directions request, places the map markers
 * and loads the reviews fragment. The map is drawn through shared state: myMap is set once the map
 * is ready, routeList holds the decoded route, and both the fragment callback and the directions
 * response call onMapReady to draw that route. driverName, driverImage and tripId stay empty until
 * a details response arrives, and the review dialog and the cancel flow read them later.
 */
package app.com.startoor.my_bookings

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import app.com.startoor.R
import app.com.startoor.adapter.AdditionalChargeAdapter
import app.com.startoor.book_transfer.CancelTrip
import app.com.startoor.common.ContactUs
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.FragmentReview
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.compareDate
import app.com.startoor.extras.dateTimeToDMMYTime
import app.com.startoor.extras.format
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.stringToFloat
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.extras.utcDateTimeToLocalDateTime
import app.com.startoor.models.ChargesModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

import kotlinx.android.synthetic.main.activity_booking_transfer_details.*
import kotlinx.android.synthetic.main.dialog_review_driver.*

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity for one booking's details. It is also the map callback, so the map fragment and the
 * directions response can both draw the route through onMapReady.
 */
class BookingTransferDetails : DrawerActivity(), OnMapReadyCallback {

    /**
     * Null until onMapReady has run. animateCameraToLatLng checks it and asks the fragment for the
     * map again while it is still null.
     */
    var myMap: GoogleMap? = null
    /**
     * Starts empty, so the first onMapReady from the fragment draws an empty polyline.
     * getDirection replaces the list with the decoded route and then calls onMapReady again.
     */
    var routeList: List<LatLng> = ArrayList()

    /**
     * Each call adds one more polyline built from the current routeList. Older lines go away only
     * through the clear() in animateCameraToLatLng, which getDirection runs just before this.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        Log.e(TAG, "onMapReady")
        this.myMap = googleMap
        googleMap?.run {
            // A width of 10 and a zIndex of 30 draw the route over overlays that have a lower
            // zIndex.
            addPolyline(
                PolylineOptions().addAll(routeList)
                    .color(ContextCompat.getColor(this@BookingTransferDetails, R.color.colorPrimary)).width(10f)
                    .visible(true)
                    .zIndex(30f)
            )
            mapType = GoogleMap.MAP_TYPE_NORMAL
            // The my-location layer is enabled only when both the fine and the coarse location
            // permissions are granted. Setting it without permission makes the Maps SDK throw a
            // SecurityException.
            if (ActivityCompat.checkSelfPermission(
                    this@BookingTransferDetails,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    this@BookingTransferDetails,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
           isMyLocationEnabled = true
            }
            uiSettings.setAllGesturesEnabled(true)
            uiSettings.isZoomControlsEnabled = true
        }
    }

    /**
     * Created at most once per activity instance, in findViews.
     */
    private var mapFragment: SupportMapFragment? = null
    /**
     * Set by each successful details load and read by the add-review click. It stays empty until
     * then.
     */
    var driverName = ""
    var driverImage = ""
    /**
     * Serves as the log tag and also as the key of the intent extra that holds the booking id, so
     * renaming it changes which extra is read.
     */
    var TAG = "BookingTransferDetails"
    /**
     * Filled from the response field "id" and passed to CancelTrip. It stays empty until the
     * details have loaded.
     */
    var tripId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_transfer_details)
        // The title shows the booking id taken from the extra keyed by TAG.
        setTitleOnly("ID  #${intent.getStringExtra(TAG)}")
        useBackButton()
        findViews()
    }

    /**
     * Returns true for every item, including ones neither branch handles.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.action_help -> {
                startActivity(
                    Intent(
                        this@BookingTransferDetails, ContactUs::class.java
                    )
                )
            }
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_help, menu)

        menu?.findItem(R.id.action_help)?.let {
            // The inflated title is turned into a language key and replaced by its translated
            // value.
            it.title = getLanguageValue(menu.findItem(R.id.action_help)?.title?.toLanguageKey()!!)
        }
        return super.onCreateOptionsMenu(menu)
    }
    private fun findViews() {
        // getMapAsync later calls onMapReady on this activity once the map is ready.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            mapFragment!!.getMapAsync(this)
        }
        // If adding the fragment fails, the error is only printed, and the map stays absent.
        try {
            supportFragmentManager.beginTransaction()
                .add(R.id.mapDirection, mapFragment!!)
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Requested right after the fragment is added, so the response can arrive before the map
        // is ready. In that case animateCameraToLatLng asks for the map again.
        getBookingDetails()

        txtAddReview.setSafeOnClickListener {
            // Uses the driver values from the last successful load, read when the click happens.
            showAddReviewDialog(driverName, "Driver", driverImage)
        }

        btnCancelTrip.setSafeOnClickListener {
            // Asks for confirmation first. Only Yes sends the cancel request.
            AlertDialog.Builder(this)
                .setMessage(getLanguageValue("Are you sure want to cancel this trip?"))
                .setTitle(getLanguageValue("Confirmation"))
                .setPositiveButton(getLanguageValue("Yes")) { _, _ ->
                    cancelTrip()
                }
                .setNegativeButton(getLanguageValue("No")) { _, _ ->

                }.show()
        }
    }

    /**
     * Sends the booking id, user id and login token. On success it either opens the
     * cancellation-charge flow or reloads this screen.
     */
    private fun cancelTrip() {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        service.userFutureTripreject(
            intent.getStringExtra(TAG),
            preferences.getString(USER_ID, "")!!,
            preferences.getString(USER_LOGIN_TOKEN, "")!!
        )
            .enqueue(object : CallBack(this, true) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    showSnakbar(root, serverError)
                    t.printStackTrace()
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    // Only the first element of the response list is read.
                    val dataMap = data[0]
                    // These are string comparisons: CancelTrip opens only when both price and
                    // chrage differ from the exact text "0". For example, price "120" with chrage
                    // "0" reloads the details, while "0.00" counts as nonzero.
                    if (dataMap["price"].toString() != "0" && dataMap["chrage"].toString() != "0") {
                        // Passes the tripId from the last details load under the key
                        // "tripIdIntent".
                        startActivity(
                            Intent(
                                this@BookingTransferDetails, CancelTrip::class.java
                            ).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                            ).putExtra("tripIdIntent", tripId)
                        )
                    } else {
                        // Reloads the details so the status and the buttons show the state after
                        // cancelling.
                        getBookingDetails()
                    }
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(root, errorMessage)

                }
            })
    }

    private fun showAddReviewDialog(name: String, type: String, image: String) {
        // The dialog cannot be cancelled, so it closes only through its two buttons.
        val dialog = Dialog(
            this,
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        ).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_review_driver)
            setCancelable(false)
        }

        dialog.txtPackageNameReview.text = name
        dialog.txtTypeReview.text = type
        // These labels use their layout text as the language key.
        dialog.txtAddReviewTitle.text = getLanguageValue(dialog.txtAddReviewTitle.text.toString().toLanguageKey())
        dialog.btnCancel.text = getLanguageValue(dialog.btnCancel.text.toString().toLanguageKey())
        dialog.btnAddReview.text = getLanguageValue(dialog.btnAddReview.text.toString().toLanguageKey())
        dialog.edtReview.hint = getLanguageValue(dialog.edtReview.hint.toString().toLanguageKey())
        Glide.with(this).load(ApiClient.COMPANY_IMAGE_URL + image).placeholder(R.color.colorPrimaryDark)
            .into(dialog.imgReview)
        dialog.btnCancel.setSafeOnClickListener {
            dialog.dismiss()
        }
        dialog.btnAddReview.setSafeOnClickListener {
            // A rating of 0 blocks submission with a toast and keeps the dialog open.
            if (dialog.ratingBarReview.rating == 0f) {
                Toast.makeText(this, getLanguageValue("Please select ratings"), Toast.LENGTH_SHORT).show()
            } else {
                // The float becomes text, for example 4.5f becomes "4.5".
                val rating: String = dialog.ratingBarReview.rating.toString()
                // The dialog closes at once. The request result appears later as a snackbar, and a
                // success reloads the details.
                addReview(rating, dialog.edtReview.text.toString())
                dialog.dismiss()
            }
        }
        // Shows the chosen rating as it changes.
        dialog.ratingBarReview.setOnRatingBarChangeListener { _, rating, _ ->
            dialog.txtRatingReview.text = rating.toString()
        }
        dialog.show()

    }

    /**
     * Runs at the start of every successful load, before the fields are filled. On a reload, the
     * labels keyed from their current text are keyed from text that is already translated.
     */
    private fun setLanguageValues() {
        txtPaymentDetails.text = getLanguageValue(txtPaymentDetails.text.toString().toLanguageKey())
        tourFare.text = getLanguageValue("Trip fare")
        txtGST.text = getLanguageValue(txtGST.text.toString().toLanguageKey())
        paymentType.text = getLanguageValue(paymentType.text.toString().toLanguageKey())
        reviews.text = getLanguageValue(reviews.text.toString().toLanguageKey())
        txtAddReview.text = getLanguageValue(txtAddReview.text.toString().toLanguageKey())
        total.text = getLanguageValue("Total")
        txtCashback.text = getLanguageValue(txtCashback.text.toString().toLanguageKey())
        cancelationCharge.text = getLanguageValue(cancelationCharge.text.toString().toLanguageKey())
    }

    /**
     * Called from findViews, after a cancel that needs no charge, and after a successful review.
     * Every call refills the whole screen from the response.
     */
    internal fun getBookingDetails() {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        service.getBookingDetails(
            intent.getStringExtra(TAG),
            preferences.getString(USER_ID, "")!!,
            preferences.getString(country, "")!!,
            preferences.getString(USER_LOGIN_TOKEN, "")!!
        )
            .enqueue(object : CallBack(this, true) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    showSnakbar(root, serverError)
                    t.printStackTrace()
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    setLanguageValues()
                    val dataMap = data[0]
                    // created_at is converted from UTC to local time, then formatted.
                    txtDateTime.text = dataMap["created_at"].toString().utcDateTimeToLocalDateTime()
                        .dateTimeToDMMYTime()
                    // booking_date and booking_time are joined with a space and then converted the
                    // same way.
                    txtBookingDate.text =
                        getLanguageValue("Booked for") + " : " + "${dataMap["booking_date"]} ${dataMap["booking_time"]}".utcDateTimeToLocalDateTime()
                            .dateTimeToDMMYTime()
                    // The trip fare row shows driver_earning, with the stored currency code placed
                    // in front without a space.
                    txtTourFare.text =
                        "${preferences.getString(CURRENCY_CODE, "")}${dataMap["driver_earning"].toString().toRoundedDouble()}"
                    // The payment row and the total both show price. For status "7" and "8", the
                    // payment row is later overwritten with cancel_price.
                    txtPaymentType.text =
                        "${preferences.getString(CURRENCY_CODE, "")}${dataMap["price"].toString().toRoundedDouble()}"
                    txtPrice.text =
                        "${preferences.getString(CURRENCY_CODE, "")}${dataMap["price"].toString().toRoundedDouble()}"

                    txtRate.text =
                        "${stringToFloat(dataMap["driver_rating"].toString()).format(1)}/5"
                    // The tax label shows country_tax as it is.
                    txtGST.text = dataMap["country_tax"].toString()

                    txtTaxAmount.text =
                        "${preferences.getString(CURRENCY_CODE, "")}${dataMap["t_price"].toString().toRoundedDouble()}"
                    txtCashbackValue.text =
                        "${preferences.getString(CURRENCY_CODE, "")}${dataMap["d_price"].toString().toRoundedDouble()}"

                    // A promo that is empty or "0" hides the cashback group. Otherwise the status
                    // "6" shows the credited label, and every other status shows the pending
                    // label.
                    if (dataMap["promo"].toString().isNotEmpty() && dataMap["promo"].toString() != "0") {
                        cashback.text = if (dataMap["booking_status"].toString() == "6") {
                            getLanguageValue("Cashback credited")
                        } else {
                            getLanguageValue("Cashback pending")
                        }
                        groupCashback.visibility = View.VISIBLE
                    } else {
                        groupCashback.visibility = View.GONE
                    }

                    // A review can be added once the booked time has passed and the trip was not cancelled
                    val comparison: Long =
                        compareDate(dataMap["serverdatetime"].toString(), "${dataMap["booking_date"]} ${dataMap["booking_time"]}")
                    // A missing field becomes the text "null" through toString(), so a missing
                    // user_rating also hides the link.
                    if (comparison >= 0 && dataMap["user_rating"].toString() == "notdone" && dataMap["booking_status"].toString() != "5" && dataMap["booking_status"].toString() != "7" && dataMap["booking_status"].toString() != "8" ) {
                        txtAddReview.visibility = View.VISIBLE
                    } else {
                        txtAddReview.visibility = View.GONE
                    }
                    // This compares the raw map value, not its text, so it matches only when the
                    // parsed value is the string "6" or "8".
                    val paidBy:String = if(dataMap["booking_status"] == "6" || dataMap["booking_status"] == "8"){
                        getLanguageValue("Paid by")
                    }else{
                        getLanguageValue("To be paid by")
                    }
                    // Any other mode leaves the icon unchanged and keeps the payment label text
                    // set by setLanguageValues.
                    when (dataMap["mode_of_payment"].toString()) {
                        "1" -> {
                            Glide.with(this@BookingTransferDetails).load(R.drawable.coin)
                                .into(imgPayType)
                            paymentType.text =
                                "$paidBy ${ getLanguageValue("Cash")}"

                        }
                        "2" -> {
                            Glide.with(this@BookingTransferDetails).load(R.drawable.credit_debit)
                                .into(imgPayType)
                            paymentType.text =
                                "$paidBy ${  getLanguageValue("credit/debit card")}"
                        }
                        "3" -> {
                            Glide.with(this@BookingTransferDetails).load(R.drawable.ic_wallet)
                                .into(imgPayType)

                            paymentType.text =
                                "$paidBy ${  getLanguageValue("Wallet")}"
                        }
                    }

                    // Empty parts are skipped. For example, car_type "Sedan", an empty
                    // vehicle_type and passenger "3" give "Sedan - 3 Person", with "Person"
                    // translated.
                    val carType = (if (dataMap["car_type"].toString().isNotEmpty()){
                                        "${dataMap["car_type"]} - "
                                    }
                    else{
                        ""
                    })  + if(dataMap["vehicle_type"].toString().isNotEmpty()){
                        "${dataMap["vehicle_type"]} - "
                    }
                    else{
                        ""
                    } +
                            "${dataMap["passenger"]} ${getLanguageValue("Person")}"

                    txtCarDetails.text = carType
                    // arrival_place is shown as the start and departure_place as the end. The same
                    // pairing sets the direction origin and the start marker.
                    txtStartLocation.text = dataMap["arrival_place"].toString()
                    txtEndLocation.text = dataMap["departure_place"].toString()
                    txtDriverName.text =
                        "${getLanguageValue("Your trip with")} ${dataMap["first_name"]}"

                    // The driver picture is cropped to a circle, with the launcher icon shown
                    // while it loads.
                    Glide.with(this@BookingTransferDetails)
                        .load(ApiClient.COMPANY_IMAGE_URL + dataMap["profile_pic"])
                        .circleCrop().apply(
                            RequestOptions().placeholder(R.drawable.ic_launcher_round)
                        )
                        .into(imgDriver)
                    // The arguments follow the parameter order: start longitude, start latitude,
                    // end latitude, end longitude.
                    getDirection(
                        dataMap["arrival_place"].toString(),
                        dataMap["departure_place"].toString(),
                        dataMap["arrival_lang"].toString().toDouble(),
                        dataMap["arrival_lat"].toString().toDouble(),
                        dataMap["departure_lat"].toString().toDouble(),
                        dataMap["departure_lang"].toString().toDouble()
                    )
                    // Places the markers right away when the map exists. If it does not, only a
                    // new map request is made.
                    animateCameraToLatLng(
                        LatLng(
                            dataMap["arrival_lat"].toString().toDouble(),
                            dataMap["arrival_lang"].toString().toDouble()
                        ),
                        LatLng(
                            dataMap["departure_lat"].toString().toDouble(),
                            dataMap["departure_lang"].toString().toDouble()
                        )
                    )


                    // Resets the status-dependent views first, because a reload reuses views
                    // changed by the previous status.
                    groupCancellationCharge.visibility = View.GONE
                    groupCharges.visibility = View.VISIBLE

                    // The cancel button shows only for status "2" with booking_type "1".
                    btnCancelTrip.visibility = View.GONE
                    if (dataMap["booking_status"] == "1") {
                        txtBookingStatus.run {
                            text = getLanguageValue("Pending")
                            setBackgroundColor(resources.getColor(R.color.colorPending))
                            setTextColor(Color.BLACK)
                        }
                    } else if (dataMap["booking_status"] == "2") {
                        txtBookingStatus.run {
                            text = getLanguageValue("Confirmed")
                            setTextColor(Color.WHITE)
                            if (dataMap["booking_type"].toString() == "1") {
                                btnCancelTrip.visibility = View.VISIBLE
                            }
                            setBackgroundColor(resources.getColor(R.color.colorConfirmed))
                        }
                    } else if (dataMap["booking_status"] == "16") {
                        txtBookingStatus.run {
                            text = getLanguageValue("Driver Reached")
                            setTextColor(Color.WHITE)
                            setBackgroundColor(resources.getColor(R.color.colorConfirmed))
                        }
                    } else if (dataMap["booking_status"] == "3") {
                        txtBookingStatus.run {
                            text = getLanguageValue("On Going")
                            setTextColor(Color.BLACK)
                            setBackgroundColor(resources.getColor(R.color.colorOnGoing))
                        }
                    } else if (dataMap["booking_status"] == "4" || dataMap["booking_status"] == "6") {
                        txtBookingStatus.run {
                            text=getLanguageValue("Completed")
                            setTextColor(Color.WHITE)
                            setBackgroundColor(resources.getColor(R.color.colorCompleted))
                        }
                    } else if (dataMap["booking_status"] == "5") {
                        txtBookingStatus.run {
                            text = getLanguageValue("Cancelled")
                            setTextColor(Color.WHITE)
                            setBackgroundColor(resources.getColor(R.color.colorCancelled))
                        }
                        // The reset above restores only the two groups, so the rows hidden here
                        // stay hidden on later reloads in this activity.
                        total.visibility = View.GONE
                        imgPayType.visibility = View.GONE
                        paymentType.visibility = View.GONE
                        txtPaymentType.visibility = View.GONE
                        txtPrice.visibility = View.GONE
                        groupCharges.visibility = View.GONE
                        groupCancellationCharge.visibility = View.VISIBLE
                        txtCancelationCharge.text=
                            "${preferences.getString(CURRENCY_CODE, "")}${dataMap["cancel_price"].toString().toRoundedDouble()}"

                    } else if (dataMap["booking_status"] == "7") {
                        txtBookingStatus.run {
                            text=getLanguageValue("Canceled/Payment Pending")
                            setTextColor(Color.WHITE)
                            setBackgroundColor(resources.getColor(R.color.colorCompleted))
                        }
                        groupCancellationCharge.visibility = View.VISIBLE
                        groupCharges.visibility = View.GONE
                        // Statuses "7" and "8" show cancel_price both as the cancellation charge
                        // and in the payment row.
                        txtCancelationCharge.text =
                            "${preferences.getString(CURRENCY_CODE, "")}${dataMap["cancel_price"].toString().toRoundedDouble()}"

                        txtPaymentType.text =
                            "${preferences.getString(CURRENCY_CODE, "")}${dataMap["cancel_price"].toString().toRoundedDouble()}"

                    } else if (dataMap["booking_status"] == "8") {
                        txtBookingStatus.run {
                            text = getLanguageValue("Canceled/Payment Done")
                            setTextColor(Color.WHITE)
                            setBackgroundColor(resources.getColor(R.color.colorCompleted))
                        }
                        groupCancellationCharge.visibility = View.VISIBLE
                        groupCharges.visibility = View.GONE
                        txtCancelationCharge.text =
                            "${preferences.getString(CURRENCY_CODE, "")}${dataMap["cancel_price"].toString().toRoundedDouble()}"
                        txtPaymentType.text =
                            "${preferences.getString(CURRENCY_CODE, "")}${dataMap["cancel_price"].toString().toRoundedDouble()}"
                    }
                    // Full name for the review dialog. The header above shows only the first name.
                    driverName = "${dataMap["first_name"]} ${dataMap["last_name"]}"
                    driverImage = dataMap["profile_pic"].toString()
                    // An empty rating becomes 0 stars.
                    ratingBar.rating = if (dataMap["driver_rating"].toString().isNotEmpty()) {
                        stringToFloat(dataMap["driver_rating"].toString())
                    } else {
                        0f
                    }
                    tripId = dataMap["id"].toString()
                    // Replaces the reviews fragment for this trip on every load.
                    getReviews(dataMap["id"].toString())

                    // Each entry becomes a ChargesModel. An empty list hides the whole charges
                    // panel.
                    val additionalCharges = dataMap["additonal_charge"] as List<Map<*, *>>
                    if (additionalCharges.isNotEmpty()) {
                        relTaxi.visibility = View.VISIBLE
                        txtOriginalPrice.text =
                            "${preferences.getString(CURRENCY_CODE, "")}${dataMap["o_price"].toString().toRoundedDouble()}"

                        txtSubTotal.text =
                            "${preferences.getString(CURRENCY_CODE, "")}${dataMap["price"].toString().toRoundedDouble()}"

                        val chargeList = ArrayList<ChargesModel>()
                        additionalCharges.forEach {
                            chargeList.add(ChargesModel(
                                it["id"].toString(),
                                it["extra_name"].toString(),
                                it["extra_price"].toString(),
                                it["meterFlag"].toString()
                            ))
                        }
                        // Metered charges are listed first
                        val list = chargeList.sortedByDescending {
                            // meter_flag is text, so "1" sorts above "0". The sort is stable, so
                            // each group keeps the order the server sent.
                            it.meter_flag
                        }

                        // A charge counts as metered only when its flag is exactly "1". Any
                        // metered charge hides the original price and is reported to the adapter.
                        val meterList = chargeList.filter {
                            it.meter_flag == "1"
                        }
                        if (meterList.isNotEmpty()) {
                            originalPrice.visibility=View.GONE
                            txtOriginalPrice.visibility=View.GONE
                        } else {
                            originalPrice.visibility=View.VISIBLE
                            txtOriginalPrice.visibility=View.VISIBLE
                        }

                        // The adapter gets the sorted list together with the flag for metered
                        // charges.
                        recyclerCharges.adapter = AdditionalChargeAdapter(
                            this@BookingTransferDetails, list, meterList.isNotEmpty()
                        )
                    } else {
                        relTaxi.visibility = View.GONE
                    }
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }
            })
    }

    /**
     * clear() removes every overlay, including the route line, before the camera moves to the
     * start at zoom 12 and the two markers are added. The end point can fall outside the view.
     */
    fun animateCameraToLatLng(startLatLng: LatLng, endLatLng: LatLng) {
        if (myMap != null) {
            myMap!!.run {
                clear()
                animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder()
                            .target(startLatLng)
                            .zoom(12f)
                            .build()
                    )
                )
                addMarker(
                    MarkerOptions().position(startLatLng).title("Start Location").icon(
                        BitmapDescriptorFactory.fromResource(
                            R.drawable.start_location
                        )
                    )
                )
                addMarker(
                    MarkerOptions().position(endLatLng).title("End Location").icon(
                        BitmapDescriptorFactory.fromResource(
                            R.drawable.end_location
                        )
                    )
                )
            }
        } else {
            // onMapReady draws only the polyline, not the markers. The markers therefore appear
            // only when this method runs again after the map is ready, as it does from
            // getDirection.
            mapFragment!!.getMapAsync(this)
        }


    }

    /**
     * Puts a new reviews fragment into reviewContainer, replacing any earlier one.
     */
    internal fun getReviews(tour_id: String) {
        val fragmentReview = FragmentReview.newInstance(tour_id, "", true, true)
        supportFragmentManager.beginTransaction().replace(R.id.reviewContainer, fragmentReview).commit()
    }

    /**
     * Sends the booking id from the intent, the user id, the rating, the review text, an empty
     * string and the login token.
     */
    private fun addReview(rating: String, review: String) {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        service.addReview(
            intent.getStringExtra(TAG)!!,
            preferences.getString(USER_ID, "")!!,
            rating,
            review,
            "",
            preferences.getString(USER_LOGIN_TOKEN, "")!!
        )
            .enqueue(object : CallBack(this, true) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    showSnakbar(root, serverError)
                    t.printStackTrace()
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    // Reloading recomputes whether the add-review link is shown.
                    getBookingDetails()
                    showSnakbar(root, errorMessage)
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }
            })
    }

    /**
     * Calls the Google Directions endpoint with "lat,lng" strings for both ends and the maps key
     * from resources, then draws the returned overview route.
     */
    internal fun getDirection(
        origin: String,
        dest: String,
        startLong: Double,
        startLat: Double,
        endLat: Double,
        endLong: Double
    ) {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        service.getJson(
            "https://maps.googleapis.com/maps/api/directions/json",
            "$startLat,$startLong",
            "$endLat,$endLong",
            getString(R.string.google_maps_key)
        )
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        val json = JSONObject(response.body()!!.string())
                        try {
                            val routes: JSONArray = json.getJSONArray("routes")
                            // Each route overwrites routeList and redraws the map, so the last
                            // route in the array is the one left on screen.
                            for (i in 0 until routes.length()) {
                                val route: JSONObject = routes.getJSONObject(i)
                                val overviewPolylines: JSONObject =
                                    route.getJSONObject("overview_polyline")
                                val encodedString: String = overviewPolylines.getString("points")
                                // routeList receives the points decoded from the route's encoded
                                // overview polyline.
                                routeList = decodePoly(encodedString)
                                // The order matters: animateCameraToLatLng clears the map and adds
                                // the markers, and onMapReady then adds the line. In the reverse
                                // order, the clear would erase the new route.
                                animateCameraToLatLng(
                                    LatLng(startLat, startLong),
                                    LatLng(endLat, endLong)
                                )
                                onMapReady(myMap!!)
                                Log.e("points",encodedString)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // A response that is not successful is only logged, and the map keeps its
                        // markers without a route.
                        Log.e(TAG, "Response Code : "+response.code())
                    }
                }
                // Network failures are only printed, so no route is drawn.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    t.printStackTrace()
                }
            })
    }
}
