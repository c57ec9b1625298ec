/*
 * Asks the Google Directions web service for routes between an origin and a destination, and
 * passes the parsed distance and duration text to the GoogleApiListener given at construction. The
 * request runs asynchronously through ApiClient.getJson with the app's maps key, and the body is
 * parsed by hand with org.json. Non-success responses, network failures and parse errors are only
 * logged or printed, so the listener is not called in those cases.
 */
package app.com.startoor.repo

import android.content.Context
import android.util.Log
import app.com.startoor.R
import app.com.startoor.network.ApiClient
import app.com.startoor.network.ServiceGenerator
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GoogleApis(var context: Context, var listener: GoogleApiListener) {
    val tag = "GoogleApis"
    interface GoogleApiListener {
        fun onReceiveDistance(distance : String, duration : String)
    }

    fun getDistanceUsingGoogleDirection(origin: String, dest: String){
        Log.e(tag, "getDistanceUsingGoogleDirection")
        val apiService = ServiceGenerator.createService(ApiClient::class.java, context)
        val call = apiService.getJson(
                "https://maps.googleapis.com/maps/api/directions/json",
                origin,
                dest,
                context.getString(R.string.google_maps_key))
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e(tag, "onResponse")
                if (!response.isSuccessful) {
                    return
                }
                try {
                    // A null body makes the non-null assertion throw here, and the catch below
                    // handles it.
                    val jObject = JSONObject(response.body()!!.string())
                    val jRoutes = jObject.getJSONArray("routes")

                    /** Traversing all routes  */
                    for (i in 0 until jRoutes.length()) {
                        val jLegs = (jRoutes.get(i) as JSONObject).getJSONArray("legs")
                        // These are reset for each route, so a route with an empty legs array
                        // reports two empty strings.
                        var distance = ""
                        var duration = ""

                        /** Traversing all legs  */
                        for (j in 0 until jLegs.length()) {
                            val jDistance = (jLegs.get(j) as JSONObject).getJSONObject("distance")                          // distance
                            val jDuration = (jLegs.get(j) as JSONObject).getJSONObject("duration")                          // duration
                            distance = jDistance.get("value").toString()
                            val dist = distance.toDouble()
                            distance = jDistance.get("text").toString()
                            duration = jDuration.get("text").toString()
                        }
                        Log.e(tag, "onReceiveDistance")
                        listener.onReceiveDistance(distance, duration)
                    }
                } catch (e: Exception) {
                    // Any parse failure ends the loop, so routes after the faulty one are not
                    // reported.
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
