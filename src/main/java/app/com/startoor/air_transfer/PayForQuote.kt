/*
 * Shows a stored flight quote and lets the user add passengers and pay for it from the wallet or
 * by card. onCreate asks AviationRepo for the quote, and its listener passes the map to setData.
 * setData builds a FlightAvailabilityModel, fills the flight views and decides whether the quote
 * can still be paid. Only a quote that is unpaid and not yet departed reaches setListeners, which
 * computes the prices and wires the booking, promo and payment controls. Passenger picks, card
 * screens and payment-provider results come back through onActivityResult, and a completed payment
 * is sent to AviationRepo.quotePayment.
 */
package app.com.startoor.air_transfer

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.com.startoor.R
import app.com.startoor.adapter.PassengerAdapter
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.MyOffer
import app.com.startoor.common.WebViewActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.DateTimetoYMD
import app.com.startoor.extras.REQUEST_CODE_OTHER_PERSON
import app.com.startoor.extras.REQUEST_CODE_PERSON
import app.com.startoor.extras.REQUEST_CODE_PROMO
import app.com.startoor.extras.REQUEST_CODE_SAVED_CARD
import app.com.startoor.extras.dateTimeToDate
import app.com.startoor.extras.roundOff
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.timeAmPm
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.extras.utcDateTimeToLocalDateTime
import app.com.startoor.extras.ymdToDMMY
import app.com.startoor.models.CardModel
import app.com.startoor.models.FlightAvailabilityModel
import app.com.startoor.models.PassengerModel
import app.com.startoor.network.ApiClient
import app.com.startoor.payment.JudoPayConfig
import app.com.startoor.payment.PaySuccess
import app.com.startoor.payment.SavedCards
import app.com.startoor.repo.AviationRepo
import app.com.startoor.repo.WalletRepo

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.judopay.model.Receipt

import kotlinx.android.synthetic.main.activity_payfor_quote.*

class PayForQuote : DrawerActivity() {

    // Created in onCreate before its listener is set; setListeners later adds the booking listener
    // to the same instance.
    var aviationRepo : AviationRepo ?= null
    // Null until setData runs, so every handler that force-unwraps it depends on the quote having
    // loaded first.
    var flightAvailabilityModel : FlightAvailabilityModel?= null
    // Empty until the user taps a payment tile: "2" marks card and "3" marks wallet. Any value
    // other than "3" takes the card dialog path in btnBookNow.
    var paymentType = ""
    var bottomSheetBehavior : BottomSheetBehavior<View>?= null

    // total holds the adult price, oPrice holds that price scaled by the model's taxAmount factor,
    // and taxAmount holds the difference; all three are set in setListeners.
    var total = 0.0
    var taxAmount = 0.0
    var oPrice = 0.0

    // Both are sent unchanged to quotePayment; removing a promo sets discount to "0" and promo to
    // empty.
    var discount = ""
    var promo = ""


    companion object {
        /**
         * Intent extra key for the quote id; onCreate force-unwraps it, so the caller must supply
         * it.
         */
        const val quoteIdKey = "quoteIdKey"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payfor_quote)
        setTitleOnly(getLanguageValue("Flight Details"))
        useBackButton()
        setLanguageValues()
        // The close label is forced visible here because it lives on the price summary bottom
        // sheet.
        findViewById<TextView>(R.id.txtClose).visibility = View.VISIBLE

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_layout))
        // The sheet starts hidden; only btnPriceSummary opens it, and txtClose hides it again.
        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN

        aviationRepo = AviationRepo(this, preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!! )

        aviationRepo!!.quoteListener = (object : AviationRepo.QuoteListener{
            override fun onReceiveQuoteDetails(map: Map<*, *>) {
                super.onReceiveQuoteDetails(map)
                setData(map)
            }

            override fun onFailure(errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }

        })

        // The quote load is asynchronous, so the rest of the screen is filled only when
        // onReceiveQuoteDetails calls setData.
        aviationRepo!!.getQuoteDetails(intent.getStringExtra(quoteIdKey)!!)
    }

    // Runs only for a payable quote, so on a paid or expired quote none of these handlers exist
    // and the buttons do nothing.
    private fun setListeners() {
        total = flightAvailabilityModel!!.adultPrice!!.toDouble()
        // Example: adultPrice "120" and taxAmount "0.8" give total 120, oPrice 96 and taxAmount
        // 24, shown as total price 96, tax +24 and amount to pay 120.
        oPrice = total * flightAvailabilityModel!!.taxAmount!!.toDouble()
        taxAmount = total - oPrice

        txtTotalPrice.text = preferences.getString("CURRENCY_CODE","") + roundOff(oPrice)
        txtAmountToPaid.text = preferences.getString("CURRENCY_CODE","") + roundOff(total)
        txtTax.text = "+" + preferences.getString("CURRENCY_CODE","") + roundOff(taxAmount)
        tax.text = flightAvailabilityModel!!.taxName

        txtClose.setSafeOnClickListener {
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
        btnPriceSummary.setSafeOnClickListener {
            if(bottomSheetBehavior!!.state != BottomSheetBehavior.STATE_EXPANDED){
                bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
            }
            else{
                bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        txtAddDetails.setSafeOnClickListener {
            val intent = Intent(this, PassengerList::class.java)
                .putExtra("noOfPassengerKey", 0)
            startActivityForResult(intent, REQUEST_CODE_OTHER_PERSON)
        }

        // Uses the unrounded total and replaces the translated label set in setLanguageValues.
        btnBookNow.text = "Pay " + preferences.getString("CURRENCY_CODE","") + " " + total

        // Success opens PaySuccess with the CLEAR_TOP and CLEAR_TASK flags and finishes this
        // screen, so back navigation cannot return to a quote that is already paid.
        aviationRepo!!.bookingListener = (object : AviationRepo.BookingListener{
            override fun onBookingSuccess(message: String) {
                startActivity(
                    Intent(this@PayForQuote, PaySuccess::class.java)
                        .putExtra("successMsgKey", message)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }

            override fun onFailure(errorMessage: String) {
                showToast(this@PayForQuote, errorMessage)
            }

        })
        txtTc.setSafeOnClickListener {
            startActivity(Intent(this, WebViewActivity::class.java)
                .putExtra("titleKey", getLanguageValue("Terms & Conditions"))
                .putExtra("urlKey", ApiClient.AVIATION_TERMS_CONDITION)
            )
        }
        btnPromoCode.visibility = View.GONE
        // MyOffer gets the quote id, type "4" and the rounded adult price; any result under
        // REQUEST_CODE_PROMO is not handled in onActivityResult.
        btnPromoCode.setSafeOnClickListener {
            startActivityForResult(
                Intent(this, MyOffer::class.java)
                    .putExtra("isAppliable", true)
                    .putExtra("tourIdKey", flightAvailabilityModel!!.id)
                    .putExtra("typeKey", "4")
                    .putExtra("originalPriceKey", toRoundedDouble(flightAvailabilityModel!!.adultPrice)) ,
                REQUEST_CODE_PROMO)

        }
        imgRemovePromo.setSafeOnClickListener {
            layoutPromoApplied.visibility = View.GONE
            txtPromoApplied.visibility = View.GONE
            btnPromoCode.visibility = View.VISIBLE

            promo = ""
            discount = "0"

            txtDiscountInfo.text = ""
            txtDiscountInfo.visibility = View.GONE
        }

        // The booking date is the arrival date when one exists, otherwise the departure date;
        // AddPassengers returns a single passenger under REQUEST_CODE_PERSON.
        txtBookingPerson.setSafeOnClickListener {
            val bookingDate : String
            if(flightAvailabilityModel!!.arrivalDate.isNotEmpty())
                bookingDate = flightAvailabilityModel!!.arrivalDate
            else
                bookingDate = flightAvailabilityModel!!.departureDate

            val intent = Intent(this, AddPassengers::class.java)
                .putExtra("bookingDateKey", DateTimetoYMD(bookingDate))
            startActivityForResult(intent, REQUEST_CODE_PERSON)
        }
        // Extra passenger details are only needed when the party has more than one person; the
        // booking person fills the first seat.
        txtAddDetails.visibility = if(flightAvailabilityModel!!.noOfAdult+flightAvailabilityModel!!.noOfChild>1) View.VISIBLE else View.GONE

        txtAddDetails.setSafeOnClickListener {
            startActivityForResult(
                Intent(this, PassengerList::class.java)
                .putExtra("noOfPassengerKey", flightAvailabilityModel!!.noOfAdult+flightAvailabilityModel!!.noOfChild-1)
                .putExtra("bookingDateKey", DateTimetoYMD(flightAvailabilityModel!!.arrivalDate.ifEmpty { flightAvailabilityModel!!.departureDate })),
                REQUEST_CODE_OTHER_PERSON)
        }

        btnBookNow.setSafeOnClickListener {
            // Booking needs exactly one passenger entry per adult and child, and the terms box
            // checked, before any payment starts.
            if(flightAvailabilityModel!!.passengerList.size != flightAvailabilityModel!!.noOfAdult+flightAvailabilityModel!!.noOfChild){
                showSnakbar(relContainer, getLanguageValue("Add passenger information"))
            }
            else if(!chkTc.isChecked)
                showSnakbar(relContainer, getLanguageValue("You_must_accept_terms_and_conditions"))
            else {
                // Wallet payment goes straight to the server with an empty receipt id; every other
                // choice opens the card dialog first.
                if (paymentType == "3") {
                    aviationRepo!!.quotePayment(flightAvailabilityModel!!, discount,promo, "", roundOff(total), toRoundedDouble(taxAmount.toString()), roundOff(oPrice), paymentType)
                }
                else
                    showPayFromDialog(roundOff(total))
            }
        }
        linCreditDebit.setSafeOnClickListener {
            paymentType = "2"
            // resources.getColor(int) is deprecated since API 23 but still returns the color.
            linCreditDebit.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            linWallet.setBackgroundColor(Color.WHITE)
            btnBookNow.isEnabled = true
            txtCard.setTextColor(resources.getColor(R.color.white))
            txtWallet.setTextColor(resources.getColor(R.color.colorPrimary))
        }
        linWallet.setSafeOnClickListener {
            paymentType = "3"
            linWallet.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            linCreditDebit.setBackgroundColor(resources.getColor(R.color.white))
            txtWallet.setTextColor(resources.getColor(R.color.white))
            txtCard.setTextColor(resources.getColor(R.color.colorPrimary))
            btnBookNow.isEnabled = true
        }
        WalletRepo(this, preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!)
            .getWalletAmount(object : WalletRepo.WalletListener{
                override fun onReceiveWalletBalance(balance: Double) {
                    // The wallet tile is offered only when the balance covers the adult price; for
                    // example, a balance of 119.99 against a price of 120 hides it.
                    if(balance >= flightAvailabilityModel!!.adultPrice!!.toDouble()) {
                        linWallet.visibility = View.VISIBLE
                    }
                    else
                        linWallet.visibility = View.GONE
                }

                override fun onError(error: String?) {
                    showSnakbar(relContainer, error!!)
                }

            })


    }

    // Each view's layout text is used as the lookup key for its translation, so this must run
    // after setContentView and before any code replaces those texts.
    private fun setLanguageValues(){
        noOfPassenger.text = getLanguageValue(noOfPassenger.text.toString())
        passengerInfo.text = getLanguageValue(passengerInfo.text.toString())
        txtBookingPerson.text = getLanguageValue(txtBookingPerson.text.toString())
        txtAddDetails.text = getLanguageValue(txtAddDetails.text.toString())
        txtSelectPaymentType.text = getLanguageValue(txtSelectPaymentType.text.toString())
        txtCard.text = getLanguageValue(txtCard.text.toString())
        txtWallet.text = getLanguageValue(txtWallet.text.toString())
        txtTc.text = getLanguageValue(txtTc.text.toString())
        btnPriceSummary.text = getLanguageValue(btnPriceSummary.text.toString())
        btnBookNow.text = getLanguageValue(btnBookNow.text.toString())
        txtPaymentSummary.text = getLanguageValue(txtPaymentSummary.text.toString())
        txtClose.text = getLanguageValue(txtClose.text.toString())
        totalPrice.text = getLanguageValue(totalPrice.text.toString())
        amountToPaid.text = getLanguageValue(amountToPaid.text.toString())
        totalPriceReturn.text = getLanguageValue(totalPriceReturn.text.toString())
        amountToPaidReturn.text = getLanguageValue(amountToPaidReturn.text.toString())
        btnPromoCode.text = getLanguageValue(btnPromoCode.text.toString())
        txtPromoApplied.text = getLanguageValue(txtPromoApplied.text.toString())

    }

    internal fun setData(map: Map<*, *>){
        // An empty value counts as zero; any other value must parse as an Int or toInt throws.
        val adult = if (map["adult"].toString() == "") 0 else map["adult"].toString().toInt()
        val child = if (map["child"].toString() == "") 0 else map["child"].toString().toInt()
        flightAvailabilityModel = FlightAvailabilityModel(
            map["id"].toString(),
            map["from_add"].toString(),
            map["to_add"].toString(),
            map["departure_date"].toString(),
            map["return_date"].toString(),
            map["departure_time"].toString(),
            map["return_time"].toString(),
            map["full_capacity"].toString(),
            map["free_capacity"].toString(),
            map["payment_price"].toString(),
            "0",
            map["aircrafttype"].toString(),
            map["vehical_name"].toString(),
            map["tax_name"].toString(),
            map["cal_amount"].toString(),
            adult,
            child)


        // Same visibility rule as in setListeners, applied here too so paid or expired quotes show
        // it correctly.
        txtAddDetails.visibility = if(flightAvailabilityModel!!.noOfAdult+flightAvailabilityModel!!.noOfChild>1) View.VISIBLE else View.GONE



        // d1 is the server time from the response converted to local time, and d2 is the departure
        // date and time; both are parsed by dateTimeToDate, and d1 is force-unwrapped below.
        val d1 = dateTimeToDate(utcDateTimeToLocalDateTime(map["serverdatetime"].toString()))
        val d2 = dateTimeToDate(map["departure_date"].toString() + " " + map["departure_time"].toString())

        // The paid check comes first, so a paid quote whose departure has passed shows "Already
        // paid", not "Expired".
        if(map["payment_status"].toString() == "success") {
            btnBookNow.isEnabled = false
            btnBookNow.text = "Already paid"

        }
        else if(d1!! > d2){
            btnBookNow.isEnabled = false
            btnBookNow.text = "Expired"
        }
        else
            setListeners()


        flightDetail.text = flightAvailabilityModel?.from + " - " + flightAvailabilityModel?.to
        txtFrom.text = flightAvailabilityModel!!.from
        txtTo.text = flightAvailabilityModel!!.to
        txtDepartureDate.text = ymdToDMMY(flightAvailabilityModel!!.departureDate)
        txtDepartureTime.text = timeAmPm(flightAvailabilityModel!!.departureTime)
        txtArrivalDate.text = ymdToDMMY(flightAvailabilityModel!!.arrivalDate)
        txtArrivalTime.text = timeAmPm(flightAvailabilityModel!!.arrivalTime)
        flightName.text = flightAvailabilityModel!!.aircraftType
        txtNoOfPassenger.text = "${flightAvailabilityModel!!.noOfAdult+flightAvailabilityModel!!.noOfChild} (${flightAvailabilityModel!!.noOfAdult} ${getLanguageValue("Adults")} + ${flightAvailabilityModel!!.noOfChild} ${getLanguageValue("Children")})"

        // Trip type "single" picks the one-way route icon; any other value shows the return icon.
        if(map["trip_type"].toString() == "single") imgarrow.setImageResource(R.drawable.flight_route) else imgarrow.setImageResource(R.drawable.return_flight)

        // INVISIBLE rather than GONE keeps the layout space when there is no arrival date.
        txtArrivalDate.visibility = if(txtArrivalDate.text.isEmpty()) View.INVISIBLE else View.VISIBLE

    }

    // Bottom-anchored, full-width dialog that picks between a stored card and a new card payment
    // for the rounded amount it is given.
    private fun showPayFromDialog(totalPay: String) {

        val alertDialog = Dialog(this)
        alertDialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.dialog_pay_from)
        alertDialog.window?.attributes?.windowAnimations = R.style.DialogAnimations_SmileWindow
        alertDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        alertDialog.setCancelable(true)
        alertDialog.window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The dialog is shown before its views are looked up, so findViewById finds views from the
        // inflated layout.
        alertDialog.show()
        val rdpGrpPay = alertDialog.findViewById(R.id.rdpGrpPay) as RadioGroup
        val payFromCreditDebit = alertDialog.findViewById(R.id.payFromCreditDebit) as RadioButton
        val payFromStoedCard = alertDialog.findViewById(R.id.payFromStoedCard) as RadioButton
        val btnPayNow = alertDialog.findViewById(R.id.btnPayNow) as Button
        val txtTop = alertDialog.findViewById(R.id.txtTop) as TextView

        payFromCreditDebit.text = getLanguageValue(payFromCreditDebit.text.toString())
        payFromStoedCard.text = getLanguageValue(payFromStoedCard.text.toString())
        txtTop.text = getLanguageValue(txtTop.text.toString())
        btnPayNow.text = getLanguageValue("Submit")

        btnPayNow.setOnClickListener {
            alertDialog.dismiss()
            btnBookNow.isEnabled = true
            // A stored card goes through SavedCards, which returns under REQUEST_CODE_SAVED_CARD;
            // any other selection, including none, starts a new card payment for totalPay.
            if (rdpGrpPay.checkedRadioButtonId == payFromStoedCard.id) {
                startActivityForResult(Intent(this, SavedCards::class.java),
                    REQUEST_CODE_SAVED_CARD
                )
            }
            else
                JudoPayConfig(this).performPayment(totalPay)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The booking person is inserted at index 0 so they stay first in the list ahead of the
        // other passengers.
        if(requestCode == REQUEST_CODE_PERSON && resultCode == RESULT_OK){
            val passenger = if(data != null) data.getParcelableExtra<PassengerModel>("passengerModel") else null
            // Force-unwrapped: a RESULT_OK without the passengerModel extra throws here.
            flightAvailabilityModel!!.passengerList.add(0, passenger!!)
            txtBookingPerson.visibility = View.GONE

            recyclerviewPassenger.adapter = PassengerAdapter(this, flightAvailabilityModel!!.passengerList)
        }
        else if(requestCode == REQUEST_CODE_OTHER_PERSON && resultCode == RESULT_OK){
            // The other passengers are appended after the booking person, and txtAddDetails is
            // then hidden so they cannot be added twice.
            val passengers = if(data != null) data.getParcelableArrayListExtra<PassengerModel>("passengerList") else null

            flightAvailabilityModel!!.passengerList.addAll(passengers!!)
            recyclerviewPassenger.adapter = PassengerAdapter(this, flightAvailabilityModel!!.passengerList)

            txtAddDetails.visibility = View.GONE
        }
        // results of the card payment screens
        else if(requestCode == 101)
            // Result codes 101 and 102 are both handled by handleResult.
            handleResult(resultCode, data)
        else if(requestCode == 102)
            handleResult(resultCode, data)
        else if(requestCode == REQUEST_CODE_SAVED_CARD){
            if(resultCode == RESULT_OK){
                val savedCardModel = data!!.getParcelableExtra<CardModel>("receipt")
                btnBookNow.isEnabled = true
                // This local total, a rounded string, shadows the total field for the token
                // payment call.
                var total = roundOff(total)

                JudoPayConfig(this).performTokenPaymentFromCard(total, savedCardModel!!)
            }
            else{
                showToast(this, "Could not get card, Try gain")
            }
        }
    }

    // A payment receipt is sent to quotePayment with the same amounts as the wallet path plus the
    // receipt id. Result 2 shows the declined dialog with the receipt id, result 1 shows the
    // transaction error dialog, and any other code is ignored.
    private fun handleResult(result: Int, data: Intent?) {
        when (result) {
            Activity.RESULT_OK -> {
                val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                // Without a receipt nothing is sent to the server and no message is shown.
                if (receipt != null) {
                    aviationRepo!!.quotePayment(flightAvailabilityModel!!, discount, promo, receipt.receiptId, roundOff(total), toRoundedDouble(taxAmount.toString()), roundOff(oPrice), paymentType)

                }
            }
            2 -> {
                val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                if (receipt != null) {
                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.payment_declined))
                        .setMessage("Receipt ID: ${receipt.receiptId}")
                        .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                        .create()
                        .show()
                }

            }
            1 -> {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.transaction_error))
                    .setMessage(R.string.could_not_perform_transaction_check_settings)
                    .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                    .create()
                    .show()
            }
        }
    }
}
