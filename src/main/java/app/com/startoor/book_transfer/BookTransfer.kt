/*
 * Runs in one of two modes, chosen by whether the launching intent has rideTypeKey. In booking
 * mode, transferModel is filled step by step: the vehicle spinner and both place pickers call
 * getDistance, which gets the route from the Google directions service and then calls getFare. A
 * non-empty fare lets the promo and book buttons proceed, and booking passes through an optional
 * card hold to DriverList and then BookingConfirmation. In trip mode, TripRepo reports the trip's
 * status; this screen then either polls the driver's location every 3 seconds or leaves through
 * moveOn.
 */
package app.com.startoor.book_transfer

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.MyOffer
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.REQUEST_CODE_PROMO
import app.com.startoor.extras.REQUEST_DROP
import app.com.startoor.extras.REQUEST_PICK
import app.com.startoor.extras.autoCompleteActivity
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showDatePicker
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showTimePicker
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.models.DriverModel
import app.com.startoor.models.FacilityModel
import app.com.startoor.models.TransferModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.payment.JudoPayConfig
import app.com.startoor.payment.SelectPaymentMode
import app.com.startoor.repo.TripRepo
import com.google.android.libraries.places.widget.Autocomplete
import com.judopay.model.Receipt
import kotlinx.android.synthetic.main.activity_book_transfer.*
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * With rideTypeKey ("0" ride now, "1" ride later) the booking form, which ends in DriverList and
 * BookingConfirmation. Otherwise the trip: with startTrip the given trip, else the user's current
 * one; a started trip ("3") is shown here with FragmentOnGoingTrip, any other status goes on to
 * its own screen.
 */
class BookTransfer : DrawerActivity() {
    /**
     * Overwritten in place by each successful location poll rather than replaced.
     */
    var driverLocation = Location("")
    /**
     * Filled field by field as the form is used, and handed whole to DriverList and
     * BookingConfirmation. An empty fare means the route has not yet been priced.
     */
    var transferModel = TransferModel()
    var driver: DriverModel? = null
    /**
     * handler and runnable are set only in trip mode, by showTrip, and are what onDestroy uses to
     * stop the poll.
     */
    var handler: Handler? = null
    var runnable: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the trip view turns the drawer off, and it does so before the layout is set.
        if (!intent.hasExtra("rideTypeKey")) useDrawer(false)
        setContentView(R.layout.activity_book_transfer)
        if (intent.hasExtra("rideTypeKey")) {
            useBackButton()
            transferModel.rideType = intent.getStringExtra("rideTypeKey")!!
            // Payment starts as "1", which paymentLabel shows as cash until SelectPaymentMode
            // returns another mode under request 1001.
            transferModel.mode_of_payment = "1"
            setTitleOnly(getLanguageValue(if (transferModel.rideType == "1") "Ride Later" else "Ride Now"))
            findViews()
            // The two requests run independently, so nothing waits for the facilities list.
            getVehicleTypes()
            getFacilities()
        } else {
            setTitleOnly(getLanguageValue("On going trip"))
            layoutForm.visibility = View.GONE
            loadTrip()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the runnable would keep reposting itself every 3 seconds after the screen
        // is gone.
        if (runnable != null) handler?.removeCallbacks(runnable!!)
    }

    private fun findViews() {
        // The date and time rows show only for a ride later, matching the check in btnBook.
        layoutRideLater.visibility = if (transferModel.rideType == "1") View.VISIBLE else View.GONE
        txtPaymentMode.text = paymentLabel()
        txtPromo.text = getLanguageValue(txtPromo.text.toString())
        btnBook.text = getLanguageValue(btnBook.text.toString())
        txtPickup.setSafeOnClickListener { autoCompleteActivity(REQUEST_PICK, this) }
        txtDrop.setSafeOnClickListener { autoCompleteActivity(REQUEST_DROP, this) }
        // btnBook reads txtDate.tag and txtTime.tag, not the text, so a chosen date or time
        // reaches the booking only through the tags.
        txtDate.setSafeOnClickListener { showDatePicker(txtDate) }
        txtTime.setSafeOnClickListener { showTimePicker(txtTime) }
        txtPaymentMode.setSafeOnClickListener {
            startActivityForResult(Intent(this, SelectPaymentMode::class.java), 1001)
        }
        txtPromo.setSafeOnClickListener {
            // The offer screen gets the current fare as the original price and an empty tour id,
            // so a promo can only be applied once a route is priced.
            if (transferModel.fare.isEmpty())
                showSnakbar(relContainer, getLanguageValue("Select pick-up and drop location"))
            else startActivityForResult(
                Intent(this, MyOffer::class.java).putExtra("isAppliable", true)
                    .putExtra(MyOffer.originalPriceKey, transferModel.fare)
                    .putExtra(MyOffer.tourIdKey, "").putExtra(MyOffer.typeKey, "5"),
                REQUEST_CODE_PROMO
            )
        }
        btnBook.setSafeOnClickListener {
            if (transferModel.fare.isEmpty())
                showSnakbar(relContainer, getLanguageValue("Select pick-up and drop location"))
            else if (transferModel.rideType == "1" && (txtDate.tag == null || txtTime.tag == null))
                showSnakbar(relContainer, getLanguageValue("Select date and time"))
            else {
                transferModel.no_of_passenger = edtPassenger.text.toString()
                // a ride now is booked for the moment it is asked for
                transferModel.booking_date = if (transferModel.rideType == "1") txtDate.tag.toString()
                else SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
                transferModel.booking_time = if (transferModel.rideType == "1") txtTime.tag.toString()
                else SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Date())
                // a card payment is held first; the trip is charged against the hold when it ends
                if (transferModel.mode_of_payment == "2")
                    // The hold is for the stored PAYMENT_HOLD_PRICE, not for the fare. Its outcome
                    // comes back under request 201 in onActivityResult, and only a receipt there
                    // leads on to chooseDriver.
                    JudoPayConfig(this).preAuth(preferences.getString("PAYMENT_HOLD_PRICE", "")!!)
                else chooseDriver()
            }
        }
    }

    /**
     * Any mode other than "2" or "3" shows as cash, the starting "1" included.
     */
    private fun paymentLabel() = getLanguageValue(
        when (transferModel.mode_of_payment) {
            "2" -> "Credit/Debit Card"
            "3" -> "Wallet"
            else -> "Cash"
        }
    )

    private fun chooseDriver() {
        // Request 1500: DriverList returns the chosen driver and fare, and onActivityResult then
        // opens BookingConfirmation.
        startActivityForResult(Intent(this, DriverList::class.java).putExtra("transferModel", transferModel), 1500)
    }

    private fun getVehicleTypes() {
        ServiceGenerator.createService(ApiClient::class.java)
            .getVehicleTypes(preferences.getString("USER_LOGIN_TOKEN", "")!!)
            .enqueue(object : CallBack(this, true) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(relContainer, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    showSnakbar(relContainer, serverError)
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    // The rows are the names in server order, so the selected position indexes
                    // straight back into data for the matching id.
                    spinnerVehicle.adapter = ArrayAdapter(this@BookTransfer,
                        android.R.layout.simple_spinner_dropdown_item, data.map { it["name"].toString() })
                    spinnerVehicle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // Every selection stores the type's id and name and asks for a new
                            // price. getDistance returns early until both places are also picked.
                            transferModel.vehicle_type = data[position]["id"].toString()
                            transferModel.car_type = data[position]["name"].toString()
                            getDistance()
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(relContainer, errorMessage)
                }
            })
    }

    private fun getFacilities() {
        ServiceGenerator.createService(ApiClient::class.java)
            .facility(preferences.getString("USER_LOGIN_TOKEN", "")!!)
            .enqueue(object : CallBack(this, false) {
                // Failures here are silent, and the form still works without any facility
                // checkboxes.
                override fun onServerFailure(errorMessage: String) {}

                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    data.forEach { row ->
                        val facility = FacilityModel(row["id"].toString(), row["facility_name"].toString(), row["facility_img"].toString())
                        // One checkbox per facility row. Ticking adds that FacilityModel to
                        // transferModel.facilityList and unticking removes the same object, so the
                        // list follows the ticked boxes.
                        layoutFacilities.addView(CheckBox(this@BookTransfer).apply {
                            text = facility.name
                            setOnCheckedChangeListener { _, checked ->
                                if (checked) transferModel.facilityList.add(facility) else transferModel.facilityList.remove(facility)
                            }
                        })
                    }
                }

                override fun onStatusFailure(status: String, errorMessage: String) {}
            })
    }

    /** Distance and time of the route (Google directions), then the fare for them. */
    private fun getDistance() {
        // This is called from all three inputs, so it passes once pick-up, drop and vehicle are
        // all set, and again on any later change to one of them.
        if (transferModel.arrival_lat.isEmpty() || transferModel.departure_lat.isEmpty() || transferModel.vehicle_type.isEmpty()) return
        // The arrival fields hold the pick-up and the departure fields hold the drop, as
        // onActivityResult sets them.
        ServiceGenerator.createService(ApiClient::class.java, this).getJson(
            "https://maps.googleapis.com/maps/api/directions/json",
            "${transferModel.arrival_lat},${transferModel.arrival_lang}",
            "${transferModel.departure_lat},${transferModel.departure_lang}",
            getString(R.string.google_maps_key)
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (!response.isSuccessful) {
                    showSnakbar(relContainer, serverError)
                    return
                }
                // The first leg of the first route supplies both the distance and the duration.
                val leg = JSONObject(response.body()!!.string()).getJSONArray("routes").getJSONObject(0)
                    .getJSONArray("legs").getJSONObject(0)
                // distance.value is in metres; for example, 12345 becomes 12.345, which
                // toRoundedDouble then formats as the km sent to getFare.
                transferModel.km = (leg.getJSONObject("distance").getDouble("value") / 1000).toString().toRoundedDouble()
                // time keeps the service's readable duration text, and getFare sends it as it is.
                transferModel.time = leg.getJSONObject("duration").getString("text")
                txtDistance.text = "${leg.getJSONObject("distance").getString("text")}, ${transferModel.time}"
                getFare()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
                showSnakbar(relContainer, serverError)
            }
        })
    }

    private fun getFare() {
        ServiceGenerator.createService(ApiClient::class.java).getEstimateFare(
            transferModel.km, "", preferences.getString("stateName", "")!!, transferModel.time,
            transferModel.vehicle_type, transferModel.car_type,
            preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!
        ).enqueue(object : CallBack(this, true) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(relContainer, serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // Setting fare is what lets the promo and book buttons get past their empty-fare
                // checks. DriverList's fare replaces it later, under request 1500.
                transferModel.fare = data[0]["fare"].toString()
                txtFare.text = preferences.getString("CURRENCY_CODE", "") + transferModel.fare.toRoundedDouble()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 201 is handled before the RESULT_OK filter below, because a declined hold still
        // needs its dialog.
        if (requestCode == 201) {
            // the card hold: its receipt goes with the booking
            if (resultCode == Activity.RESULT_OK) {
                val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")!!
                transferModel.isHold = "hold"
                transferModel.receiptId = receipt.receiptId
                chooseDriver()
            } else AlertDialog.Builder(this)
                .setTitle(getString(R.string.payment_declined))
                .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                .create().show()
            return
        }
        // Any other request that did not succeed is ignored, so earlier choices stay in place.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_PICK, REQUEST_DROP -> {
                val place = Autocomplete.getPlaceFromIntent(data!!)
                if (requestCode == REQUEST_PICK) {
                    // The pick-up goes into the arrival fields and the drop into the departure
                    // fields; getDistance then prices the route once both exist.
                    transferModel.arrival = place.address!!
                    transferModel.arrival_lat = place.latLng!!.latitude.toString()
                    transferModel.arrival_lang = place.latLng!!.longitude.toString()
                    txtPickup.text = transferModel.arrival
                } else {
                    transferModel.departure = place.address!!
                    transferModel.departure_lat = place.latLng!!.latitude.toString()
                    transferModel.departure_lang = place.latLng!!.longitude.toString()
                    txtDrop.text = transferModel.departure
                }
                getDistance()
            }
            1001 -> {
                transferModel.mode_of_payment = data!!.getStringExtra("paymentMode")!!
                // When no cardId comes back, card_id is set to empty rather than keeping an
                // earlier card.
                transferModel.card_id = data.getStringExtra("cardId") ?: ""
                txtPaymentMode.text = paymentLabel()
            }
            // The promo and discounted price are stored on the model; fare itself is left
            // unchanged here.
            REQUEST_CODE_PROMO -> data!!.getBundleExtra("result")!!.apply {
                transferModel.promo = getString("promo")!!
                transferModel.discounted_price = getString("discountedPrice")!!
                txtPromo.text = "${getString("promoCode")} ${getLanguageValue("applied")}"
            }
            1500 -> {
                val driver = data!!.getBundleExtra("data")!!
                transferModel.driverID = driver.getString("id")!!
                // The chosen driver's fare replaces the estimate before the model goes to
                // BookingConfirmation. This screen stays open beneath it.
                transferModel.fare = driver.getString("fare")!!
                startActivity(Intent(this, BookingConfirmation::class.java).putExtra("transferModel", transferModel))
            }
        }
    }

    private fun loadTrip() {
        val repo = TripRepo(this)
        repo.listener = object : TripRepo.ApiListener {
            override fun onFailure(errorMessage: String) {
                startActivity(Intent(this@BookTransfer, Dashboard::class.java))
                // Any failure leaves trip mode for a new Dashboard and closes this task.
                finishAffinity()
            }

            override fun onReceiveCurrentTrip(tripId: String, bookingStatus: String) {
                moveOn(tripId, bookingStatus)
            }

            override fun onReceiveBookingStatus(bookingStatus: String, driverModel: DriverModel) {
                if (bookingStatus == "3") showTrip(driverModel) else moveOn(driverModel.tripId, bookingStatus)
            }
        }
        // tripIdIntent is tried first, then inster_id.
        val tripId = intent.getStringExtra("tripIdIntent") ?: intent.getStringExtra("inster_id")
        // A given id is used only together with startTrip. Otherwise the server is asked for the
        // user's current trip.
        if (intent.getBooleanExtra("startTrip", false) && tripId != null)
            repo.getTripBookingStatus(tripId, preferences.getString("stateName", "")!!)
        else repo.getCurrentTrip(preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!)
    }

    /** The screen of a trip that has not started, or is over. */
    private fun moveOn(tripId: String, bookingStatus: String) {
        // Any status not listed falls through to the Dashboard.
        val screen = when (bookingStatus) {
            "1", "2", "13", "16" -> PickUpArriving::class.java
            "4", "6" -> CompleteTrip::class.java
            "7", "12" -> CancelTrip::class.java
            "9", "10", "14", "15" -> RideLaterSuccess::class.java
            else -> Dashboard::class.java
        }
        // finishAffinity then closes this screen and those below it in the task, so back does not
        // return here.
        startActivity(Intent(this, screen).putExtra("tripIdIntent", tripId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        finishAffinity()
    }

    private fun showTrip(driverModel: DriverModel) {
        driver = driverModel
        // replace leaves a single trip fragment in containerTrip.
        supportFragmentManager.beginTransaction()
            .replace(R.id.containerTrip, FragmentOnGoingTrip.getInstance(driverModel)).commit()
        handler = Handler()
        runnable = object : Runnable {
            override fun run() {
                getDriverLocation()
                // Reposts after each request is sent, not after it answers, so requests go out
                // every 3 seconds and can overlap.
                handler!!.postDelayed(this, 3000)
            }
        }
        // The first poll runs at once, and later ones follow the 3-second delay.
        handler!!.post(runnable!!)
    }

    /** The driver's position, which FragmentOnGoingTrip measures the remaining distance from. */
    private fun getDriverLocation() {
        ServiceGenerator.createService(ApiClient::class.java)
            .getDriverLocation(driver!!.id, preferences.getString("USER_LOGIN_TOKEN", "")!!)
            .enqueue(object : CallBack(this, false) {
                override fun onServerFailure(errorMessage: String) {}

                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                }

                // a reply with no position, or without both coordinates, waits for the next one
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    // The longitude is parsed into a local first, so neither coordinate is written
                    // unless both parse.
                    val longitude = data.firstOrNull()?.get("lang").toString().toDoubleOrNull() ?: return
                    driverLocation.latitude = data[0]["lat"].toString().toDoubleOrNull() ?: return
                    driverLocation.longitude = longitude
                }

                override fun onStatusFailure(status: String, errorMessage: String) {}
            })
    }
}
