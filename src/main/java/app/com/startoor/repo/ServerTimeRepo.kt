/*
 * Fetches the server's current date and time as raw body text and hands it to a
 * ServerTimeListener. The DrawerActivity progress dialog is shown for the length of the request.
 * Both callbacks dismiss the dialog first. Network failures and non-success responses alike report
 * the shared serverError message.
 */
package app.com.startoor.repo

import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.serverError
import app.com.startoor.network.ApiClient
import app.com.startoor.network.ServiceGenerator
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServerTimeRepo(var context : DrawerActivity){

    fun getServerDateTime(listener : ServerTimeListener){
        context.progressDialog.show()
        val apiService = ServiceGenerator.createService(ApiClient::class.java, context)
        val call = apiService.getServerDateTime()
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                context.progressDialog.dismiss()
                // A non-success HTTP status is reported to the listener as a server error.
                if (!response.isSuccessful) {
                    listener.onFailure(serverError)
                    return
                }
                // A successful response with no body throws here, and onFailure is not called.
                listener.onReceiveTime(response.body()?.string()!!)
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                context.progressDialog.dismiss()                                                         // stop loading progress dialog
                listener.onFailure(serverError)            // display error
                t.printStackTrace()
            }
        })
    }

    interface ServerTimeListener : ApiListener {
        fun onReceiveTime(dateTime : String)
    }
}
