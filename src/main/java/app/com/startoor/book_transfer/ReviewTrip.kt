/*
 * Shows the finished trip's places and total price from the passed transferModel, and asks for a
 * rating. Submit is refused while the rating bar is at 0. Otherwise addReview posts the rating,
 * the review text and tripIdIntent, and on success shows the server's message and replaces the
 * task with the Dashboard. Back also goes to the Dashboard, so the review can be skipped but this
 * screen is not returned to.
 */
package app.com.startoor.book_transfer

import android.content.Intent
import android.os.Bundle
import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.models.TransferModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import kotlinx.android.synthetic.main.activity_review_trip.*

/** Rating the driver after a trip (addReview with t_type ""), then the Dashboard. */
class ReviewTrip : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useDrawer(false)
        setContentView(R.layout.activity_review_trip)
        setTitleOnly(getLanguageValue("Review your trip"))
        // Both the model and tripIdIntent are required; a missing one throws.
        val transferModel = intent.getParcelableExtra<TransferModel>("transferModel")!!
        txtPickup.text = transferModel.arrival
        txtDrop.text = transferModel.departure
        txtPrice.text = preferences.getString("CURRENCY_CODE", "") + transferModel.total_price.toRoundedDouble()
        txtRateDriver.text = getLanguageValue(txtRateDriver.text.toString())
        edtReview.hint = getLanguageValue(edtReview.hint.toString())
        btnSubmit.text = getLanguageValue(btnSubmit.text.toString())

        btnSubmit.setSafeOnClickListener {
            // Exactly 0f means the bar was not touched. Any other value is sent as its float text,
            // for example 4.0 as "4.0".
            if (ratingBar.rating == 0f)
                showSnakbar(relContainer, getLanguageValue("Please give rating"))
            else addReview()
        }
    }

    // Back leads to a new Dashboard and closes this screen and those below it in the task.
    override fun onBackPressed() {
        startActivity(Intent(this, Dashboard::class.java))
        finishAffinity()
    }

    private fun addReview() {
        ServiceGenerator.createService(ApiClient::class.java).addReview(
            intent.getStringExtra("tripIdIntent")!!, preferences.getString("USER_ID", "")!!,
            ratingBar.rating.toString(), edtReview.text.toString(), "",
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        ).enqueue(object : CallBack(this, true) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(relContainer, serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // On success, errorMessage carries the server's message, which is shown as a
                // toast.
                showToast(this@ReviewTrip, errorMessage)
                startActivity(Intent(this@ReviewTrip, Dashboard::class.java))
                finishAffinity()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }
        })
    }
}
