/*
 * Shows the charge for a cancelled transfer trip, takes payment for it and reports the paid
 * cancellation to the server. On start, tripData fetches the trip and stores its cancellation
 * price. The Done button opens a bottom dialog where the user picks either a new credit or debit
 * card payment or a stored card. Payment results come back through onActivityResult. A successful
 * Judo receipt passes its consumer token to cancelTripPaySuccess, which posts the cancellation
 * payment and, on success, returns the user to Dashboard.
 */
package app.com.startoor.book_transfer

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.serverError
import app.com.startoor.extras.typeAdminCancelled
import app.com.startoor.extras.typeDriverNoShow
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.models.CardModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.payment.JudoPayConfig
import app.com.startoor.payment.SavedCards
import com.judopay.model.Receipt
import kotlinx.android.synthetic.main.activity_cancel_trip.*

class CancelTrip : DrawerActivity() {
    // Stays empty until the tripData request succeeds. It is then the amount sent to every payment
    // call and to the cancel request.
    var tripPrice: String = ""
    var tripId: String = ""
    private var cardToken: String? = null
    // Request code for the SavedCards screen. onActivityResult matches it to read the chosen
    // CardModel.
    val REQUEST_CODE_SAVED_CARD = 100
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_trip)

        // The trip id comes from the "tripIdIntent" extra. cancelTripPaySuccess reads that same
        // extra again instead of using a field.
        tripData(intent.getStringExtra("tripIdIntent"))
        setLanguageValues()

        // Done only opens the payment choice. No payment starts until the dialog's submit button
        // is pressed.
        btnDone.setSafeOnClickListener {
            showPayFromDialog()
        }

    }

    private fun setLanguageValues() {
        btnDone.text = getLanguageValue(btnDone.text.toString())
        txtPaymentType.text = getLanguageValue(txtPaymentType.text.toString())
        // The translated label gets " : " appended so it reads as a caption in front of the value
        // shown beside it.
        txtDescription.text = getLanguageValue(txtDescription.text.toString()) + " : "
    }

    private fun showPayFromDialog() {
        var dialog: Dialog = Dialog(this)
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the next line.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pay_from)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimations_SmileWindow;
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL);
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show()
        val group = dialog.findViewById<RadioGroup>(R.id.rdpGrpPay)

        val rbCreditDebit = dialog.findViewById<RadioButton>(R.id.payFromCreditDebit)


        val payFromStoredCard = dialog.findViewById<RadioButton>(R.id.payFromStoedCard)

        val submit = dialog.findViewById<Button>(R.id.btnPayNow)
        val txtTop = dialog.findViewById<TextView>(R.id.txtTop)

        rbCreditDebit.text = getLanguageValue(rbCreditDebit.text.toString())
        payFromStoredCard.text = getLanguageValue(payFromStoredCard.text.toString())
        txtTop.text = getLanguageValue(txtTop.text.toString())
        // The button label is looked up from the fixed key "Submit", not from the layout's own
        // text as the other labels are.
        submit.text = getLanguageValue("Submit")

        submit.setSafeOnClickListener {

            dialog.dismiss()
            // Done is re-enabled here, and again by each failure callback, so the user can restart
            // payment after any failed attempt.
            btnDone.isEnabled = true
            // If no radio button is checked, this is -1. That matches neither id, so the else
            // branch opens SavedCards.
            val selectedId: Int = group.checkedRadioButtonId

            if (selectedId == rbCreditDebit.id) {
                // A fresh card payment for tripPrice. Its outcome arrives later in
                // onActivityResult rather than being returned here.
                JudoPayConfig(this).performPayment(tripPrice)

            } else {
                val intent = Intent(this, SavedCards::class.java)
                this.startActivityForResult(intent, REQUEST_CODE_SAVED_CARD)
            }
        }

    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // For request code 1000, the card token from the result is stored and a new card
            // payment for tripPrice is started.
            if(requestCode == 1000){
                cardToken = data?.getStringExtra("cardToken")
                btnDone.isEnabled = true
                JudoPayConfig(this).performPayment(tripPrice)

            }
        else if (requestCode == 101) {
            // Request codes 101 and 102 carry a Judo result, and both are decoded the same way by
            // handleResult.
            handleResult(resultCode, data)

        }

        else if(requestCode == REQUEST_CODE_SAVED_CARD){
            if (resultCode == RESULT_OK) {
                // With RESULT_OK the data intent is assumed present. The chosen card is read as a
                // CardModel under the key "receipt".
                val myObj = data!!.getParcelableExtra<CardModel>("receipt")
                // The token payment for the stored card also reports back through
                // onActivityResult.
                JudoPayConfig(this).performTokenPaymentFromCard(tripPrice,myObj)
            } else {
                showToast(this, "Could not get card, Add new card")
            }

        }
        else if (requestCode == 102) {
            handleResult(resultCode, data)

        }
    }


    // Maps a Judo result code to an outcome. Only RESULT_OK leads on to the server cancellation,
    // while codes 1 and 2 only show alerts. Any other code does nothing.
    private fun handleResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                // The consumer token from the receipt is what is later sent to the server as the
                // card token.
                var receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                val receiptId = receipt.receiptId
                val consumer = receipt.consumer
                val consumerToken = consumer.consumerToken
                onPaymentSuccess(receiptId, consumerToken)

            }
            // RESULT_FIRST_USER (value 1) is shown as a transaction error telling the user to
            // check settings.
            Activity.RESULT_FIRST_USER -> AlertDialog.Builder(this)
                    .setTitle(getString(R.string.transaction_error))
                    .setMessage(getString(R.string.could_not_perform_transaction_check_settings))
                    .setPositiveButton("Ok") { dialog, _ ->
                        dialog.dismiss()
                    }.create().show()
            // payment declined
            2 -> {
                // For code 2 the data intent must exist, but the receipt inside may be null. In
                // that case no alert is shown.
                var receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                if (receipt != null) {
                    AlertDialog.Builder(this)
                            .setTitle(getString(R.string.payment_declined))
                            .setMessage("Receipt ID: " + receipt.receiptId)
                            .setPositiveButton("Ok") { dialog, _ ->
                                dialog.dismiss()
                            }.create().show()
                }
            }

        }
    }

    // receiptId is accepted but not used. Only the consumer token is forwarded.
    fun onPaymentSuccess(receiptId: String, consumerToken: String) {
        cancelTripPaySuccess(consumerToken)
    }

    private fun cancelTripPaySuccess(cardTokenReceived : String) {

        var tripApi: ApiClient = ServiceGenerator.createService(ApiClient::class.java)
        // The request sends trip id, user id, tripPrice, token, the fixed type "transfer" and the
        // login token. Both preference reads default to an empty string, so the !! assertions
        // never see null.
        tripApi.cancelTripPayment(intent.getStringExtra("tripIdIntent"), preferences.getString("USER_ID", "")!!,
                tripPrice, cardTokenReceived, "transfer", preferences.getString("USER_LOGIN_TOKEN", "")!!)
                .enqueue(object : CallBack(this) {
                    override fun onCallFailure(t: Throwable) {

                        root.showSnakbar(serverError)

                        t.printStackTrace()
                        btnDone.isEnabled=true
                    }
                    override fun onServerFailure(message: String) {
                        root.showSnakbar(message)
                        btnDone.isEnabled=true
                    }
                    override fun onStatusSuccess(data: List<Map<*, *>>, message: String) {

                        showToast(this@CancelTrip, message)
                        startActivity(Intent(this@CancelTrip, Dashboard::class.java))
                        // finishAffinity closes the activities in this task below the new
                        // Dashboard, so Back cannot return to the cancel screen after payment.
                        finishAffinity()
                    }



                    override fun onStatusFailure(status: String, message: String) {
                        root.showSnakbar(message)
                        btnDone.isEnabled=true
                    }
                })
    }

    private fun tripData(tripId: String) {
        var tripDataApi: ApiClient = ServiceGenerator.createService(ApiClient::class.java)
        tripDataApi.tripData(tripId, preferences.getString("stateName", "")!!, preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!)
                .enqueue(object : CallBack(this, true) {

                    override fun onServerFailure(message: String) {
                        scrollRoot.showSnakbar(message)
                    }

                    override fun onCallFailure(t: Throwable) {
                        t.printStackTrace()
                        scrollRoot.showSnakbar(serverError)
                    }

                    override fun onStatusSuccess(data: List<Map<*, *>>, message: String) {

                        // Only the first row of the response is read, so an empty list would throw
                        // here.
                        val tripDetails = data[0]
                        tripPrice = tripDetails["cancel_price"].toString()
                        // The currency code is joined to the price without a space; for example a
                        // code "GBP" and a price 5.00 display as "GBP5.00".
                        txtPrice.text = preferences.getString("CURRENCY_CODE", "") + tripDetails["cancel_price"].toString()
                        edtPickUpAddress.text = tripDetails["arrival_place"].toString()
                        edtDropAddress.text = tripDetails["departure_place"].toString()
                        // The title is chosen by cancel_flag. It matches typeDriverNoShow for a
                        // driver no-show and typeAdminCancelled for an admin cancellation. Any
                        // other value, including a missing flag that becomes "null", shows the
                        // user-cancelled text.
                        if(tripDetails["cancel_flag"].toString() == typeDriverNoShow){
                            txtTitle.text = getLanguageValue("Your_trip_has_been_canceled_by_driver_because_you_didn't_reach_on_time")
                        }else if(tripDetails["cancel_flag"].toString() == typeAdminCancelled){
                            txtTitle.text = getLanguageValue("Trip has been cancelled by admin because no activity from user and driver.")
                        }
                        else{
                            txtTitle.text = getLanguageValue("You Cancel This Trip")
                        }
                    }

                    override fun onStatusFailure(status: String, message: String) {
                        scrollRoot.showSnakbar(message)
                    }
                })
    }

}
