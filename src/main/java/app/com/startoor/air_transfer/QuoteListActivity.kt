/*
 * Shows the user's air transfer quotes. On create and again on every resume, it builds an
 * AviationRepo from the stored user id and login token, attaches a listener, and requests the
 * quote list. A successful response fills the recycler, hides the empty-state text and saves the
 * total reply count. A failure shows the error message in that same text instead.
 */
package app.com.startoor.air_transfer

import android.os.Bundle
import android.view.View

import app.com.startoor.R
import app.com.startoor.adapter.QuoteFlightsAdapter
import app.com.startoor.common.DrawerActivity
import app.com.startoor.models.FlightAvailabilityModel
import app.com.startoor.repo.AviationRepo

import kotlinx.android.synthetic.main.activity_quote_list.*

class QuoteListActivity : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quote_list)
        setTitleOnly(getLanguageValue("Air Transfer Quotes"))

        getList()
    }

    override fun onResume() {
        super.onResume()
        getList()
    }

    // A new repo and listener are built on each call, so every refresh uses the id and token in
    // preferences at that moment.
    private fun getList() {
        val repo = AviationRepo(
                this,
                preferences.getString("USER_ID", "")!!,
                preferences.getString("USER_LOGIN_TOKEN", "")!!
        ).apply {
            quoteListener = (
                    object : AviationRepo.QuoteListener {
                        // This screen takes no action on this callback.
                        override fun onQuoteSuccess(message: String) {

                        }

                        override fun onReceiveQuoteList(quoteList: ArrayList<FlightAvailabilityModel>, totalReplyCount: Int) {
                            recyclerview.adapter = QuoteFlightsAdapter(this@QuoteListActivity, quoteList)
                            txtNoData.visibility = View.GONE
                            // The reply count is written to preferences so it outlives this
                            // screen.
                            preferences.edit().putInt("REPLY_COUNT_USER", totalReplyCount).apply()
                        }

                        override fun onFailure(errorMessage: String) {
                            // The text is made visible again because an earlier successful load
                            // may have hidden it.
                            txtNoData.visibility = View.VISIBLE
                            txtNoData.text = errorMessage
                        }
                    })
        }
        repo.getQuoteList()
    }
}
