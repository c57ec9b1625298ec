/*
 * Shows one flight, or an outbound and a return flight, taken from the launching intent, and
 * collects the passengers, the payment choice and an optional promo before booking through
 * AviationRepo. setListeners does nearly all the work: it fills the views, works out the prices
 * into the total/oPrice/taxAmount fields, builds the repository and wires every click. The other
 * activities it opens report back through onActivityResult. That method fills the passenger list,
 * stores the promo and hands payment results to handleResult. Both booking paths, the wallet path
 * in the Book button and the card path in handleResult, read the same price fields and end in the
 * BookingListener set up in setListeners.
 */
package app.com.startoor.air_transfer

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.com.startoor.R
import app.com.startoor.adapter.PassengerAdapter
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.MyOffer
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.common.WebViewActivity
import app.com.startoor.extras.REQUEST_CODE_OTHER_PERSON
import app.com.startoor.extras.REQUEST_CODE_PERSON
import app.com.startoor.extras.REQUEST_CODE_PROMO
import app.com.startoor.extras.REQUEST_CODE_SAVED_CARD
import app.com.startoor.extras.getDateTime
import app.com.startoor.extras.getTimeDifference
import app.com.startoor.extras.roundOff
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.timeAmPm
import app.com.startoor.extras.toRoundedDouble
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

import kotlinx.android.synthetic.main.activity_flight_details.*

class FlightDetailsActivity : DrawerActivity() {

    // Outbound leg, read from the "model" extra in setListeners. Its passengerList is the list
    // that onActivityResult fills and that the Book button checks against the adult and child
    // counts.
    lateinit var flightAvailabilityModel: FlightAvailabilityModel
    // Null until setListeners builds it. Every later use asserts it with !!, so booking must only
    // happen after setListeners has run.
    var aviationRepo: AviationRepo? = null

    // Outbound money values set in setListeners: total is the fare sum, oPrice is total scaled by
    // the model's taxAmount factor, and taxAmount is the difference between them.
    var total: Double = 0.0
    var taxAmount: Double = 0.0
    var oPrice: Double = 0.0
    // Present only when the intent carries "returnModel". Many branches below check it to choose
    // between one-way and round-trip booking.
    var returnFlight: FlightAvailabilityModel? = null
    // For a one-way trip these stay 0.0, so every "total + totalReturn" sum in this class equals
    // the outbound total alone.
    var totalReturn: Double = 0.0
    var taxAmountReturn: Double = 0.0
    var oPriceReturn: Double = 0.0

    val TAG = "FlightDetailsActivity"

    // Empty until a payment row is tapped. Card selection sets "2" and wallet selection sets "3",
    // and only "3" books without opening the payment dialog.
    var paymentType = ""
    // Both hold "" until a promo result arrives. Removing the promo sets promo back to "" but sets
    // discount to "0". Both are passed unchanged to the booking calls.
    var promo = ""
    var discount = ""

    // setContentView must come first because both helpers reach the synthetic view properties.
    // Translations are applied before setListeners writes the dynamic texts, such as the Pay
    // label.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_details)

        setTitleOnly("Flight details")
        useBackButton()

        setLanguageValues()
        setListeners()


    }

    // Each label's layout text is used as the lookup key and then replaced by its translation.
    // Running this a second time would look up the already translated text as a key.
    private fun setLanguageValues() {
        aircraft.text = getLanguageValue(aircraft.text.toString())
        totalCapacity.text = getLanguageValue(totalCapacity.text.toString())
        availCapacity.text = getLanguageValue(availCapacity.text.toString())
        adultPrice.text = getLanguageValue(adultPrice.text.toString())
        childPrice.text = getLanguageValue(childPrice.text.toString())
        txtCancellationPolicy.text = getLanguageValue(txtCancellationPolicy.text.toString())

        aircraftReturn.text = getLanguageValue(aircraftReturn.text.toString())
        totalCapacityReturn.text = getLanguageValue(totalCapacityReturn.text.toString())
        availCapacityReturn.text = getLanguageValue(availCapacityReturn.text.toString())
        adultPriceReturn.text = getLanguageValue(adultPriceReturn.text.toString())
        childPriceReturn.text = getLanguageValue(childPriceReturn.text.toString())
        txtCancellationPolicyReturn.text =
            getLanguageValue(txtCancellationPolicyReturn.text.toString())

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

    // Besides wiring clicks, this reads the intent extras, fills both flight cards, computes the
    // prices, creates the repositories and starts the wallet balance request. Every handler below
    // reads the fields set at its top, so the price lines must stay ahead of the listeners.
    private fun setListeners() {
        // The !! throws if the activity was started without a "model" extra.
        flightAvailabilityModel = intent.getParcelableExtra("model")!!
        returnFlight =
            if (intent.hasExtra("returnModel"))
                intent.getParcelableExtra("returnModel")
            else null

        flightDetail.text = flightAvailabilityModel.from + " - " + flightAvailabilityModel.to
        txtFrom.text = flightAvailabilityModel.from
        txtTo.text = flightAvailabilityModel.to
        txtFromAirport.text = flightAvailabilityModel.from
        txtArrivalAirport.text = flightAvailabilityModel.to
        txtDepartureDate.text = ymdToDMMY(flightAvailabilityModel.departureDate)
        txtArrivalDate.text =
            ymdToDMMY(flightAvailabilityModel.arrivalDate)
        txtDepartureTime.text = timeAmPm(flightAvailabilityModel.departureTime)
        txtArrivalTime.text = timeAmPm(flightAvailabilityModel.arrivalTime)
        txtAircraft.text = flightAvailabilityModel.aircraftType
        txtTotalCapacity.text = flightAvailabilityModel.fullCapacity
        txtAvailCapacity.text = flightAvailabilityModel.freeCapacity
        // The currency code comes from preferences and defaults to "", so a missing code shows the
        // bare number.
        txtAdultPrice.text = preferences.getString(
            "CURRENCY_CODE",
            ""
        ) + flightAvailabilityModel.adultPrice
        txtChildPrice.text = preferences.getString(
            "CURRENCY_CODE",
            ""
        ) + flightAvailabilityModel.childPrice
        flightName.text = flightAvailabilityModel.vehicleName

        total =
            flightAvailabilityModel.noOfAdult * flightAvailabilityModel.adultPrice.toDouble() + (flightAvailabilityModel.noOfChild * flightAvailabilityModel.childPrice.toDouble())
        // With total 250.0 and a model taxAmount of "0.8", oPrice is 200.0 and taxAmount becomes
        // 50.0. The three labels show these values after roundOff.
        oPrice = total * flightAvailabilityModel.taxAmount.toDouble()
        taxAmount = total - oPrice
        txtTotalPrice.text = preferences.getString("CURRENCY_CODE", "") + roundOff(oPrice)
        txtAmountToPaid.text = preferences.getString("CURRENCY_CODE", "") + roundOff(total)
        txtTax.text = preferences.getString("CURRENCY_CODE", "") + roundOff(taxAmount)

        // The round-trip branch repeats the outbound price math for the return leg and reveals all
        // of its views. The else branch hides them, so the layout depends on this choice being
        // made here.
        if (returnFlight != null) {
            groupReturnData.visibility = View.VISIBLE

            totalReturn =
                returnFlight!!.noOfAdult * returnFlight!!.adultPrice.toDouble() + (returnFlight!!.noOfChild * returnFlight!!.childPrice.toDouble())
            oPriceReturn = totalReturn * returnFlight!!.taxAmount.toDouble()
            taxAmountReturn = totalReturn - oPriceReturn
            txtTotalPriceReturn.text =
                preferences.getString("CURRENCY_CODE", "") + roundOff(oPriceReturn)
            txtAmountToPaidReturn.text =
                preferences.getString("CURRENCY_CODE", "") + roundOff(totalReturn)
            txtTaxReturn.text = preferences.getString("CURRENCY_CODE", "") + roundOff(taxAmountReturn)


            layoutReturnFlight.visibility = View.VISIBLE
            guidelineReturn.visibility = View.VISIBLE
            cardDetailsReturn.visibility = View.VISIBLE
            flightDetailReturn.text = returnFlight!!.from + " - " + returnFlight!!.to
            txtFromReturn.text = returnFlight!!.from
            txtToReturn.text = returnFlight!!.to
            txtFromAirportReturn.text = returnFlight!!.from
            txtArrivalAirportReturn.text = returnFlight!!.to
            txtDepartureDateReturn.text =
                returnFlight!!.departureDate?.let { ymdToDMMY(it) }
            txtArrivalDateReturn.text =
                returnFlight!!.arrivalDate?.let { ymdToDMMY(it) }
            txtDepartureTimeReturn.text = returnFlight!!.departureTime?.let { timeAmPm(it) }
            txtArrivalTimeReturn.text = returnFlight!!.arrivalTime?.let { timeAmPm(it) }
            txtAircraftReturn.text = returnFlight!!.aircraftType
            txtTotalCapacityReturn.text = returnFlight!!.fullCapacity
            txtAvailCapacityReturn.text = returnFlight!!.freeCapacity
            txtAdultPriceReturn.text =
                preferences.getString("CURRENCY_CODE", "") + returnFlight!!.adultPrice
            txtChildPriceReturn.text =
                preferences.getString("CURRENCY_CODE", "") + returnFlight!!.childPrice
            flightNameReturn.text = returnFlight!!.vehicleName

            // The date and time strings are joined with a space before parsing, and
            // getTimeDifference then formats the gap between departure and arrival.
            val depDate = getDateTime(
                returnFlight!!.departureDate
                        + " " + returnFlight!!.departureTime
            )
            val arrDate = getDateTime(
                returnFlight!!.arrivalDate
                        + " " + returnFlight!!.arrivalTime
            )
            txtDurationReturn.text = getTimeDifference(depDate, arrDate)
        } else {
            layoutReturnFlight.visibility = View.GONE
            guidelineReturn.visibility = View.GONE
            cardDetailsReturn.visibility = View.GONE
            groupReturnData.visibility = View.GONE
        }

        val depDate = getDateTime(
            flightAvailabilityModel.departureDate
                    + " " + flightAvailabilityModel.departureTime
        )
        val arrDate = getDateTime(
            flightAvailabilityModel.arrivalDate
                    + " " + flightAvailabilityModel.arrivalTime
        )
        txtDuration.text = getTimeDifference(depDate, arrDate)

        // The pay label shows the sum of both legs rounded as payments and promo requests use it.
        btnBookNow.text =
            "Pay " +
                    preferences.getString("CURRENCY_CODE", "") + " " + roundOff(total + totalReturn)

        // Missing preferences become empty strings, which are passed to the repository as they
        // are.
        val userId = preferences.getString("USER_ID", "")!!
        val userToken = preferences.getString("USER_LOGIN_TOKEN", "")!!
        aviationRepo = AviationRepo(this, userId, userToken)
        // Both booking calls report here. On success PaySuccess is started with the task cleared
        // and this screen finishes; on failure the message is only toasted, so the user can try
        // booking again.
        aviationRepo!!.bookingListener = object : AviationRepo.BookingListener {
            override fun onBookingSuccess(message: String) {
                startActivity(
                    Intent(this@FlightDetailsActivity, PaySuccess::class.java)
                        .putExtra("successMsgKey", message)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                finish()
            }

            override fun onFailure(errorMessage: String) {
                showToast(this@FlightDetailsActivity, errorMessage)
            }
        }

        txtTc.setSafeOnClickListener {
            startActivity(
                Intent(this, WebViewActivity::class.java)
                    .putExtra("titleKey", getLanguageValue("Terms & Conditions"))
                    .putExtra("urlKey", ApiClient.AVIATION_TERMS_CONDITION)
            )
        }

        // MyOffer receives the combined rounded price of both legs, the outbound id and type "4".
        // Its result comes back under REQUEST_CODE_PROMO.
        btnPromoCode.setOnClickListener {
            startActivityForResult(
                Intent(this, MyOffer::class.java)
                    .putExtra("isAppliable", true)
                    .putExtra("tourIdKey", flightAvailabilityModel.id)
                    .putExtra("typeKey", "4")
                    .putExtra("originalPriceKey", roundOff(total + totalReturn)),
                REQUEST_CODE_PROMO
            )
        }
        // Reverses what the promo result shows and clears the stored promo, so later bookings send
        // promo "" and discount "0".
        findViewById<ImageView>(R.id.imgRemovePromo).setOnClickListener {
            layoutPromoApplied.visibility = View.GONE
            txtPromoApplied.visibility = View.GONE
            btnPromoCode.visibility = View.VISIBLE
            promo = ""
            discount = "0"
            txtDiscountInfo.text = ""
            txtDiscountInfo.visibility = View.GONE
        }

        // Picks the last date of the trip: the return arrival date, or its departure date when the
        // arrival is empty. One-way trips use the outbound dates the same way. Both passenger
        // screens receive it.
        val bookingDate = if (returnFlight != null)
            if (returnFlight!!.arrivalDate.isNotEmpty())
                returnFlight!!.arrivalDate
            else returnFlight!!.departureDate
        else
            if (flightAvailabilityModel.arrivalDate.isNotEmpty())
                flightAvailabilityModel.arrivalDate
            else flightAvailabilityModel.departureDate

        // The returned passenger is inserted at index 0 of passengerList by onActivityResult.
        txtBookingPerson.setOnClickListener {
            val intent = Intent(this, AddPassengers::class.java)
                .putExtra("model", flightAvailabilityModel)
                .putExtra("returnModel", returnFlight)
                .putExtra("bookingDateKey", bookingDate)
            startActivityForResult(intent, REQUEST_CODE_PERSON)
        }
        // Shown only for more than one traveller. Example: 2 adults and 1 child make it visible,
        // and PassengerList is asked for 3 - 1 = 2 more passengers, the booking person being
        // counted apart.
        txtAddDetails.visibility =
            if (flightAvailabilityModel.noOfAdult + flightAvailabilityModel.noOfChild > 1) View.VISIBLE else View.GONE
        txtAddDetails.setOnClickListener {
            val intent = Intent(this, PassengerList::class.java)
                .putExtra(
                    "noOfPassengerKey",
                    flightAvailabilityModel.noOfAdult + flightAvailabilityModel.noOfChild - 1
                )
                .putExtra("bookingDateKey", bookingDate)
            startActivityForResult(intent, REQUEST_CODE_OTHER_PERSON)
        }

        // Checks run in order: complete passengers, then terms accepted, then payment type. A
        // wallet payment books at once with an empty receipt id; any other type, including none
        // chosen, opens the pay-from dialog.
        btnBookNow.setSafeOnClickListener {
            Log.e(
                TAG,
                "passenger info : ${flightAvailabilityModel.passengerList.size} adult ${flightAvailabilityModel.noOfAdult} child ${flightAvailabilityModel.noOfChild}"
            )
            // Example: 2 adults and 1 child need exactly 3 entries in passengerList, so the
            // booking person and both extra passengers must all be added.
            if (flightAvailabilityModel.passengerList.size != flightAvailabilityModel.noOfAdult + flightAvailabilityModel.noOfChild)
                showSnakbar(relContainer, getLanguageValue("Add passenger information"))
            else if (!chkTc.isChecked)
                showSnakbar(
                    relContainer,
                    getLanguageValue("You_must_accept_terms_and_conditions")
                )
            else if (paymentType == "3") {
                if (returnFlight != null) {
                    // The round-trip call takes the return id and both legs' three amounts, with
                    // the receipt id "" placed before the amounts. handleResult makes the same
                    // call with a real receipt id.
                    aviationRepo!!.bookRoundTripAviation(
                        flightAvailabilityModel,
                        returnFlight!!.id,
                        discount,
                        promo,
                        "",
                        roundOff(total),
                        taxAmount.toString().toRoundedDouble(),
                        roundOff(oPrice),
                        roundOff(totalReturn),
                        taxAmountReturn.toString().toRoundedDouble(),
                        roundOff(oPriceReturn),
                        paymentType
                    )
                } else
                    aviationRepo!!.bookAviation(
                        flightAvailabilityModel,
                        roundOff(total),
                        discount,
                        promo,
                        taxAmount.toString().toRoundedDouble(),
                        "",
                        roundOff(oPrice),
                        paymentType
                    )
            } else {
                showPayFromDialog()
            }
        }

        // Builds the policy page address from the outbound id, the stored token and user id, and
        // type 4, then opens it in WebViewActivity.
        txtCancellationPolicy.setSafeOnClickListener {
            val url = ApiClient.CANCEL_TC_TOUR_URL +
                    "?trip_id=" + flightAvailabilityModel.id +
                    "&ltoken=" + preferences.getString("USER_LOGIN_TOKEN", "") +
                    "&u_id=" + preferences.getString("USER_ID", "") +
                    "&type=" + "4"
            startActivity(
                Intent(this, WebViewActivity::class.java)
                    .putExtra("titleKey", getLanguageValue("Cancellation policy"))
                    .putExtra("urlKey", url)
            )
        }
        // The same page for the return leg. With no returnFlight, the safe call puts the text
        // "null" into trip_id through string concatenation.
        txtCancellationPolicyReturn.setSafeOnClickListener {
            val url = ApiClient.CANCEL_TC_TOUR_URL +
                    "?trip_id=" + returnFlight?.id +
                    "&ltoken=" + preferences.getString("USER_LOGIN_TOKEN", "") +
                    "&u_id=" + preferences.getString("USER_ID", "") +
                    "&type=" + "4"
            startActivity(
                Intent(this, WebViewActivity::class.java)
                    .putExtra("titleKey", getLanguageValue("Cancellation policy"))
                    .putExtra("urlKey", url)
            )
        }

        // The price summary sheet starts hidden, and btnPriceSummary toggles it between expanded
        // and hidden.
        val sheetBehavior = BottomSheetBehavior.from(bottom_sheet_layout)
        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        btnPriceSummary.setOnClickListener {
            if (sheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED)
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            else
                sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        txtClose.visibility = View.VISIBLE
        txtClose.setOnClickListener {
            sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Marks the card row as chosen through paymentType "2", swaps the highlight colours of the
        // two rows and enables booking.
        linCreditDebit.setOnClickListener {
            paymentType = "2"
            linCreditDebit.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            linWallet.setBackgroundColor(Color.WHITE)
            btnBookNow.isEnabled = true
            txtCard.setTextColor(resources.getColor(R.color.white))
            txtWallet.setTextColor(resources.getColor(R.color.colorPrimary))
        }
        // The wallet row is only visible when the balance covers the fare (see the WalletRepo
        // callback below). Choosing it sets "3", which makes the Book button book directly.
        linWallet.setOnClickListener {
            paymentType = "3"
            linWallet.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            linCreditDebit.setBackgroundColor(resources.getColor(R.color.white))
            txtWallet.setTextColor(resources.getColor(R.color.white))
            txtCard.setTextColor(resources.getColor(R.color.colorPrimary))
            btnBookNow.isEnabled = true
        }

        // The balance arrives later in a callback and is compared with the combined fare, which is
        // already computed above. Until the callback runs, linWallet keeps its layout visibility.
        // Example: a balance of 300.0 against 250.0 + 0.0 shows the wallet row.
        WalletRepo(
            this,
            preferences.getString("USER_ID", "")!!,
            preferences.getString(
                "USER_LOGIN_TOKEN",
                ""
            )!!
        )
            .getWalletAmount(object : WalletRepo.WalletListener {
                override fun onReceiveWalletBalance(walletAmount: Double) {
                    if (walletAmount >= (total + totalReturn)) linWallet.visibility =
                        View.VISIBLE
                    else linWallet.visibility = View.GONE
                }

                override fun onError(error: String?) {
                    // The !! throws if the repository reports a null error.
                    showSnakbar(relContainer, error!!)
                }
            })
    }

    // Builds a bottom-anchored, full-width dialog that offers a stored card or a new card.
    // Submitting a stored card opens SavedCards for a result; any other choice starts preAuth for
    // the combined rounded fare.
    private fun showPayFromDialog() {
        val alertDialog = Dialog(this)
        // requestFeature must be called before setContentView on the dialog, or Android throws.
        alertDialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.dialog_pay_from)
        alertDialog.window?.attributes?.windowAnimations = R.style.DialogAnimations_SmileWindow
        alertDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        alertDialog.setCancelable(true)
        alertDialog.window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()

        // Views are looked up after show(), once the dialog's content has been built.
        val rdpGrpPay = alertDialog.findViewById<RadioGroup>(R.id.rdpGrpPay)
        val rbCreditDebit = alertDialog.findViewById<RadioButton>(R.id.payFromCreditDebit)
        val payFromStoredCard = alertDialog.findViewById<RadioButton>(R.id.payFromStoedCard)
        val btnPayNow = alertDialog.findViewById<Button>(R.id.btnPayNow)
        val txtTop = alertDialog.findViewById<TextView>(R.id.txtTop)

        rbCreditDebit.text = getLanguageValue(rbCreditDebit.text.toString())
        payFromStoredCard.text = getLanguageValue(payFromStoredCard.text.toString())
        txtTop.text = getLanguageValue(txtTop.text.toString())
        btnPayNow.text = getLanguageValue("Submit")

        btnPayNow.setOnClickListener {
            alertDialog.dismiss()
            btnBookNow.isEnabled = true
            // The else branch also covers no checked button (id -1), so submitting without a
            // choice starts a new-card payment.
            when (rdpGrpPay.checkedRadioButtonId) {
                payFromStoredCard.id -> startActivityForResult(
                    Intent(
                        this,
                        SavedCards::class.java
                    ), REQUEST_CODE_SAVED_CARD
                )
                else -> JudoPayConfig(this).preAuth(roundOff(total + totalReturn))
            }
        }
    }

    // Passes each returning screen's result to its own handler. Only the passenger, promo and
    // payment-result branches change state that the Book button or booking calls later read.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PERSON && resultCode == Activity.RESULT_OK) {
            val person = data?.getParcelableExtra<PassengerModel>("passengerModel")
            val personList = flightAvailabilityModel.passengerList
            // The booking person goes first in the list and its button is hidden, so it can only
            // be added once. A null extra makes the !! throw.
            personList.add(0, person!!)
            txtBookingPerson.visibility = View.GONE
            recyclerviewPassenger.adapter =
                PassengerAdapter(this, flightAvailabilityModel.passengerList)
        } else if (requestCode == REQUEST_CODE_OTHER_PERSON && resultCode == Activity.RESULT_OK) {
            val persons = data?.getParcelableArrayListExtra<PassengerModel>("passengerList")
            val personList = flightAvailabilityModel.passengerList
            // Extra passengers are appended after the booking person, and the add button is hidden
            // afterwards. The adapter is replaced so the list shows the new entries.
            personList.addAll(persons!!)
            recyclerviewPassenger.adapter =
                PassengerAdapter(this, flightAvailabilityModel.passengerList)
            txtAddDetails.visibility = View.GONE
        } else if (requestCode == 201)
            handleResult(resultCode, data)
        else if (requestCode == 202)
            handleResult(resultCode, data)
        else if (requestCode == REQUEST_CODE_SAVED_CARD) {
            if (resultCode == RESULT_OK) {
                val receipt = data!!.getParcelableExtra<CardModel>("receipt")
                btnBookNow.isEnabled = true
                JudoPayConfig(this).tokenPreAuth(roundOff(total + totalReturn), receipt!!)
            } else
                showToast(this, "Could not get card, Try gain")
        } else if (requestCode == REQUEST_CODE_PROMO && resultCode == Activity.RESULT_OK) {
            layoutPromoApplied.visibility = View.VISIBLE
            txtPromoApplied.visibility = View.VISIBLE
            btnPromoCode.visibility = View.GONE
            val bundle = data?.getBundleExtra("result")!!
            promo = bundle.getString("promo").toString()
            txtPromoCode.text = bundle.getString("promoCode").toString()
            discount = bundle.getString("discountedPrice").toString()
            txtDiscountInfo.visibility = View.VISIBLE
            txtDiscountInfo.text =
                getLanguageValue("Cashback of") + " " + preferences.getString("CURRENCY_CODE", "") + discount +
                        " " + getLanguageValue("will credited to your wallet after completion of your tour")
        }
    }

    // For RESULT_OK with a JudoReceipt, books the same way as the wallet path but passes the
    // receipt id. Result codes 1 and 2 show dialogs, and any other code, or an OK without a
    // receipt, does nothing.
    private fun handleResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            RESULT_OK -> {
                // The !! throws if the result came back without data.
                val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                if (receipt != null) {
                    if (returnFlight != null) {
                        aviationRepo!!.bookRoundTripAviation(
                            flightAvailabilityModel,
                            returnFlight!!.id,
                            discount,
                            promo,
                            receipt.receiptId,
                            roundOff(total),
                            taxAmount.toString().toRoundedDouble(),
                            roundOff(oPrice),
                            roundOff(totalReturn),
                            taxAmountReturn.toString().toRoundedDouble(),
                            roundOff(oPriceReturn),
                            paymentType
                        )
                    } else
                        aviationRepo!!.bookAviation(
                            flightAvailabilityModel,
                            roundOff(total),
                            discount,
                            promo,
                            taxAmount.toString().toRoundedDouble(),
                            receipt.receiptId,
                            roundOff(oPrice),
                            paymentType
                        )
                }
            }
            // transaction error
            1 -> {
                // Shows a fixed message only; no booking call is made and the price fields stay as
                // they are.
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.transaction_error))
                    .setMessage(getString(R.string.could_not_perform_transaction_check_settings))
                    .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                    .create().show()
            }
            // payment declined
            2 -> {
                // The dialog appears only when a receipt came back, and it shows that receipt's
                // id.
                val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                if (receipt != null) {
                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.payment_declined))
                        .setMessage("Receipt ID: ${receipt.receiptId}")
                        .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                        .create().show()
                }
            }
        }
    }
}
