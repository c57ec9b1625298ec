/*
 * Shows a tour or cruise package's price split into fare and tax, collects every passenger, and
 * then books and pays in one pass. Passengers arrive in two steps: AddPassengers returns the
 * booking person, who is placed first, and PassengerList returns the rest, who are appended. Book
 * now waits until the list matches noOfPerson. Wallet payment books straight away with empty
 * receipt fields; card payment first gets a JudoPay pre-auth, from a new or saved card, whose
 * receipt reaches book through handleResult. Promo, discount and the prices stay on the screen for
 * the payment calls made after the booking answer.
 */
package app.com.startoor.common

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.com.startoor.R
import app.com.startoor.adapter.PassengerAdapter
import app.com.startoor.air_transfer.AddPassengers
import app.com.startoor.air_transfer.PassengerList
import app.com.startoor.extras.DateTimetoHms
import app.com.startoor.extras.DateTimetoYMD
import app.com.startoor.extras.REQUEST_CODE_OTHER_PERSON
import app.com.startoor.extras.REQUEST_CODE_PERSON
import app.com.startoor.extras.REQUEST_CODE_PROMO
import app.com.startoor.extras.REQUEST_CODE_SAVED_CARD
import app.com.startoor.extras.convertToDouble
import app.com.startoor.extras.dateTimeToDMMYTime
import app.com.startoor.extras.roundOff
import app.com.startoor.extras.serverError
import app.com.startoor.extras.setDescriptionText
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.timeAmPm
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.extras.utcDateTimeToLocalDateTime
import app.com.startoor.extras.ymdToDMMY
import app.com.startoor.models.CardModel
import app.com.startoor.models.CruiseRoomModel
import app.com.startoor.models.ModelAvailability
import app.com.startoor.models.PassengerModel
import app.com.startoor.models.TourModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.payment.JudoPayConfig
import app.com.startoor.payment.PaySuccess
import app.com.startoor.payment.SavedCards
import app.com.startoor.repo.WalletRepo

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.judopay.model.Receipt

import kotlinx.android.synthetic.main.activity_confirm_booking.*

/**
 * Books and pays a tour or a cruise. tourTypeKey picks the booking route: "1" a tour (bookTrip),
 * "day_cruise", "type_group_cruise", "type_personal_cruise" and "long_hold_cruise" the cruise
 * routes. The booking answer goes to BookTourCallback or BookCruiseCallback, which then pay by
 * wallet (payViaWallet) or confirm the card pre-auth (paymentCall).
 */
class ConfirmBooking : DrawerActivity() {

    // The intent keys that callers use to pass the tour type and the models.
    companion object {
        const val tourTypeKey = "tourTypeKey"
        const val tourModelKey = "tourModelKey"
        const val roomModelKey = "roomModelKey"
        const val availabilityModelKey = "availabilityModelKey"
        const val dayCruiseTypeKey = "dayCruiseTypeKey"
    }

    var booking_id = ""
    // Empty until a payment tile is tapped: linCreditDebit sets "2" and linWallet sets "3". The
    // cruise routes and Book now read it.
    var paymentType = ""
    var tourModel: TourModel? = null
    var roomModel: CruiseRoomModel? = null
    var availabilityModel: ModelAvailability? = null
    var tourType = ""

    // the booking person; passengerList holds everyone, the booking person first
    var passengerModel: PassengerModel? = null
    var passengerList = ArrayList<PassengerModel>()
    // Set in setViewData; Book now checks passengerList against it.
    var noOfPerson = 0
    // Passed to both passenger forms and sent to the tour, day-cruise and group-cruise routes.
    var bookingDate = ""

    // totalPrice is what is charged, tax included; oPrice is the fare without tax
    var totalPrice = 0.0
    var oPrice = 0.0
    var taxAmount = 0.0
    // Filled from the promo result and reset by imgRemovePromo; discount is "0" when no promo
    // applies.
    var promo = ""
    var discount = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_booking)
        setTitleOnly(getLanguageValue("Confirm Booking"))
        useBackButton()
        setLanguageValues()

        tourModel = intent.getParcelableExtra(tourModelKey)
        roomModel = intent.getParcelableExtra(roomModelKey)
        availabilityModel = intent.getParcelableExtra(availabilityModelKey)
        // tourTypeKey is required; a missing one throws here.
        tourType = intent.getStringExtra(tourTypeKey)!!
        setViewData()
        getWalletAmount()
    }

    private fun setLanguageValues() {
        // Each label's own text, turned into a key, is looked up for the current language.
        txtPromoApplied.text = getLanguageValue(txtPromoApplied.text.toLanguageKey())
        txtPackageSummary.text = getLanguageValue(txtPackageSummary.text.toLanguageKey())
        tripFare.text = getLanguageValue(tripFare.text.toLanguageKey())
        total.text = getLanguageValue(total.text.toLanguageKey())
        txtSelectPaymentType.text = getLanguageValue(txtSelectPaymentType.text.toLanguageKey())
        txtCard.text = getLanguageValue(txtCard.text.toLanguageKey())
        txtWallet.text = getLanguageValue(txtWallet.text.toLanguageKey())
        txtBookingPerson.text = getLanguageValue(txtBookingPerson.text.toLanguageKey())
        txtAddDetails.text = getLanguageValue(txtAddDetails.text.toLanguageKey())
        btnBookNow.text = getLanguageValue(btnBookNow.text.toLanguageKey())
        btnPromoCode.text = Html.fromHtml("<u>" + getLanguageValue("Apply Promo code") + "</u>")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Returns true for every item, so the menu event counts as handled.
        return true
    }

    private fun setViewData() {
        // setViewData, book and the promo button all require a tourModel.
        val model = tourModel!!
        val currency = preferences.getString("CURRENCY_CODE", "")!!

        // Adults and children priced by the passenger dialog, or a whole boat / a sailing for
        // the persons chosen, at the package's total price.
        if (roomModel != null) {
            // For example, 2 adults and 1 child give a noOfPerson of 3 and need 3 passengers.
            noOfPerson = roomModel!!.noOfAdult.toInt() + roomModel!!.noOfChild.toInt()
            totalPrice = convertToDouble(roomModel!!.totalPrice)
        } else {
            noOfPerson = model.person.toInt()
            totalPrice = convertToDouble(model.total_price)
        }
        // cal_amount is the share of the price without tax, e.g. 0.8 of 250 gives a fare of 200
        // and a tax of 50.
        oPrice = totalPrice * convertToDouble(model.taxCalAmount)
        taxAmount = totalPrice - oPrice

        // The availability start date, when there is one, takes the place of the package date.
        bookingDate = (availabilityModel?.startDate ?: model.date).DateTimetoYMD()

        Glide.with(this).load(model.image)
            .apply(RequestOptions().placeholder(R.color.colorPrimary))
            .into(imgPackage)
        txtName.text = model.name
        txtServiceProvider.text = "${getLanguageValue("Service provided by")} : ${model.companyName}"
        // There are three forms: a start-to-end range from availability in local time, the booking
        // date with start and end times, or the date alone.
        txtDateTime.text =
            if (availabilityModel != null && availabilityModel!!.endDate.isNotEmpty())
                dateTimeToDMMYTime(utcDateTimeToLocalDateTime(availabilityModel!!.startDate)) + " " +
                        getLanguageValue("to") + " " +
                        dateTimeToDMMYTime(utcDateTimeToLocalDateTime(availabilityModel!!.endDate))
            else if (model.start_time.isNotEmpty())
                ymdToDMMY(bookingDate) + " " + timeAmPm(model.start_time) + " " +
                        getLanguageValue("to") + " " + timeAmPm(model.end_time)
            else ymdToDMMY(bookingDate)
        txtDescription.text = Html.fromHtml(model.description)
        txtReadMore.setSafeOnClickListener {
            // Int.MAX_VALUE lines shows the whole description, and Read less goes back to 2 lines.
            setDescriptionText(txtDescription, Int.MAX_VALUE, txtReadLess, txtReadMore)
        }
        txtReadLess.setSafeOnClickListener {
            setDescriptionText(txtDescription, 2, txtReadLess, txtReadMore)
        }

        txtPrice.text = currency + roundOff(totalPrice)
        txtTripFare.text = currency + roundOff(oPrice)
        txtTaxName.text = model.taxName
        txtTaxAmount.text = currency + roundOff(taxAmount)
        txtTotal.text = currency + roundOff(totalPrice)

        txtBookingPerson.setSafeOnClickListener {
            startActivityForResult(
                Intent(this, AddPassengers::class.java)
                    .putExtra(AddPassengers.bookingDateKey, bookingDate),
                REQUEST_CODE_PERSON
            )
        }
        // The booking person takes the first seat; the others are asked for together.
        txtAddDetails.visibility = if (noOfPerson > 1) View.VISIBLE else View.GONE
        // Asks for noOfPerson - 1 passengers; for example, 3 persons leave 2 for PassengerList,
        // whose save is refused until exactly that many are added.
        txtAddDetails.setSafeOnClickListener {
            startActivityForResult(
                Intent(this, PassengerList::class.java)
                    .putExtra("noOfPassengerKey", noOfPerson - 1)
                    .putExtra("bookingDateKey", bookingDate),
                REQUEST_CODE_OTHER_PERSON
            )
        }

        btnPromoCode.setSafeOnClickListener {
            // The offer is checked against the rounded total; type "1" goes for a tour and "3" for
            // every cruise type.
            startActivityForResult(
                Intent(this, MyOffer::class.java)
                    .putExtra("isAppliable", true)
                    .putExtra("originalPriceKey", roundOff(totalPrice))
                    .putExtra("tourIdKey", model.id)
                    .putExtra("typeKey", if (tourType == "1") "1" else "3"),
                REQUEST_CODE_PROMO
            )
        }
        imgRemovePromo.setSafeOnClickListener {
            layoutPromoApplied.visibility = View.GONE
            txtPromoApplied.visibility = View.GONE
            txtDiscountInfo.visibility = View.GONE
            btnPromoCode.visibility = View.VISIBLE
            // Clearing these removes the promo from what book and both payment calls send.
            promo = ""
            discount = "0"
        }

        linCreditDebit.setSafeOnClickListener {
            // Each tile sets paymentType, marks itself selected, clears the other tile and turns
            // Book now back on.
            paymentType = "2"
            linCreditDebit.isSelected = true
            linWallet.isSelected = false
            txtCard.setTextColor(resources.getColor(R.color.white))
            txtWallet.setTextColor(resources.getColor(R.color.colorPrimary))
            btnBookNow.isEnabled = true
        }
        linWallet.setSafeOnClickListener {
            paymentType = "3"
            linWallet.isSelected = true
            linCreditDebit.isSelected = false
            txtWallet.setTextColor(resources.getColor(R.color.white))
            txtCard.setTextColor(resources.getColor(R.color.colorPrimary))
            btnBookNow.isEnabled = true
        }

        btnBookNow.setSafeOnClickListener {
            // The passengers are checked first. Any paymentType except "3", an empty one included,
            // goes on to the card dialog.
            if (passengerList.size != noOfPerson)
                showSnakbar(root, getLanguageValue("Add passenger information"))
            else if (paymentType == "3") {
                // Turned off while the request runs; PaymentCallBack turns it back on after a
                // failed payment.
                btnBookNow.isEnabled = false
                book("", "")
            } else showPayFromDialog()
        }
    }

    private fun getWalletAmount() {
        WalletRepo(this, preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!)
            .getWalletAmount(object : WalletRepo.WalletListener {
                override fun onReceiveWalletBalance(walletAmount: Double) {
                    // The wallet is offered only when the balance covers the full total, tax
                    // included; for example, 240 against 250 hides it.
                    linWallet.visibility = if (walletAmount >= totalPrice) View.VISIBLE else View.GONE
                }

                override fun onError(error: String?) {
                    showSnakbar(root, error!!)
                }
            })
    }

    private fun showPayFromDialog() {
        val dialog = Dialog(this)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_pay_from)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimations_SmileWindow
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(true)
        dialog.window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        val rdpGrpPay = dialog.findViewById<RadioGroup>(R.id.rdpGrpPay)
        val payFromCreditDebit = dialog.findViewById<RadioButton>(R.id.payFromCreditDebit)
        val payFromStoredCard = dialog.findViewById<RadioButton>(R.id.payFromStoedCard)
        val txtTop = dialog.findViewById<TextView>(R.id.txtTop)
        val btnPayNow = dialog.findViewById<Button>(R.id.btnPayNow)
        payFromCreditDebit.text = getLanguageValue(payFromCreditDebit.text.toString())
        payFromStoredCard.text = getLanguageValue(payFromStoredCard.text.toString())
        txtTop.text = getLanguageValue(txtTop.text.toString())
        btnPayNow.text = getLanguageValue("Submit")

        btnPayNow.setSafeOnClickListener {
            dialog.dismiss()
            // A saved card goes through SavedCards and then tokenPreAuth, and any other choice
            // starts a new-card pre-auth for the rounded total. The pre-auth answers are handled
            // under requests 201 and 202.
            if (rdpGrpPay.checkedRadioButtonId == payFromStoredCard.id)
                startActivityForResult(Intent(this, SavedCards::class.java), REQUEST_CODE_SAVED_CARD)
            else
                JudoPayConfig(this).preAuth(roundOff(totalPrice))
        }
    }

    /**
     * Books on the route of the tour type; the card's receipt (empty for the wallet) goes with
     * the callback to the payment call.
     */
    private fun book(receiptId: String, consumerToken: String) {
        val model = tourModel!!
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val userId = preferences.getString("USER_ID", "")!!
        val token = preferences.getString("USER_LOGIN_TOKEN", "")!!
        // Room counts and prices take the place of the package's own. Without a room, children are
        // "0" and adults are the package's person count.
        val adults = roomModel?.noOfAdult ?: model.person
        val children = roomModel?.noOfChild ?: "0"
        val adultPrice = roomModel?.adultPrice ?: model.adultPrice
        val childPrice = roomModel?.childPrice ?: model.childPrice
        val tax = roundOff(taxAmount)

        // The tour route needs availabilityModel and returns before the passenger split below, so
        // passengerList stays whole for the payment call.
        if (tourType == "1") {
            apiService.bookTrip(
                userId, model.id, bookingDate, model.type, model.start_time, model.address,
                model.latitude, model.longitude, promo, roundOff(totalPrice), discount,
                tax_price = tax, avl_id = availabilityModel!!.id, tr_end_time = model.end_time,
                no_of_adult = adults, no_of_child = children, adult_price = adultPrice,
                child_price = childPrice, pick_id = model.address, drop_id = model.dropaddress, ltoken = token
            ).enqueue(BookTourCallback(this, receiptId, consumerToken, this))
            return
        }

        // The cruise routes take the booking person alone and the others apart; the callback
        // puts the booking person back.
        passengerModel = passengerList.removeAt(0)
        val passengerInfo = Gson().toJson(passengerModel)
        val anotherDetail = Gson().toJson(passengerList)
        // Any tourType not matched, "day_cruise" included, books a day cruise. The personal cruise
        // sends its skipper flag as "1" when skipperCharge parses above 0.
        val call = when (tourType) {
            "long_hold_cruise" -> apiService.longholdBooking(
                userId, model.id, roomModel!!.companyId, roomModel!!.id, adultPrice, childPrice,
                roundOff(totalPrice), tax, discount, paymentType, adults, children, promo,
                passengerInfo, anotherDetail, token
            )
            "type_personal_cruise" -> apiService.bookPersonalSailingCruise(
                userId, model.id, roundOff(totalPrice), tax, discount, paymentType, availabilityModel!!.id,
                promo, passengerInfo, availabilityModel!!.startDate.DateTimetoYMD(),
                availabilityModel!!.endDate.DateTimetoYMD(), model.address, model.dropaddress,
                DateTimetoHms(availabilityModel!!.startDate), DateTimetoHms(availabilityModel!!.endDate),
                model.person, if (convertToDouble(model.skipperCharge) > 0) "1" else "0", token
            )
            "type_group_cruise" -> apiService.sailingGroupCruiseBooking(
                userId, model.id, availabilityModel!!.id, roomModel?.companyId ?: "",
                noOfPerson.toString(), roundOff(totalPrice), tax, discount, bookingDate, paymentType,
                adults, children, adultPrice, childPrice, promo, passengerInfo, anotherDetail, token
            )
            else -> apiService.bookDayCruise(
                userId, model.id, roundOff(totalPrice), bookingDate, discount, tax, roundOff(oPrice),
                paymentType, availabilityModel!!.id, adults, children, adultPrice, childPrice,
                promo, passengerInfo, anotherDetail, noOfPerson.toString(), token
            )
        }
        call.enqueue(BookCruiseCallback(this, receiptId, consumerToken, this))
    }

    // Called by the booking callbacks with the booking id. It sends the fare without tax alongside
    // the total and the tax, plus the current passengerList as JSON, and it requires a type.
    fun payViaWallet(bookingId: String, type: String?) {
        ServiceGenerator.createService(ApiClient::class.java).payViaWallet(
            bookingId, roundOff(oPrice), discount, roundOff(totalPrice), type!!, roundOff(taxAmount),
            promo = promo,
            passenger_info = Gson().toJson(passengerList),
            user_id = preferences.getString("USER_ID", "")!!,
            ltoken = preferences.getString("USER_LOGIN_TOKEN", "")!!
        ).enqueue(PaymentCallBack())
    }

    // Confirms the card pre-auth against the booking: the receipt id and consumer token taken in
    // handleResult go with the total, discount and tax.
    fun paymentCall(tourModel: TourModel, receiptId: String, consumerToken: String, bookingId: String, type: String?) {
        ServiceGenerator.createService(ApiClient::class.java).payment_success(
            bookingId, preferences.getString("USER_ID", "")!!, roundOff(totalPrice), discount,
            consumerToken, type!!, roundOff(taxAmount),
            receipt_id = receiptId,
            promo = promo,
            passenger_info = Gson().toJson(passengerList),
            ltoken = preferences.getString("USER_LOGIN_TOKEN", "")!!
        ).enqueue(PaymentCallBack())
    }

    /** Either payment ends in PaySuccess; a failure lets the user try again. */
    inner class PaymentCallBack : CallBack(this@ConfirmBooking) {
        /**
         * errorMessage carries the server's success text to PaySuccess, and finishAffinity closes
         * the booking screens below.
         */
        override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
            startActivity(
                Intent(this@ConfirmBooking, PaySuccess::class.java)
                    .putExtra(PaySuccess.successMsgKey, errorMessage)
            )
            finishAffinity()
        }

        /**
         * Each failure turns Book now back on, since it was turned off before booking, so the user
         * can try again.
         */
        override fun onStatusFailure(status: String, errorMessage: String) {
            showSnakbar(root, errorMessage)
            btnBookNow.isEnabled = true
        }

        override fun onServerFailure(errorMessage: String) {
            showSnakbar(root, errorMessage)
            btnBookNow.isEnabled = true
        }

        override fun onCallFailure(t: Throwable) {
            t.printStackTrace()
            showSnakbar(root, serverError)
            btnBookNow.isEnabled = true
        }
    }

    private fun handleResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                // A RESULT_OK without a receipt does nothing, and Book now stays as it was.
                val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                if (receipt != null) {
                    btnBookNow.isEnabled = false
                    // Book now is turned off here as it is for the wallet path; the receipt id and
                    // consumer token travel through book to paymentCall.
                    book(receipt.receiptId, receipt.consumer.consumerToken)
                }
            }
            // payment declined
            2 -> AlertDialog.Builder(this)
                .setTitle(getString(R.string.payment_declined))
                .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                .create().show()
            // payment error
            1 -> AlertDialog.Builder(this)
                .setTitle(getString(R.string.transaction_error))
                .setMessage(getString(R.string.could_not_perform_transaction_check_settings))
                .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                .create().show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PERSON && resultCode == Activity.RESULT_OK) {
            passengerModel = data!!.getParcelableExtra("passengerModel")
            // Inserted at index 0, so the booking person comes first even when the others came
            // back earlier; book's removeAt(0) relies on that.
            passengerList.add(0, passengerModel!!)
            // The link is hidden after one entry, so a second booking person cannot be added.
            txtBookingPerson.visibility = View.GONE
            recyclerviewPassenger.adapter = PassengerAdapter(this, passengerList)
        } else if (requestCode == REQUEST_CODE_OTHER_PERSON && resultCode == Activity.RESULT_OK) {
            // The others are appended after whoever is already in the list.
            passengerList.addAll(data!!.getParcelableArrayListExtra<PassengerModel>("passengerList")!!)
            txtAddDetails.visibility = View.GONE
            recyclerviewPassenger.adapter = PassengerAdapter(this, passengerList)
        } else if (requestCode == REQUEST_CODE_SAVED_CARD) {
            if (resultCode == Activity.RESULT_OK)
                // The saved card returned under "receipt" is pre-authorised by token for the
                // rounded total.
                JudoPayConfig(this).tokenPreAuth(roundOff(totalPrice), data!!.getParcelableExtra<CardModel>("receipt")!!)
            else showToast(this, getLanguageValue("Could not get card, Add new card"))
        } else if (requestCode == 201 || requestCode == 202) {
            handleResult(resultCode, data)
        } else if (requestCode == REQUEST_CODE_PROMO && resultCode == Activity.RESULT_OK) {
            val bundle = data!!.getBundleExtra("result")!!
            // toString turns a missing key into the text "null", not an empty string.
            promo = bundle.getString("promo").toString()
            discount = bundle.getString("discountedPrice").toString()
            txtPromoCode.text = bundle.getString("promoCode").toString()
            layoutPromoApplied.visibility = View.VISIBLE
            txtPromoApplied.visibility = View.VISIBLE
            btnPromoCode.visibility = View.GONE
            // The discount is a cashback: the charge stays the total.
            txtDiscountInfo.visibility = View.VISIBLE
            // The text shows the discount value as the promo result gave it, after the currency
            // code.
            txtDiscountInfo.text = getLanguageValue("Cashback of") + " " +
                    preferences.getString("CURRENCY_CODE", "") + discount + " " +
                    getLanguageValue("will credited to your wallet after completion of your tour")
        }
    }
}
