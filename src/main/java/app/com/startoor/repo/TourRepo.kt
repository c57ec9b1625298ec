/*
 * Loads a tour's availability slots for a time window and converts the response into ModelAvailCal
 * groups for the TourListener supplied at construction. The user id and login token are read from
 * the DrawerActivity preferences and sent with each request. The server data is a list of maps
 * whose keys label groups and whose values are slot lists. Each slot's start date is converted
 * from UTC to local time. Every failure path goes to listener.onFailure with either serverError or
 * the server's message.
 */
package app.com.startoor.repo

import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.serverError
import app.com.startoor.extras.utcDateToLocalDate
import app.com.startoor.models.ModelAvailCal
import app.com.startoor.models.ModelAvailability
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

class TourRepo(var context: DrawerActivity, var listener: TourListener) {

    interface TourListener: ApiListener {
        fun onReceiveAvailability(list : ArrayList<ModelAvailCal>)
    }

    fun getAvailabilityByTime(tourId: String, startTime: String, endTime: String){
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // Missing preferences give empty strings, so the request is still sent, carrying an empty
        // id and token.
        val uid = context.preferences.getString("USER_ID", "")!!
        val token = context.preferences.getString("USER_LOGIN_TOKEN", "")!!
        val call = apiService.getTourAvailability(tourId, startTime, endTime, uid, token)
        call.enqueue(object : CallBack(context, true) {

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                listener.onFailure(serverError)
            }

            override fun onServerFailure(errorMessage: String) {
                listener.onFailure(errorMessage)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                val availCals = ArrayList<ModelAvailCal>()
                for (map in data) {
                    for (key in map.keys) {
                        // Each value must be a list of maps; a value that is not a list throws
                        // ClassCastException inside the callback.
                        val slots = map[key] as List<Map<*, *>>
                        val availabilityList = ArrayList<ModelAvailability>()
                        for (slot in slots) {
                            val id = slot["id"].toString()
                            val start = slot["start_date"].toString()
                            val capacity = slot["capacity"].toString()
                            val datetime = utcDateToLocalDate(start)

                            availabilityList.add(ModelAvailability(id, datetime, capacity))
                        }
                        // Every key becomes one group even when its slot list is empty, e.g.
                        // {"a":[s1,s2],"b":[]} gives two groups with two and zero slots.
                        availCals.add(ModelAvailCal(key.toString(), availabilityList))
                    }
                }
                // An empty data list still calls the listener, with an empty list.
                listener.onReceiveAvailability(availCals)
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                listener.onFailure(errorMessage)
            }
        })
    }
}
