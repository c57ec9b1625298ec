/*
 * Gathers the pickup and drop details for a private tour, validates them, and fetches the matching
 * tour companies. Pickup and drop places come back from SelectCityActivity through
 * onActivityResult. A pickup place also starts a Google geocode lookup, which fills city, state
 * and country. The time pickers first fetch the server time, which is kept in mcurrentTime and
 * later used to check how soon the pickup is. On submit, the city name is resolved to an ID
 * through CityRepo, or the stored current city ID is used instead, then getPersonalTour posts the
 * request and opens PersonalTour with the results.
 */
package app.com.startoor.booktour

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.core.view.MenuItemCompat

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.Notification
import app.com.startoor.common.SelectCityActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.CalToYMD
import app.com.startoor.extras.DateTimetoHms
import app.com.startoor.extras.DateTimetoYMD
import app.com.startoor.extras.LocationManager
import app.com.startoor.extras.serverError
import app.com.startoor.extras.getTimeDiffInMin
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.timeAmPm
import app.com.startoor.extras.timeToH
import app.com.startoor.extras.timeToMin
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.extras.utcDateTimeToLocalDateTime
import app.com.startoor.extras.validateEmpty
import app.com.startoor.extras.ymdToCal
import app.com.startoor.extras.ymdToDMMY
import app.com.startoor.models.GeocodeResultModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.repo.CityRepo
import app.com.startoor.repo.ServerTimeRepo
import app.com.startoor.models.PrivateTourModel

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_schedule_personal_tour.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SchedulePersonalTour : DrawerActivity(), LocationManager.LocationListener {

    /**
     * Request codes passed to SelectCityActivity so that onActivityResult can tell a pickup result
     * from a drop result.
     */
    val REQUEST_PICK = 101
    val REQUEST_DROP = 102
    val TAG = "SchedulePersonalTour"

    /**
     * Connected in findViews. Each fix it reports arrives in onReceiveLocation.
     */
    var locationManager: LocationManager? = null
    /**
     * Pickup coordinates and formatted address stay empty until a pickup place is returned. They
     * are copied into every PrivateTourModel built in getPersonalTour.
     */
    var lat = ""
    var lng = ""
    var address = ""
    /**
     * Drop coordinates and formatted address, filled the same way from the REQUEST_DROP result.
     */
    var droplat = ""
    var droplng = ""
    var dropaddress = ""
    /**
     * Set only when the booking button passes validation: "1" for with guide, "0" for without, and
     * empty if neither radio button is checked.
     */
    var withGuide = ""

    /**
     * Filled by geocoderGogoleApi from the pickup place and cleared whenever a new pickup is
     * chosen. An empty city makes the submit step fall back to the saved current city ID.
     */
    var city: String = ""
    var state: String = ""
    var country: String = ""

    var txtNotification: TextView? = null
    /**
     * Server time converted to local time, stored each time a time picker opens. The submit step
     * compares it with the chosen pickup, so it only holds a value after a time picker has loaded
     * the server time at least once.
     */
    var mcurrentTime: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_personal_tour)
        setTitleOnly(getLanguageValue("Private Tour".toLanguageKey()))
        useBackButton()
        findViews()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_tour, menu)
        val notification = menu!!.findItem(R.id.action_notification)

        // A custom action view receives taps itself, so the click is passed on to
        // onOptionsItemSelected by hand. txtNotification has to be assigned before the badge is
        // refreshed, because onUpdateNotificationCount reads it with !!.
        MenuItemCompat.getActionView(notification).apply {
            txtNotification = findViewById(R.id.cart_badge)
            onUpdateNotificationCount()
            this.setOnClickListener {
                onOptionsItemSelected(notification)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onUpdateNotificationCount() {
        super.onUpdateNotificationCount()
        notificationBadge = preferences.getInt("NOTIFICATION_COUNT_USER", 0)
        Log.e(TAG, "onUpdateNotificationCount : $notificationBadge")
        if (notificationBadge == 0) {
            txtNotification!!.visibility = View.GONE
        } else {
            // Counts above 99 are shown as 99; for example, a stored count of 140 shows "99".
            txtNotification!!.text = Math.min(notificationBadge, 99).toString()
            txtNotification!!.visibility = View.VISIBLE
        }
    }

    private fun findViews() {

        setlanguageValues()

        // The activity acts as both the context and the listener, so location fixes come back
        // through onReceiveLocation.
        locationManager = LocationManager(this, this)
        locationManager?.connect()

        // The stored tag, not the displayed text, reopens the picker on the date already chosen.
        // Only the pickup picker passes true, which blocks past days and clears the drop date when
        // a new pickup date is picked.
        edtDate.setSafeOnClickListener { showDatePicker(this, edtDate, if (edtDate.tag == null) Calendar.getInstance() else edtDate.tag.toString().ymdToCal(), true) }

        edtDropDate.setSafeOnClickListener { showDatePicker(this, edtDropDate, if (edtDropDate.tag == null) Calendar.getInstance() else edtDropDate.tag.toString().ymdToCal()) }

        // If a time was already chosen, its hour and minute are read from the tag (for example
        // "14:5:00" gives 14 and 5) so the picker reopens there.
        edtTime.setSafeOnClickListener {
            val date: String = if (edtDate.tag == null) "" else edtDate.tag.toString()

            if (edtTime.tag != null)
                showTimePicker(this, edtTime, date, edtTime.tag.toString().timeToH().toInt(), edtTime.tag.toString().timeToMin().toInt())
            else
                showTimePicker(this, edtTime, date)
        }

        edtDropTime.setSafeOnClickListener {

            val date: String = if (edtDropDate.tag == null) "" else edtDropDate.tag.toString()

            if (edtDropTime.tag != null)
                showTimePicker(this, edtDropTime, date, edtDropTime.tag.toString().timeToH().toInt(), edtDropTime.tag.toString().timeToMin().toInt())
            else
                showTimePicker(this, edtDropTime, date)
        }


        // Both location fields open the same city picker. Only the request code decides whether
        // the result fills the pickup or the drop fields.
        edtPickUpLocation.setSafeOnClickListener {
            startActivityForResult(
                Intent(this, SelectCityActivity::class.java)
                    .putExtra("needFullAddKey", true), REQUEST_PICK
            )
        }

        edtDropLocation.setSafeOnClickListener {
            startActivityForResult(
                Intent(this, SelectCityActivity::class.java)
                    .putExtra("needFullAddKey", true), REQUEST_DROP
            )
        }

        btnPersonalTour.setSafeOnClickListener {

            // The checks run in order and only the first failing one shows a message. The time
            // checks read tags, which are set in the same step as the text, so by the time they
            // run both tags hold values.
            when {
                edtDate.text.trim().isEmpty() -> {
                    root.showSnakbar(getLanguageValue("Select Date".toLanguageKey()))
                }
                edtTime.text.trim().isEmpty() -> {
                    root.showSnakbar(getLanguageValue("Select time".toLanguageKey()))
                }
                edtPickUpLocation.text.trim().isEmpty() -> {
                    root.showSnakbar(getLanguageValue("Select pickup location".toLanguageKey()))
                }
                edtDropDate.text.trim().isEmpty() -> {
                    root.showSnakbar(getLanguageValue("Select Drop Date"))
                }
                edtDropTime.text.trim().isEmpty() -> {
                    root.showSnakbar(getLanguageValue("Select drop time"))
                }
                edtDropLocation.text.trim().isEmpty() -> {
                    root.showSnakbar(getLanguageValue("Select drop location".toLanguageKey()))
                }

                // Applies only when the pickup date is the server's current date.
                // getTimeDiffInMin, between the server time and the chosen pickup time, must come
                // to at least 60 minutes.
                edtDate.tag == mcurrentTime.DateTimetoYMD() && getTimeDiffInMin(mcurrentTime.DateTimetoHms(), edtTime.tag.toString()) < 60 -> {
                    relContainer.showSnakbar(getLanguageValue("You can book your ride after 2 hours from now."))
                }

                // Applies only to a same-day trip, where getTimeDiffInMin between the pickup and
                // drop times must be at least 60. Drops on a later date skip this check.
                edtDate.tag == edtDropDate.tag && getTimeDiffInMin(edtTime.tag.toString(), edtDropTime.tag.toString()) < 60 -> {
                    relContainer.showSnakbar(getLanguageValue("End time must be 1 hour after start time"))
                }

                edtPlaces.validateEmpty() -> {
                    root.showSnakbar(getLanguageValue("Enter places to visit"))
                }
                else -> {
                    withGuide = when {
                        rdbWithGuide.isChecked -> "1"
                        rdbWithOutGuide.isChecked -> "0"
                        else -> ""
                    }

                    val cityRepo = CityRepo(this)
                    // The callback's state and country IDs are not used here. getPersonalTour
                    // receives the state and country names held in the activity fields.
                    cityRepo.setCityIdListener(object : CityRepo.CityIdListener {
                        override fun onReceiveCityId(cityId: String, stateId: String, countryId: String) {
                            moveToPersonTourList(cityId, edtPlaces.text.trim().toString())
                        }
                    })

                    // A city is present only if the geocode answer for the current pickup has
                    // already arrived. Until then, the ID saved under "currentCityID" is used
                    // instead.
                    if (city.isNotEmpty())
                        cityRepo.getCityIdFromName(city, state, country, preferences.getString("USER_LOGIN_TOKEN", "")!!)
                    else
                        moveToPersonTourList(preferences.getString("currentCityID", "")!!, edtPlaces.text.trim().toString())
                }
            }
        }
    }

    /**
     * Joins each date tag and time tag with a space, for example a date tag followed by "
     * 9:30:00". A missing tag adds an empty part, but validation normally prevents that.
     */
    internal fun moveToPersonTourList(cityId: String, places: String) {

        val date: String = if (edtDate.tag == null) "" else edtDate.tag.toString()
        val time: String = if (edtTime.tag == null) "" else edtTime.tag.toString()
        val dropDate: String = if (edtDropDate.tag == null) "" else edtDropDate.tag.toString()
        val dropTime: String = if (edtDropTime.tag == null) "" else edtDropTime.tag.toString()


        getPersonalTour("$date $time", "$dropDate $dropTime", withGuide, address, dropaddress, cityId, state, country, places)
    }

    private fun setlanguageValues() {

        // Each label's text from the layout is turned into a key and replaced by the value for the
        // current language, so this has to run before any label is changed in code.
        txtTitle.text = getLanguageValue(txtTitle.text.toLanguageKey())

        txtDropTitle.text = getLanguageValue(txtDropTitle.text.toLanguageKey())

        txtSelectDate.text = getLanguageValue(txtSelectDate.text.toLanguageKey())

        txtSelectDropDate.text = getLanguageValue(txtSelectDropDate.text.toLanguageKey())

        txtSelectTime.text = getLanguageValue(txtSelectTime.text.toLanguageKey())

        txtSelectDropTime.text = getLanguageValue(txtSelectDropTime.text.toLanguageKey())

        txtPickUpLocation.text = getLanguageValue(txtPickUpLocation.text.toLanguageKey())

        txtDropLocation.text = getLanguageValue(txtDropLocation.text.toLanguageKey())

        rdbWithGuide.text = getLanguageValue(rdbWithGuide.text.toLanguageKey())

        rdbWithOutGuide.text = getLanguageValue(rdbWithOutGuide.text.toLanguageKey())

        btnPersonalTour.text = getLanguageValue(btnPersonalTour.text.toLanguageKey())

        txtPlaces.text = getLanguageValue(txtPlaces.text.toLanguageKey())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_notification -> startActivity(Intent(this, Notification::class.java))

        }

        // Returns true for every item, including those not handled above.
        return true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                // Missing coordinate extras fall back to 0.0. The address and place_id extras are
                // read with !!, so a RESULT_OK without them throws.
                val latLng = LatLng(data!!.getDoubleExtra("lat", 0.0), data.getDoubleExtra("lng", 0.0))
                lat = latLng.latitude.toString()
                lng = latLng.longitude.toString()
                address = data.getStringExtra("formattedAdd")!!
                val placeId = data.getStringExtra("place_id")

                edtPickUpLocation.text = address
                // The old city, state and country are cleared first, so a submit made before the
                // new geocode answer arrives uses the saved city ID instead of stale names.
                city = ""
                state = ""
                country = ""

                geocoderGogoleApi(placeId!!)
            }
        } else if (requestCode == REQUEST_DROP) {
            if (resultCode == Activity.RESULT_OK) {
                val latLng = LatLng(data!!.getDoubleExtra("lat", 0.0), data.getDoubleExtra("lng", 0.0))
                droplat = latLng.latitude.toString()
                droplng = latLng.longitude.toString()
                // No geocode lookup runs for the drop place, so the city used for the request
                // always comes from the pickup.
                dropaddress = data.getStringExtra("formattedAdd")!!

                edtDropLocation.text = dropaddress
            }
        } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
            val status = Autocomplete.getStatusFromIntent(data!!)
            Log.e(TAG, "status : RESULT_ERROR : $status")
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.e(TAG, "status : RESULT_CANCELED")
        }
    }

    private fun showDatePicker(context: Context, txtDate: TextView, cal: Calendar, isStartDate: Boolean = false) {
        // This Calendar keeps the current time of day, and set() replaces only the year, month and
        // day. The same instance serves as the minimum date for the pickup picker.
        val calendar = Calendar.getInstance()

        val datePicker = DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    calendar.set(year, month, dayOfMonth)

                    val ymd = calendar.CalToYMD()
                    txtDate.tag = ymd
                    // The tag holds the machine-readable date used in validation and in the
                    // request. The text holds the display form.
                    txtDate.text = ymd.ymdToDMMY()

                    // a new start date invalidates the chosen drop date
                    if (isStartDate) edtDropDate.apply {
                        tag = null
                        text = ""
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        // The dialog cannot be dismissed by back or by touching outside it; only its buttons close
        // it.
        datePicker.setCancelable(false)

        if (isStartDate)
            // For the pickup, days before today are blocked. For the drop, days before the chosen
            // pickup date are blocked, and there is no lower limit if no pickup date is set yet.
            datePicker.datePicker.minDate = calendar.timeInMillis
        else {
            if (edtDate.tag != null) datePicker.datePicker.minDate = edtDate.tag.toString().ymdToCal().timeInMillis
        }

        datePicker.setTitle(getLanguageValue("Select Date"))
        val window = datePicker.getWindow()
        if (window != null)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        datePicker.show()

    }

    /**
     * h and m default to -1, which means no earlier choice. In that case the current server hour
     * and minute are used.
     */
    private fun showTimePicker(context: Context, txtTime: TextView, date: String, h: Int = -1, m: Int = -1) {

        var hour = 0
        var minute = 0

        // the picker opens at the time already chosen (h, m), else at the current server time
        ServerTimeRepo(this).getServerDateTime(object : ServerTimeRepo.ServerTimeListener {


            // The dialog is built only after the server replies, so each open waits for a network
            // call. On failure, a message is shown and no picker appears.
            override fun onReceiveTime(dateTime: String) {

                mcurrentTime = dateTime.utcDateTimeToLocalDateTime()

                hour = if (h != -1) h else mcurrentTime.DateTimetoHms().timeToH().toInt()
                minute = if (m != -1) m else mcurrentTime.DateTimetoHms().timeToMin().toInt()

                TimePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                    txtTime.tag = "$hourOfDay:$minute:00"
                    txtTime.text = txtTime.tag.toString().timeAmPm()
                }, hour, minute, false).apply {
                    this.setTitle(getLanguageValue("Select Time"))
                    val window = this.getWindow()
                    if (window != null)
                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    this.show()
                }
            }

            override fun onFailure(errorMessage: String) {
                relContainer.showSnakbar(errorMessage)
            }
        })



    }

    private fun getPersonalTour(pickDateTime: String,
                                dropDateTime: String,
                                guide: String,
                                address: String,
                                dropAdd: String,
                                cityId: String,
                                state: String,
                                country: String,
                                places: String) {

        ServiceGenerator.createService(ApiClient::class.java)
            .privateTourCompanyList(pickDateTime,
                dropDateTime,
                guide,
                address,
                dropAdd,
                cityId,
                state,
                country,
                places,
                preferences.getString("USER_LOGIN_TOKEN", "")!!)
            .enqueue(object : CallBack(this) {

                override fun onServerFailure(errorMessage: String) {
                    root.showSnakbar(errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    root.showSnakbar(serverError)
                    t.printStackTrace()
                }

                // Each map in the response becomes one PrivateTourModel. Because Kotlin's toString
                // on null gives "null", a missing key shows up as the text "null" rather than
                // failing. The total, final price and final_price fields all take the same
                // final_price value.
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    val companyList = arrayListOf<PrivateTourModel>()

                    for (companyItem in data) {
                        companyList.add(
                            PrivateTourModel(companyItem["company_id"].toString(),
                                ApiClient.COMPANY_IMAGE_URL + companyItem["profile_pic"],
                                "${companyItem["first_name"]} ${companyItem["last_name"]}",
                                withGuide,
                                companyItem["car_model"].toString(),
                                companyItem["car_image"].toString(),
                                companyItem["seater"].toString(),
                                companyItem["final_price"].toString(),
                                companyItem["vehicle_id"].toString(),
                                address,
                                lat, lng, pickDateTime,
                                dropAdd, droplat, droplng, dropDateTime,
                                companyItem["price_per_hour"].toString(),
                                companyItem["guide_price_per_hour"].toString(),
                                companyItem["total_hours"].toString(),
                                total_price = companyItem["final_price"].toString(),
                                finalPrice = companyItem["final_price"].toString(),
                                taxCalAmount = companyItem["cal_amount"].toString(),
                                taxName = companyItem["tax_name"].toString(),
                                taxPer = companyItem["tax_val"].toString(),
                                tourId = companyItem["tour_id"].toString(),
                                placesToVisit = places,
                                description = companyItem["tr_description"].toString()))
                    }

                    // PersonalTour opens even when the list is empty. The list travels as a
                    // parcelable extra under the key that PersonalTour supplies.
                    startActivity(Intent(this@SchedulePersonalTour, PersonalTour::class.java)
                        .putParcelableArrayListExtra(PersonalTour.getCompanyListKey(), companyList))
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    root.showSnakbar(errorMessage)
                }
            })

    }

    /**
     * Looks up the pickup place by its place ID with the Google Geocoding API and keeps the long
     * names of the state, country and locality components in the activity fields.
     */
    fun geocoderGogoleApi(placeId: String) {

        ServiceGenerator.createService(ApiClient::class.java)
            .geoCoderFromPlaceId("https://maps.googleapis.com/maps/api/geocode/json", placeId, getString(R.string.google_maps_key))
            .enqueue(object : Callback<GeocodeResultModel> {
            override fun onResponse(call: Call<GeocodeResultModel>, response: Response<GeocodeResultModel>) {

                if (!response.isSuccessful) {
                    Log.e(TAG, "Response Code : " + response.code())
                    return
                }

                try {

                    // Any null reached through !! in the loops below is caught and only printed,
                    // so fields found before that point keep their values.
                    if (response.body()!!.results != null) {

                        // Every result and component is scanned, and type names are compared in
                        // lower case. A later match replaces an earlier one until all three fields
                        // are filled; the labeled break then leaves all three loops at once.
                        results@ for (result in response.body()!!.results!!) {
                            for (i in 0 until result.addressComponents!!.size) {
                                for (type in result.addressComponents!![i].types!!) {
                                    if (type.toLowerCase() == "administrative_area_level_1") {
                                        state = result.addressComponents!![i].longName!!
                                    }

                                    if (type.toLowerCase() == "country") {
                                        country = result.addressComponents!![i].longName!!
                                    }

                                    if (type.toLowerCase() == "locality") {
                                        city = result.addressComponents!![i].longName!!
                                    }

                                    // stop once city, state and country are all known
                                    if (city.isNotEmpty() && state.isNotEmpty() && country.isNotEmpty()) {
                                        break@results
                                    }

                                }
                            }

                        }
                    }

                    Log.e(TAG, "city : $city state $state country $country")

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // On a network failure the location names stay empty, so the submit step uses the
            // saved current city ID.
            override fun onFailure(call: Call<GeocodeResultModel>, t: Throwable) {
                city = ""
                state = ""
                country = ""
                t.printStackTrace()
            }
        })
    }


    override fun onReceiveLocation(location: Location?) {
        // The fix is stored in currentLatLong, which is inherited from the base activity and not
        // read in this class.
        currentLatLong = LatLng(location?.latitude!!, location.longitude)
    }
}
