/*
 * Shows the dashboard's three booking tiles (transfer, tour, cruise) and, for tours and cruises,
 * works out the user's city before continuing. Each location fix from LocationManager is
 * reverse-geocoded into the address field. A tap on the tour or cruise tile sends that address to
 * the Google Geocoding API and fills currentCity, currentState and currentCountry. getCity then
 * asks the app server for a city id, saves it to preferences and hands it to goToTour or
 * goToCruise, which open a confirmation dialog. Choosing a different city goes through
 * SelectCityActivity, and onActivityResult saves and launches the booking screen.
 */
package app.com.startoor.common

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.util.Log

import app.com.startoor.R
import app.com.startoor.book_transfer.TransferType
import app.com.startoor.booktour.BookTour
import app.com.startoor.cruise.CruiseType
import app.com.startoor.extras.LocationManager
import app.com.startoor.extras.showToast
import app.com.startoor.extras.serverError
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.models.GeocodeResultModel
import app.com.startoor.models.Result
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng

import java.util.Locale

import kotlinx.android.synthetic.main.activity_dashboard.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Dashboard : DrawerActivity(), LocationManager.LocationListener {

    companion object {
        val TAG = "Dashboard"
    }

    /**
     * Request codes that onActivityResult uses to tell a tour city pick from a cruise city pick;
     * both lead to the same preference writes but start different screens.
     */
    var REQUEST_CRUISE_CITY = 1111
    var REQUEST_TOUR_CITY = 1112

    /**
     * These three fields are cleared at the start of each geocodeGoogleApi run, filled from the
     * Geocoding response, then sent by getCity as query values, so they only hold data for the
     * latest lookup.
     */
    var currentCity: String = ""
    var currentCountry: String = ""
    var currentState: String = ""

    var mLocationManager: LocationManager? = null
    /**
     * The first address line from the latest location fix, or empty before any fix or after a
     * failed reverse-geocode; geocoderGoogleApi sends this text for forward geocoding.
     */
    var address: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        // This activity is both the context and the listener; connect starts updates here and
        // again in onResume, while onStop and onDestroy remove them.
        mLocationManager = LocationManager(this, this)
        mLocationManager!!.connect()

        // Only the presence of the extra is checked, not its value.
        if (intent.hasExtra("rejectTrip")) {
            rejectTripDialog()
        }

        findViews()

        // The memory cache is cleared and each load skips it, so the tile backgrounds come from
        // Glide's disk cache or the network; an unset preference key yields an empty URL.
        Glide.get(this).clearMemory()
        Glide.with(this)
                .load(imagePreferences.getString("BOOK_A_TRANSFER", "")!!.trim())
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .skipMemoryCache(true)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imgTransferBg)

        Glide.with(this)
                .load(imagePreferences.getString("BOOK_A_TOUR", "")!!.trim())
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .into(imgTourBg)
        Glide.with(this)
                .load(imagePreferences.getString("BOOK_A_CRUISE", "")!!.trim())
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .into(imgCruiseBg)
    }

    /**
     * Each label's current text is turned into a lookup key with toLanguageKey, and the label is
     * then replaced with the translated value for that key.
     */
    fun setLanguageValues() {
        txtBookCab.text = getLanguageValue(txtBookCab.text.toLanguageKey())
        txtBookTour.text = getLanguageValue(txtBookTour.text.toLanguageKey())
        txtBookCruise.text = getLanguageValue(txtBookCruise.text.toLanguageKey())
    }

    override fun onDestroy() {
        super.onDestroy()
        mLocationManager?.removeLocationUpdates()
    }

    override fun onResume() {
        super.onResume()
        mLocationManager?.connect()
    }

    override fun onStop() {
        super.onStop()
        mLocationManager?.removeLocationUpdates()
    }

    private fun findViews() {
        setLanguageValues()
        // The transfer tile needs no location, but the tour and cruise tiles call connect first
        // and then geocode whatever address is already stored.
        relBookCab.setSafeOnClickListener {
            if (haveProfileData()) {
                startActivity(Intent(this, TransferType::class.java))
            } else {
                getProfileAlert()
            }
        }

        relBookTour.setSafeOnClickListener {
            mLocationManager?.connect()
            if (haveProfileData()) {
                // goToTour is passed as the callback that getCity runs with the resolved city id
                // and name.
                geocoderGoogleApi(this::goToTour)
            } else {
                getProfileAlert()
            }
        }

        relBookCruise.setSafeOnClickListener {
            mLocationManager?.connect()
            if (haveProfileData()) {
                geocoderGoogleApi(this::goToCruise)
            } else {
                getProfileAlert()
            }
        }
    }

    /**
     * The defaults read the same preference keys that getCity and onActivityResult write, but
     * getCity always passes both arguments itself.
     */
    fun goToTour(cityId: String = preferences.getString("currentCityID", "")!!, cityName: String = preferences.getString("currentCityName", "")!!) {

        // Proceed opens BookTour with cityId; change opens SelectCityActivity, and
        // onActivityResult handles the pick under REQUEST_TOUR_CITY.
        DialogCurrentCity(this, cityName).create(object : DialogCurrentCity.OnClickDialogListener {
            override fun onProceedClicked() {
                startActivity(Intent(this@Dashboard, BookTour::class.java).putExtra("USER_CITY_ID", cityId))
            }

            override fun onChangeClicked() {
                startActivityForResult(Intent(this@Dashboard, SelectCityActivity::class.java), REQUEST_TOUR_CITY)
            }

        })
    }

    /**
     * Unlike goToTour, the defaults read the USER_CITY_ID key and an empty name; when called from
     * getCity both values are passed in explicitly.
     */
    fun goToCruise(cityId: String = preferences.getString("USER_CITY_ID", "")!!, cityName: String = "") {
        DialogCurrentCity(this, cityName).create(object : DialogCurrentCity.OnClickDialogListener {
            override fun onProceedClicked() {
                startActivity(Intent(this@Dashboard, CruiseType::class.java).putExtra("USER_CITY_ID", cityId))
            }

            override fun onChangeClicked() {
                startActivityForResult(Intent(this@Dashboard, SelectCityActivity::class.java), REQUEST_CRUISE_CITY)
            }

        })
    }


    /**
     * A city pick with a result other than RESULT_OK does nothing, so the user stays on the
     * dashboard. A GPS settings result reconnects location whatever its result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CRUISE_CITY) {

            if (resultCode == Activity.RESULT_OK) {
                val currentCityID = data?.getStringExtra("cityId")
                val currentCity = data?.getStringExtra("city")
                // The picked city replaces the stored current city, so later default arguments and
                // other screens reading these keys see the user's choice.
                preferences.edit().putString("currentCityID", currentCityID).apply()
                preferences.edit().putString("currentCityName", currentCity).apply()
                startActivity(Intent(this, CruiseType::class.java).putExtra("USER_CITY_ID", currentCityID))
            }

        }
        else if (requestCode == REQUEST_TOUR_CITY) {

            if (resultCode == Activity.RESULT_OK) {
                val currentCityID = data?.getStringExtra("cityId")
                val currentCity = data?.getStringExtra("city")
                preferences.edit().putString("currentCityID", currentCityID).apply()
                preferences.edit().putString("currentCityName", currentCity).apply()
                startActivity(Intent(this, BookTour::class.java).putExtra("USER_CITY_ID", currentCityID))
            }

        }
        else if (requestCode == LocationManager.REQUEST_CHECK_SETTINGS_GPS) {
            mLocationManager?.connect()
        }
    }

    /**
     * Looks up the server's city id for the geocoded city, state and country. On a status failure
     * the callback still runs with empty strings and preferences are left as they are. On server
     * or call failure only a toast is shown, and no dialog appears.
     */
    private fun getCity(function: (cityId: String, cityName: String) -> Unit) {

        ServiceGenerator.createService(ApiClient::class.java)
                .getUserCity(currentCity, currentState, currentCountry)
                .enqueue(object : CallBack(this@Dashboard, true) {
                    override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                        // An empty result list leaves both values empty, but they are still saved
                        // and passed on.
                        var cityId = ""
                        var cityName = ""
                        // Only the first matching city is used
                        for (map in data) {
                            // A missing key gives null, and toString turns that into the text
                            // "null".
                            cityId = map["id"].toString()
                            cityName = map["city_name"].toString()
                            break
                        }
                        preferences.edit().putString("currentCityID", cityId).apply()
                        preferences.edit().putString("currentCityName", cityName).apply()

                        function(cityId, cityName)
                    }

                    override fun onStatusFailure(status: String, errorMessage: String) {
                        function("", "")
                    }

                    override fun onServerFailure(errorMessage: String) {
                        showToast(errorMessage)
                    }

                    override fun onCallFailure(t: Throwable) {
                        t.printStackTrace()
                        showToast(serverError)
                    }
                })
    }

    /**
     * The dialog cannot be dismissed without OK. OK starts a fresh Dashboard without the
     * rejectTrip extra, and finishAffinity closes the current task's activities, so the dialog
     * does not appear again.
     */
    fun rejectTripDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Your Trip has been rejected by driver. Please try again")
        builder.setTitle("Reject Trip").setMessage("Your Trip has been rejected by driver. Please try again")
        builder.setCancelable(false)
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, id ->
            startActivity(Intent(this, Dashboard::class.java))
            finishAffinity()
        })
        builder.create().show()
    }

    /**
     * Expects a non-null location. The address is cleared before the lookup so that an exception,
     * such as from an empty result list, leaves it empty rather than stale. The lookup asks
     * Geocoder for at most one result, in the US locale.
     */
    override fun onReceiveLocation(location: Location?) {

        currentLatLong = (LatLng(location!!.latitude, location!!.longitude))
        val geocoder = Geocoder(this, Locale.US)
        address = ""
        try {
            val addresses = geocoder.getFromLocation(location!!.getLatitude(), location!!.getLongitude(), 1)
            Log.e(TAG, "address : " + addresses!![0].getAddressLine(0))
            address = addresses!![0].getAddressLine(0)


        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calling Google Geocoding API
     */
    private fun geocoderGoogleApi(function: (cityId: String, cityName: String) -> Unit) {
        var naturalFeature = ""
        var continent = ""

        // The fields are cleared so that values from a previous tap cannot reach getCity if this
        // response lacks them.
        currentCity = ""
        currentCountry = ""
        currentState = ""
        val service = ServiceGenerator.createService(ApiClient::class.java, this)
        val key = getString(R.string.google_maps_key)
        service.geoCoderFromAddress("https://maps.googleapis.com/maps/api/geocode/json", key, address).enqueue(object : Callback<GeocodeResultModel> {
            override fun onResponse(call: Call<GeocodeResultModel>, response: Response<GeocodeResultModel>) {

                // An unsuccessful HTTP response, like a failure, goes on to getCity with the fields
                // emptied above.
                if (!response.isSuccessful) {
                    getCity(function)
                } else {
                    try {
                        if (response.body()!!.results != null) {
                            val results: List<Result> = response.body()!!.results!!
                            // Stop scanning once city, state and country are all known
                            resultLoop@ for (result in results) {
                                for (i in 0 until result.addressComponents!!.size) {

                                    for (type in result.addressComponents!![i].types!!) {

                                        if (type.contains("administrative_area_level_1")) {
                                            currentState = result.addressComponents!![i].longName!!
                                        }
                                        if (type.contains("country")) {
                                            currentCountry = result.addressComponents!![i].longName!!
                                        }
                                        if (type.contains("locality")) {
                                            currentCity = result.addressComponents!![i].longName!!
                                        }

                                        if (type.contains("natural_feature")) {
                                            naturalFeature = result.addressComponents!![i].longName!!
                                        }
                                        if (type.contains("continent")) {
                                            continent = result.addressComponents!![i].longName!!
                                        }

                                        // This check runs after every type, and the labelled break
                                        // leaves all three loops at once.
                                        if (currentCity.isNotEmpty() && currentState.isNotEmpty() && currentCountry.isNotEmpty()) break@resultLoop
                                    }

                                }

                            }

                        }
                        //------------------------------------- Server Call ~-----------------------
                        getCity(function)
                    } catch (e: Exception) {
                        e.printStackTrace()

                        // A null in the parsed body throws here, and getCity still runs with
                        // whatever fields were set before the throw.
                        getCity(function)
                    }

                }
            }

            // A network failure also ends in getCity, with all three query values empty.
            override fun onFailure(call: Call<GeocodeResultModel>, t: Throwable) {
                currentCity = ""
                currentCountry = ""
                currentState = ""

                getCity(function)
                t.printStackTrace()
            }
        })
    }
}
