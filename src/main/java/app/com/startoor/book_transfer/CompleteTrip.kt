/*
 * Runs the screen shown when a transfer trip ends: on every resume it loads the trip from the
 * server, fills in the price, tax, payment mode and any extra charges, and stores the booking
 * status, hold flag, receipt id, wallet balance and review flag in fields. The Done button reads
 * those fields to pick the next step: review or dashboard, reporting a held payment, card payment
 * through JudoPayConfig or saved cards, or wallet payment. Changing the payment mode calls
 * changePaymentMode and then reloads the trip. Card results come back through onActivityResult and
 * handleResult, which report the payment and open ReviewTrip. All the fields keep their defaults
 * until a tripData response succeeds.
 */
package app.com.startoor.book_transfer

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.com.startoor.R
import app.com.startoor.adapter.AdditionalChargeAdapter
import app.com.startoor.common.Dashboard
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.REQUEST_CODE_SAVED_CARD
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.extras.utcDateTimeToLocalDateTime
import app.com.startoor.models.CardModel
import app.com.startoor.models.ChargesModel
import app.com.startoor.models.TransferModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.payment.JudoPayConfig
import app.com.startoor.payment.SavedCards
import app.com.startoor.payment.SelectPaymentMode

import com.bumptech.glide.Glide
import com.judopay.model.Receipt

import kotlinx.android.synthetic.main.activity_complete_trip.*

class CompleteTrip : DrawerActivity() {

    // Set from user_reviewflag being exactly "1"; once the trip needs no more payment, it decides
    // between the Dashboard and ReviewTrip.
    var isReviewed: Boolean = false
    // Stays null until the first successful tripData response. Only btnDone checks for null; every
    // other use applies !! and assumes the trip is already loaded.
    var transferModel: TransferModel? = null
    // Holds the raw mode_of_payment code. It is passed to SelectPaymentMode as the current choice,
    // and it is logged when the change link is tapped.
    private var modeOfPayment = ""
    // Commission stays as server text and is converted with toRoundedDouble only when it is sent
    // in the wallet and payment_success calls.
    var commission = ""
    var walletAmount = "0"
    // A value of "6" counts as already paid. It blocks payment-mode changes, and it sends Done
    // straight to review or the dashboard.
    var booking_status = ""
    // Holds payment_type. btnDone treats the exact text "hold" as a held payment, while tripData
    // hides the change link whenever the text is non-empty. A missing key becomes the text "null",
    // which is non-empty.
    var isHoldPayment = ""
    // Used only for held payments. Card payments send the receipt id taken from the JudoPay result
    // instead.
    var receiptId = ""
    // Trip id as returned by the server. paymentCall sends it and passes it on to ReviewTrip,
    // while the other calls use the intent's tripIdIntent extra.
    var tripe_id = ""
    // tax_price text from the last trip load. The wallet payment sends it as the tax amount.
    var tax = ""
    private val TAG=javaClass.canonicalName

    // Only sets the layout and title here. findViews, called from onResume, loads the data, so the
    // trip is fetched again each time the screen comes back into view.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_trip)
        setTitleOnly(getLanguageValue("Complete trip"))
    }

    // Starts the trip load, translates the labels and attaches the click handlers. It runs on
    // every onResume, so the handlers are set again each time. The tripIdIntent extra is required,
    // and !! throws if the launching intent lacks it.
    @SuppressLint("WrongConstant")
    private fun findViews() {
        tripData(intent.getStringExtra("tripIdIntent")!!)
        Glide.with(this).load(R.drawable.checkmark).into(imgCar)
        txtDate.text = getLanguageValue("You Reach Your Destination")
        // Each label's current layout text is used as the lookup key for getLanguageValue.
        txtChangePaymentType.text = getLanguageValue(txtChangePaymentType.text.toString())
        txtPaymentType.text = getLanguageValue(txtPaymentType.text.toString())
        tourFare.text = getLanguageValue(tourFare.text.toString())
        btnDone.text = getLanguageValue(btnDone.text.toString())
        amountToBePaid.text = getLanguageValue(amountToBePaid.text.toString())


        btnDone.setSafeOnClickListener {
            // Order matters: a trip not loaded (its request failed) is only reported, a booking
            // status of "6" wins over a held payment, which wins over the payment mode, so a paid
            // trip never reaches a payment call again.
            if (transferModel == null) showSnakbar(scrollRoot, getLanguageValue(serverError))
            else if (booking_status == "6") {
                // Payment Done
                if (isReviewed) {
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // Back from the Dashboard cannot return to the trip screens.
                    startActivity(Intent(this@CompleteTrip, Dashboard::class.java))
                    finishAffinity()
                } else
                    startActivity(
                        Intent(this@CompleteTrip, ReviewTrip::class.java)
                            .putExtra("tripIdIntent", intent.getStringExtra("tripIdIntent"))
                            .putExtra("transferModel", transferModel)
                    )
            } else if (isHoldPayment == "hold")
                // A held payment is only reported: the stored receiptId is sent with an empty
                // consumer token, and no new card charge starts here.
                paymentCall(transferModel!!, receiptId, "")
            else when (transferModel!!.mode_of_payment) {
                "2" -> showPayFromDialog()
                "3" -> {
                    // Example: wallet "20.00" against a total of "25.50" gives 20.0 < 25.5, so the
                    // cash/card dialog opens. A wallet of 25.50 or more pays through payViaWallet.
                    if (walletAmount.toDouble() < transferModel!!.total_price.toDouble())
                        dialogChangePaymentType()
                    else payViaWallet(intent.getStringExtra("tripIdIntent")!!)
                }
                else -> if (isReviewed) {
                    startActivity(Intent(this@CompleteTrip, Dashboard::class.java))
                    finishAffinity()
                } else
                    startActivity(
                        Intent(this@CompleteTrip, ReviewTrip::class.java)
                            .putExtra("tripIdIntent", intent.getStringExtra("tripIdIntent"))
                            .putExtra("transferModel", transferModel)
                    )
            }
        }
        txtChangePaymentType.setSafeOnClickListener {
            Log.e(TAG, "Payment Mode : $modeOfPayment")
            // A paid trip only shows a message. Otherwise SelectPaymentMode opens with request
            // code 1001, and onActivityResult applies the mode it returns.
            if (booking_status == "6") {
                showSnakbar(relContainer, getLanguageValue("Payment is done, you can not change payment mode"))
            }else
                startActivityForResult(Intent(this@CompleteTrip,
                    SelectPaymentMode::class.java).putExtra("paymentMode", modeOfPayment), 1001)
        }
    }

    // Opens a bottom-aligned, full-width dialog that asks whether to pay with a new credit/debit
    // card or a stored card.
    @SuppressLint("WrongConstant")
    private fun showPayFromDialog() {
        val dialog = Dialog(this)
        // Window features must be requested before content is added, so this call has to come
        // before setContentView.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_pay_from)
        dialog.window?.attributes?.windowAnimations =
            R.style.DialogAnimations_SmileWindow
        dialog.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(true)
        dialog.window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.show()

        val rdpGrpPay = dialog.findViewById<RadioGroup>(R.id.rdpGrpPay)
        val rbCreditDebit = dialog.findViewById<RadioButton>(R.id.payFromCreditDebit)
        val rbStoredCard = dialog.findViewById<RadioButton>(R.id.payFromStoedCard)
        val btnPayNow = dialog.findViewById<Button>(R.id.btnPayNow)
        val txtTop = dialog.findViewById<TextView>(R.id.txtTop)

        rbCreditDebit.text = getLanguageValue(rbCreditDebit.text.toString())
        rbStoredCard.text = getLanguageValue(rbStoredCard.text.toString())
        txtTop.text = getLanguageValue(txtTop.text.toString())
        btnPayNow.text = getLanguageValue("Submit")
        btnPayNow.setSafeOnClickListener {
            dialog.dismiss()
            // checkedRadioButtonId is -1 when no button is selected. So only an explicit
            // credit/debit choice starts a new card payment; anything else, including no choice,
            // opens SavedCards.
            if (rdpGrpPay.checkedRadioButtonId == rbCreditDebit.id)
                JudoPayConfig(this@CompleteTrip)
                    .performPayment(transferModel!!.total_price.toRoundedDouble())
            else startActivityForResult(Intent(this@CompleteTrip, SavedCards::class.java),
                REQUEST_CODE_SAVED_CARD)
        }
    }


    // Shown when the wallet cannot cover the total. Picking cash sends mode "1" and picking card
    // sends mode "2" to changePaymentMode, which reloads the trip when it succeeds.
    private fun dialogChangePaymentType() {
        val dialog = Dialog(
            this,
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_payment_type)
        // Back and outside taps do not close the dialog, so the user has to pick one of the two
        // images.
        dialog.setCancelable(false)

        val txtTitle = dialog.findViewById<TextView>(com.tnt.user.R.id.txtTitle)
        txtTitle.text = getLanguageValue(txtTitle.text.toString())

        val txtCreditDebit = dialog.findViewById<TextView>(R.id.txtCreditDebit)
        txtCreditDebit.text = getLanguageValue(txtCreditDebit.text.toString())

        val txtCash = dialog.findViewById<TextView>(com.tnt.user.R.id.txtCash)
        txtCash.text = getLanguageValue(txtCash.text.toString())

        val imgCash = dialog.findViewById<ImageView>(R.id.imgCash)
        imgCash.setOnClickListener {
            dialog.dismiss()
            changePaymentMode(intent.getStringExtra("tripIdIntent")!!, "1")
        }

        val imgCreditDebit = dialog.findViewById<ImageView>(R.id.imgCreditDebit)
        imgCreditDebit.setOnClickListener {
            dialog.dismiss()
            changePaymentMode(intent.getStringExtra("tripIdIntent")!!, "2")
        }

        dialog.show()
    }

    // Sends the new mode code for the trip. Nothing changes on the device until the server
    // confirms; on success the server message is shown and tripData runs again, so
    // mode_of_payment, the labels and transferModel all show the new mode.
    private fun changePaymentMode(tripId:String,modePayment:String) {
        /***
         * API Call for changing payment mode
         */
        ServiceGenerator.createService(ApiClient::class.java)
            .changePaymentMode(
                tripId, modePayment,
                preferences.getString("USER_LOGIN_TOKEN", "")!!,
            )
            .enqueue(object : CallBack(this) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(scrollRoot, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    showSnakbar(scrollRoot, serverError)
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    showToast(this@CompleteTrip, errorMessage)
                    val json = data[0]
                    // Reloading is what updates the local state. The returned row itself is not
                    // used to change any field.
                    tripData(tripId)
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(scrollRoot, errorMessage)
                }
            })
    }

    // Pays from the wallet using the amounts from the last trip load: fare, discounted price,
    // total, an empty string, tax, admin charge, net amount and commission. Each is converted with
    // toRoundedDouble. On success it opens ReviewTrip.
    private fun payViaWallet(tripId: String) {
            ServiceGenerator.createService(ApiClient::class.java)
                .payViaWallet(
                    tripId,
                    transferModel!!.fare.toRoundedDouble(),
                    transferModel!!.discounted_price.toRoundedDouble(),
                    transferModel!!.total_price.toRoundedDouble(), "",
                    tax.toRoundedDouble(),
                    transferModel!!.adminCharge.toRoundedDouble(),
                    transferModel!!.netAmount.toRoundedDouble(),
                    commission = commission.toRoundedDouble(),
                    ltoken = preferences.getString("USER_LOGIN_TOKEN", "")!!,
                    user_id = preferences.getString("USER_ID", "")!!
                )
                .enqueue(object : CallBack(this@CompleteTrip) {
                    override fun onServerFailure(errorMessage: String) {
                        showSnakbar(scrollRoot, errorMessage)
                    }

                    override fun onCallFailure(t: Throwable) {
                        t.printStackTrace()
                        showSnakbar(scrollRoot, serverError)
                    }

                    override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                        showToast(this@CompleteTrip, errorMessage)
                        startActivity(
                            Intent(this@CompleteTrip, ReviewTrip::class.java)
                                .putExtra("tripIdIntent", intent.getStringExtra("tripIdIntent"))
                                .putExtra("transferModel", transferModel)
                        )
                        // Closing this screen means Back from ReviewTrip does not land on an
                        // already-paid trip.
                        finish()
                    }

                    override fun onStatusFailure(status: String, errorMessage: String) {
                        showSnakbar(scrollRoot, errorMessage)
                    }
                })

    }

    // Android delivers onActivityResult before onResume, so after SelectPaymentMode returns,
    // changePaymentMode and this reload both start.
    override fun onResume() {
        super.onResume()
        findViews()
    }

    /***
    ==================================================================
                     *  =========== TRIP DATA CALL =============
                      ==================================================================
     */

    @SuppressLint("SetTextI18n")
    fun tripData(tripId: String) {
        // Fetches the trip with the state name, user id and login token from preferences. data[0]
        // requires at least one row. Every field and view on the screen is refilled from that row.
        ServiceGenerator.createService(ApiClient::class.java)
            .tripData(
                tripId, preferences.getString("stateName", "")!!,
                preferences.getString("USER_ID", "")!!,
                preferences.getString("USER_LOGIN_TOKEN", "")!!,
            )
            .enqueue(object : CallBack(this@CompleteTrip, true) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(scrollRoot, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    showSnakbar(scrollRoot, serverError)
                }

                @SuppressLint("SetTextI18n")
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    data[0].let { json ->
                        tripe_id = json["tripe_id"].toString()
                        val arrival_lang = json["arrival_lang"].toString()
                        val arrival_lat = json["arrival_lat"].toString()
                        val departure_lang = json["departure_lang"].toString()
                        val departure_lat = json["departure_lat"].toString()
                        val arrival_place = json["arrival_place"].toString()
                        val departure_place = json["departure_place"].toString()

                        /**
                         * ### Check Booking status Here
                         */
                        booking_status = json["booking_status"].toString()
                        // payment_type, receipt_id and booking_status together decide which branch
                        // btnDone takes.
                        isHoldPayment = json["payment_type"].toString()
                        receiptId = json["receipt_id"].toString()
                        if (isHoldPayment.isNotEmpty()) {
                            txtChangePaymentType.visibility = View.GONE

                        } else {
                            txtChangePaymentType.visibility = View.VISIBLE
                        }
                        isReviewed = json["user_reviewflag"].toString() == "1"
                        walletAmount = json["walletamount"].toString()
                        val kilometer = json["km"].toString()
                        val cardId = json["card_id"].toString()

                        // The json price is passed twice, once as text and once through
                        // toRoundedDouble. The trip end time is converted from UTC to local time
                        // before it is stored.
                        transferModel = TransferModel(
                            arrival_place,
                            departure_place,
                            arrival_lat,
                            departure_lat,
                            arrival_lang,
                            departure_lang,
                            json["car_vehicle_type"].toString(),
                            json["car_type"].toString(),
                            kilometer,
                            json["trip_hours"].toString(),
                            json["price"].toString(),
                            json["mode_of_payment"].toString(),
                            "",
                            "",
                            "",
                            "",
                            json["promo"].toString(),
                            json["trip_end_date_time"].toString().utcDateTimeToLocalDateTime(),
                            json["price"].toString().toRoundedDouble(),
                            json["discount"].toString().toRoundedDouble(),
                            cardId,
                            adminCharge = json["admin_charge"].toString(),
                            netAmount = json["net_amt"].toString().toRoundedDouble()
                        )

                        commission = json["commission"].toString()
                        txtGST.text = json["tax_name"].toString()
                        // The tax is stored both on the model, where paymentCall reads it, and in
                        // the tax field, where payViaWallet reads it.
                        transferModel!!.taxAmount = json["tax_price"].toString()
                        tax = json["tax_price"].toString()
                        txtApproxTime.text = getLanguageValue("Approx Travel Time") +
                                " : ${json["trip_hours"]}"
                        edtPickUpAddress.text = arrival_place
                        edtDropAddress.text = departure_place
                        // The currency code is joined directly in front of the converted amount
                        // with no separator. Total, net amount and tax each come from
                        // transferModel.
                        txtPrice.text = preferences.getString("CURRENCY_CODE", "") + transferModel!!.total_price.toRoundedDouble()
                        txtAmountToBePaid.text = preferences.getString("CURRENCY_CODE", "") + transferModel!!.total_price.toRoundedDouble()
                        txtTourFare.text = preferences.getString( "CURRENCY_CODE", "") + transferModel!!.netAmount.toRoundedDouble()
                        txtTaxAmount.text = "+ " + preferences.getString( "CURRENCY_CODE", "") + transferModel!!.taxAmount.toRoundedDouble()
                        // Only "1" and "3" have their own labels; every other code, including "2",
                        // shows "Pay Online".
                        txtPaymentType.text =
                                when (json["mode_of_payment"].toString()) {
                                    "1" -> getLanguageValue("Payment via Cash")
                                    "3" -> getLanguageValue("Pay via wallet")
                                    else -> getLanguageValue("Pay Online")
                                }
                        modeOfPayment = json["mode_of_payment"].toString()

                        // The cast expects additonal_charge to hold a list of maps. An empty list
                        // hides the extra-charges section.
                        val additionalCharges = json["additonal_charge"] as List<Map<*, *>>
                        if (additionalCharges.isNotEmpty()) {
                            relTaxi.visibility = View.VISIBLE
                            txtOriginalPrice.text = preferences.getString( "CURRENCY_CODE", "") +
                                    json["o_price"].toString().toRoundedDouble()
                            txtSubTotal.text = preferences.getString( "CURRENCY_CODE", "") +
                                    json["price"].toString().toRoundedDouble()

                            // Sorting compares meter flags as text in descending order, so flags
                            // of "1" come before "0". For example, flags "0","1","0" become
                            // "1","0","0".
                            val charges = additionalCharges.map { model ->
                                ChargesModel(model["id"].toString(),
                                    model["extra_name"].toString(),
                                    model["extra_price"].toString(),
                                    model["meterFlag"].toString())

                            }.sortedByDescending { it.meter_flag }

                            // The adapter also receives whether any charge is metered, meaning its
                            // flag is "1".
                            recyclerCharges.adapter = AdditionalChargeAdapter(this@CompleteTrip, charges, charges.any { it.meter_flag == "1" })

                            // When any charge is metered, the original-price row is hidden;
                            // otherwise it is shown next to the subtotal.
                            if (charges.filter { it.meter_flag == "1" }.isNotEmpty()) {
                                originalPrice.visibility = View.GONE
                                txtOriginalPrice.visibility = View.GONE
                            } else {
                                originalPrice.visibility = View.VISIBLE
                                txtOriginalPrice.visibility = View.VISIBLE
                            }
                        } else {
                            relTaxi.visibility = View.GONE
                        }

                    }
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(scrollRoot, errorMessage)
                }
            })
    }

    // Takes a card payment's receipt id and consumer token and reports them for the loaded trip
    // through paymentCall.
    fun onPaymentSuccess(receiptId: String, consumerToken: String) {
        paymentCall(transferModel!!, receiptId, consumerToken)
    }

    /***
     * API Called on payment success
     */

    @SuppressLint("SetTextI18n")
    private fun paymentCall(obj: TransferModel, strReceiptId: String, consumerToken: String) {
        // Reports the payment with the server's tripe_id, the type "transfer", the model's totals,
        // tax, admin charge, net amount, the commission field and the receipt id. On success it
        // opens ReviewTrip on a cleared top and closes this screen.
        ServiceGenerator.createService(ApiClient::class.java)
            .payment_success(
                tripe_id,
                preferences.getString("USER_ID", "")!!,
                obj.total_price.toRoundedDouble(), obj.discounted_price.toRoundedDouble(),
                consumerToken, "transfer",
                obj.taxAmount.toRoundedDouble(), obj.adminCharge.toRoundedDouble(), obj.netAmount.toRoundedDouble(),
                commission.toRoundedDouble(), strReceiptId,
                ltoken = preferences.getString("USER_LOGIN_TOKEN", "")!!,
            )
            .enqueue(object : CallBack(this@CompleteTrip, true) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(scrollRoot, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    showSnakbar(scrollRoot, serverError)
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    startActivity(
                        Intent(this@CompleteTrip, ReviewTrip::class.java)
                            .putExtra("tripIdIntent", tripe_id)
                            .putExtra("transferModel", transferModel)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    finish()
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(scrollRoot, errorMessage)
                }
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes 101 and 102 both go to handleResult, saved-card results start a token
        // payment, and 1001 carries a payment mode from SelectPaymentMode.
        when (requestCode) {
            101 -> handleResult(resultCode, data)
            REQUEST_CODE_SAVED_CARD ->
                if (resultCode == Activity.RESULT_OK)
                    // A saved card needs a non-null result intent. The CardModel comes from its
                    // "receipt" extra, and the total is passed as text.
                    JudoPayConfig(this).performTokenPaymentFromCard(transferModel!!.total_price, data!!.getParcelableExtra<CardModel>("receipt"))
                else showToast(this, "Could not get card, Add new card")

            102 -> handleResult(resultCode, data)
            1001 ->{
                Log.e(TAG, "onActivityResult $requestCode resultCode $resultCode data is null ${data == null}")
                // A mode is applied only on RESULT_OK; a cancelled selection leaves the trip
                // unchanged.
                if (resultCode == RESULT_OK){
                val paymentMode = data?.getStringExtra("paymentMode")
                changePaymentMode(intent.getStringExtra("tripIdIntent")!!, paymentMode!!)
            } }
        }
    }

    // RESULT_OK (-1) with a JudoReceipt reports the payment, 2 shows a declined dialog with the
    // receipt id, and 1 shows a transaction error. Any other code, including RESULT_CANCELED (0),
    // does nothing.
    private fun handleResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                // A successful result with no receipt is ignored, and nothing is reported.
                if (receipt != null) {
                    val strReceiptId = receipt.receiptId
                    val consumerToken = receipt.consumer.consumerToken
                    onPaymentSuccess(strReceiptId, consumerToken)
                }
            }
            2 -> {
                val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                if (receipt != null) {
                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.payment_declined))
                        .setMessage("Receipt ID: " + receipt.receiptId)
                        .setPositiveButton("Ok") { dialog, which -> dialog.dismiss() }
                        .create()
                        .show()
                }
            }
            1 -> {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.transaction_error))
                    .setMessage(getString(R.string.could_not_perform_transaction_check_settings))
                    .setPositiveButton("Ok") { dialog, which -> dialog.dismiss() }
                    .create()
                    .show()

            }
        }
    }
}
