/*
 * Lets the user pick a city by typing: each edit of two or more characters queries Google Places
 * Autocomplete and shows the predictions in a list. Tapping a prediction geocodes its place ID. If
 * the launching intent carries needFullAddKey, the first geocode result's coordinates and place ID
 * come back with the prediction text. Otherwise the city, state and country names are pulled from
 * the address components and sent to the app's own API, and the IDs it returns are sent back and
 * also saved to preferences. Each successful branch ends with setResult(RESULT_OK) and finish().
 */
package app.com.startoor.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import app.com.startoor.R
import app.com.startoor.adapter.AutocompleteAdapter
import app.com.startoor.adapter.AutocompleteClickListener
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showToast
import app.com.startoor.models.AutocompleteResultModel
import app.com.startoor.models.GeocodeResultModel
import app.com.startoor.models.Prediction
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import java.net.URLEncoder
import kotlinx.android.synthetic.main.activity_select_city.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectCityActivity : DrawerActivity(), TextWatcher {

    companion object {
        /**
         * Only the key's presence matters: hasExtra switches geocoderGoogleApi to returning
         * coordinates whatever value is stored under it.
         */
        const val needFullAddKey = "needFullAddKey"
    }

    /**
     * Holds the latest autocomplete request so the next keystroke can cancel it.
     */
    private var searchCall: Call<AutocompleteResultModel>? = null

    override fun useToolbar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_city)
        setTitleOnly(getLanguageValue("Select city"))
        autoCompleteCity.hint = getLanguageValue("Enter city name")
        // The activity is its own TextWatcher, so onTextChanged below runs on every edit of the
        // field.
        autoCompleteCity.addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Queries start at two characters: "a" is ignored, "ab" sends a request.
        if (s?.length!! < 2) {
            return
        }
        getSearchList(s.toString())
    }

    override fun afterTextChanged(s: Editable?) {
    }

    private fun getSearchList(inputText: String) {
        progress.visibility = View.VISIBLE

        val apiService =
            ServiceGenerator.createService(ApiClient::class.java, this@SelectCityActivity)
        // The full URL is passed with the input URL-encoded, so spaces or ampersands in a city
        // name don't break the query string. The second argument is "lat,lng" from currentLatLong,
        // or an empty string when that is null.
        val call = apiService.autocomplete(
            "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(inputText, "UTF-8") +
                    "&key=" + getString(R.string.google_maps_key) + "", currentLatLong
                ?.let { "${it.latitude},${it.longitude}" } ?: ""
        )
        // Every keystroke from two characters on sends a request and cancels the one before, so
        // only the current query's response replaces the adapter.
        searchCall?.cancel()
        searchCall = call
        call.enqueue(object : Callback<AutocompleteResultModel> {
            override fun onResponse(
                call: Call<AutocompleteResultModel>, response: Response<AutocompleteResultModel>
            ) {
                // Hidden before parsing so the spinner goes away even when the body can't be read.
                progress.visibility = View.GONE

                try {
                    // A null body or a null predictions list throws here and lands in the catch,
                    // which leaves the previous adapter on screen.
                    val predictions = response.body()!!.predictions!!

                    progress.visibility = View.GONE

                    // A new adapter is built for each response instead of updating the old one.
                    recyclerView.adapter =
                        AutocompleteAdapter(
                            this@SelectCityActivity,
                            predictions,
                            object : AutocompleteClickListener {
                                override fun onClicked(prediction: Prediction?) {
                                    // The place ID drives the geocode lookup, and the description
                                    // is carried along as the returned address text.
                                    geocoderGoogleApi(
                                        prediction!!.placeId!!,prediction.description!!
                                    )
                                }
                            })
                } catch (e: Exception) {
                    Log.e("onResponse", "There is an error")
                    e.printStackTrace()
                }

            }

            // Retrofit also calls this for a request cancelled by a newer keystroke.
            override fun onFailure(call: Call<AutocompleteResultModel>, t: Throwable) {
                t.printStackTrace()
                progress.visibility = View.GONE
            }

        })
    }

    internal fun geocoderGoogleApi(placeId: String, description: String) {
        // The callback below captures and assigns these locals while it scans the address
        // components.
        var country = ""
        var state = ""
        var city = ""
        var features = ""
        var continent = ""

        val apiService =
            ServiceGenerator.createService(ApiClient::class.java, this@SelectCityActivity)
        val call = apiService.geoCoderFromPlaceId(
            "https://maps.googleapis.com/maps/api/geocode/json", placeId,
            getString(R.string.google_maps_key))

        call.enqueue(object : Callback<GeocodeResultModel> {
            override fun onFailure(call: Call<GeocodeResultModel>, t: Throwable) {
                city = ""
                state = ""
                country = ""
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<GeocodeResultModel>,
                response: Response<GeocodeResultModel>
            ) {
                // A non-2xx response returns silently and leaves the activity open.
                if (!response.isSuccessful) {
                    return
                }

                try {
                    if (response.body()!!.results != null) {
                        // This reads the activity's own intent; inside the loop, a local intent
                        // shadows it.
                        if (intent.hasExtra(needFullAddKey)) {


                            // Only the first result is used because the loop breaks after one
                            // pass. An empty results list sends nothing back and leaves the
                            // activity open.
                            for (result in response.body()!!.results!!) {
                                val intent = Intent()
                                intent.putExtra("address", description)
                                intent.putExtra("formattedAdd", description)
                                intent.putExtra("name", description)
                                intent.putExtra(
                                    "lat", result.geometry?.location?.lat)
                                intent.putExtra(
                                    "lng", result.geometry?.location?.lng)
                                intent.putExtra("place_id", result.placeId)

                                setResult(Activity.RESULT_OK, intent)
                                finish()
                                break
                            }
                        } else {
                            val results = response.body()!!.results!!
                            // Components are scanned in order across all results, and later
                            // matches overwrite earlier ones until city, state and country are all
                            // filled.
                            resultLoop@ for (result in results) {
                                for (i in 0 until result.addressComponents!!.size) {
                                    for (j in 0 until result.addressComponents!![i].types!!
                                        .size) {
                                        val type = result.addressComponents!![i].types!![j]
                                        // contains matches substrings, so a "sublocality" type
                                        // also sets city at the locality check below.
                                        if (type.contains("administrative_area_level_1")) {
                                            state = result.addressComponents!![i].longName!!
                                        }
                                        if (type.contains("country")) {
                                            country = result.addressComponents!![i].longName!!
                                        }
                                        if (type.contains("locality")) {
                                            city = result.addressComponents!![i].longName!!
                                        }
                                        if (type.contains("natural_feature")) {
                                            features = result.addressComponents!![i].longName!!
                                        }
                                        if (type.contains("continent")) {
                                            continent = result.addressComponents!![i].longName!!
                                        }

                                        // For components Pune (locality), Maharashtra
                                        // (administrative_area_level_1) and India (country), this
                                        // test passes after India and the labelled break exits all
                                        // three loops.
                                        if (city.isNotEmpty() && state.isNotEmpty() && country.isNotEmpty()) {
                                            break@resultLoop
                                        }
                                    }
                                }
                            }

                            // When no locality was found, city falls back to the natural feature,
                            // then the state, then the country, then the continent. If all of
                            // these are empty, city stays "".
                            if (city.isEmpty()) {
                                city = when {
                                    features.isNotEmpty() -> {
                                        features
                                    }
                                    state.isNotEmpty() -> {
                                        state
                                    }
                                    country.isNotEmpty() -> {
                                        country
                                    }
                                    else -> {
                                        continent
                                    }
                                }
                            }


                            // The resolved names, not IDs, are what the backend lookup receives.
                            getCityIdFromName(city, state, country)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        })

    }


    /**
     * Asks the app's backend for the IDs that match the three names. The outcome arrives through
     * one of the four CallBack overrides below.
     */
    fun getCityIdFromName(cityName: String, state: String, country: String) {
        val apiService =
            ServiceGenerator.createService(ApiClient::class.java, this@SelectCityActivity)
        val call = apiService.getUserCity(cityName, state, country)
        call.enqueue(object : CallBack(this@SelectCityActivity, true) {
            override fun onServerFailure(errorMessage: String) {
                showToast(context, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showToast(context, serverError)
            }

            // Only the first row is used, and an empty list sends nothing back. A key missing from
            // the row gives null, which toString() turns into the string "null".
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                for (row in data) {

                    val cityId = row["id"].toString()
                    val stateId = row["state_id"].toString()
                    val countryId = row["country_id"].toString()

                    val intent = Intent()
                    intent.putExtra("cityId", cityId)
                    intent.putExtra("stateId", stateId)
                    intent.putExtra("countryId", countryId)
                    intent.putExtra("city", cityName)
                    intent.putExtra("state", state)
                    intent.putExtra("country", country)

                    // The chosen city is also stored under currentCityID and currentCityName,
                    // apart from the returned intent.
                    preferences.edit().putString("currentCityID", cityId).apply()
                    preferences.edit().putString("currentCityName", cityName).apply()

                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    break
                }
            }

            // Shows the generic serverError text, not the errorMessage passed in.
            override fun onStatusFailure(status: String, errorMessage: String) {
                showToast(context, serverError)
            }

        })
    }
}
