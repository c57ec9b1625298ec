/*
 * Resolves a city, state and country name triple to server ids through the ApiClient getUserCity
 * call and reports the result asynchronously to a CityIdListener. The listener must be set with
 * setCityIdListener before the response arrives. Transport and server errors show a toast on the
 * DrawerActivity instead of reaching the listener. A status failure yields three empty strings.
 */
package app.com.startoor.repo

import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showToast
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

class CityRepo(var context: DrawerActivity) {

    internal var cityIdListener: CityIdListener? = null

    interface CityIdListener {
        fun onReceiveCityId(cityId : String, stateId : String, countryId: String)
    }

    fun setCityIdListener(listener: CityIdListener){
        this.cityIdListener = listener
    }

    fun getCityIdFromName(cityName : String, state : String, country : String, token : String) {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val call = apiService.getUserCity(cityName, state, country)
        call.enqueue(object : CallBack(context, true) {
            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                context.showToast(serverError)
            }

            override fun onServerFailure(errorMessage: String) {
                context.showToast(errorMessage)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // only the first match is reported
                for (map in data) {
                    // Each id is read with toString, so a missing key yields the text null rather
                    // than an empty string.
                    val city_id = map["id"].toString()
                    val state_id = map["state_id"].toString()
                    val country_id = map["country_id"].toString()
                    // If no listener was set, the result is silently dropped.
                    cityIdListener?.onReceiveCityId(city_id, state_id, country_id)
                    break
                }
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                // All three ids are empty strings on a status failure, and the server's message is
                // not passed on.
                cityIdListener?.onReceiveCityId("", "", "")
            }

        })
    }
}
