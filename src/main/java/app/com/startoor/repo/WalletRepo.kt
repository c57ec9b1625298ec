/*
 * Fetches the user's wallet history for the last seven days and reports the balance from the first
 * response row to a WalletListener passed in with each call. Transport and server failures go to
 * onError, while a failed status reports a zero balance instead of an error.
 */
package app.com.startoor.repo

import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.CalToYMD
import app.com.startoor.extras.convertToDouble
import app.com.startoor.extras.serverError
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import java.util.Calendar

class WalletRepo(var context: DrawerActivity, var userId: String, var token: String) {

    /**
     * today is taken before the shift, and the same calendar then moves seven days back;
     * Calendar.add carries into the previous month when needed.
     */
    fun getWalletAmount(listener: WalletListener) {
        val calendar = Calendar.getInstance()
        val today = CalToYMD(calendar)
        calendar.add(Calendar.DAY_OF_MONTH, -7)
        val weekAgo = CalToYMD(calendar)
        // Stays 0.0 when the first row has no balance key, so that case reports a zero balance.
        var amount: Double = 0.0

        ServiceGenerator.createService(ApiClient::class.java).getWalletHistory(userId, weekAgo, today, token)
                .enqueue(object : CallBack(context, true) {
                    override fun onServerFailure(errorMessage: String) {
                        listener.onError(errorMessage)
                    }

                    override fun onCallFailure(t: Throwable) {
                        t.printStackTrace()
                        listener.onError(serverError)
                    }

                    override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                        data[0].forEach { (t, u) ->
                            when(t){
                                "balance" -> {
                                    // balance is read as a list whose first string is converted to
                                    // a Double.
                                    val list = u as List<String>
                                    val balance: String = list[0]
                                    amount = convertToDouble(balance)
                                }
                            }
                        }
                        listener.onReceiveWalletBalance(amount)
                    }

                    override fun onStatusFailure(status: String, errorMessage: String) {
                        listener.onReceiveWalletBalance(0.0)
                    }

                })
    }

    interface ApiListener {
        fun onError(error: String?)
    }

    interface WalletListener : ApiListener {
        fun onReceiveWalletBalance(balance: Double)
    }
}
