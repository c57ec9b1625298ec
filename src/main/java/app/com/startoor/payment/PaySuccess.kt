/*
 * Shows the payment confirmation screen. The message comes from the successMsgKey extra, or a
 * localized default when that extra is absent. The "fromTransfer" extra picks the button's label
 * and target. For a transfer, the button opens ReviewTrip and passes on the trip id and
 * TransferModel this screen received. Otherwise, both the button and the back key open Dashboard
 * and finish every activity in the task affinity.
 */
package app.com.startoor.payment

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.com.startoor.R
import app.com.startoor.book_transfer.ReviewTrip
import app.com.startoor.common.Dashboard
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.models.TransferModel

class PaySuccess : DrawerActivity() {

    companion object {
        /**
         * Intent extra key for custom success text; when it is missing, onCreate shows the
         * localized "Payment_successful_thank_you" text instead.
         */
        const val successMsgKey = "successMsgKey"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)
        if (intent.hasExtra(successMsgKey)) {
            findViewById<TextView>(R.id.txtPaySuccess).text = intent.getStringExtra(successMsgKey)
        } else {
            findViewById<TextView>(R.id.txtPaySuccess).text = getLanguageValue("Payment_successful_thank_you")
        }

        if (intent.getBooleanExtra("fromTransfer", false)) {
            findViewById<Button>(R.id.btnHome).text = getLanguageValue("Review_your_trip")
        } else {
            // The layout's own button text is used as the lookup key for getLanguageValue.
            findViewById<Button>(R.id.btnHome).text = getLanguageValue(findViewById<Button>(R.id.btnHome).text.toString())
        }

        findViewById<Button>(R.id.btnHome).setSafeOnClickListener {
            // Reads the same flag as the label code, so the button's label and its target always
            // match.
            if (intent.getBooleanExtra("fromTransfer", false)) {
                startActivity(Intent(this, ReviewTrip::class.java)
                    .putExtra("tripIdIntent", intent.getStringExtra("tripIdIntent"))
                    .putExtra("transferModel", intent.getParcelableExtra<TransferModel>("transferModel") as TransferModel)
                )
            } else {
                startActivity(Intent(this, Dashboard::class.java))
                // Clears this screen and the payment screens below it, so Dashboard becomes the
                // only screen left in the task.
                finishAffinity()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed has already started finishing this screen, so back leads
        // to Dashboard, not the payment page.
        startActivity(Intent(this, Dashboard::class.java))
        finishAffinity()
    }

}
