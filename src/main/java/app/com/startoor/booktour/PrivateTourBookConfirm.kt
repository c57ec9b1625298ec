/*
 * Shows the confirmation screen for a private tour passed in as a parcelable, and lets the user
 * pay for it by card or from their wallet. onCreate reads the tour, asks for the last seven days
 * of wallet history to decide whether the wallet option appears, then calls setViewData to work
 * out the fares and wire the listeners. Book Now needs a passenger from AddPassengers first. Card
 * payments go through the pay-from dialog, then SavedCards or JudoPayConfig, and come back through
 * onActivityResult, handleResult, onPaymentSuccess and paymentCall. Wallet payments go through
 * payViaWallet. Promo and price fields are written into the shared tourModel and read back by
 * every payment request.
 */
package app.com.startoor.booktour

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog

import app.com.startoor.R
import app.com.startoor.adapter.PassengerAdapter
import app.com.startoor.air_transfer.AddPassengers
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.MyOffer
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.CalToYMD
import app.com.startoor.extras.DateTimetoYMD
import app.com.startoor.extras.LocationManager
import app.com.startoor.extras.REQUEST_CODE_PERSON
import app.com.startoor.extras.REQUEST_CODE_PROMO
import app.com.startoor.extras.dateTimeToDMMYTime
import app.com.startoor.extras.serverError
import app.com.startoor.extras.setDescriptionText
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.stringToFloat
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.extras.utcDateTimeToLocalDateTime
import app.com.startoor.models.CardModel
import app.com.startoor.models.PassengerModel
import app.com.startoor.models.PrivateTourModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.payment.JudoPayConfig
import app.com.startoor.payment.PaySuccess
import app.com.startoor.payment.SavedCards

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.judopay.model.Consumer
import com.judopay.model.Receipt

import kotlinx.android.synthetic.main.activity_confirm_booking.*

import java.util.Calendar
import java.util.Locale

/**
 * Also acts as the LocationManager listener: updates are connected in onCreate and removed in
 * onDestroy, and each one is reverse-geocoded into city and country.
 */
class PrivateTourBookConfirm : DrawerActivity(), LocationManager.LocationListener {

    /**
     * Kept as a field so onDestroy can stop the updates started in onCreate.
     */
    var locationManager: LocationManager? = null

    /**
     * Request code for SavedCards. onActivityResult checks it after REQUEST_CODE_PERSON, so if the
     * two were equal, saved-card results would land in the passenger branch.
     */
    val REQUEST_CODE_SAVED_CARD = 10

    /**
     * Read once from the intent and never reassigned. setViewData, the promo result and the
     * promo-removal handler change its price and promo fields in place, and both payment requests
     * send those fields.
     */
    var tourModel: PrivateTourModel? = null
    /**
     * "2" means card and "3" means wallet. Book Now sends any value other than "2", including the
     * initial empty string, down the wallet path.
     */
    var paymentType = ""

    /**
     * Stays null until AddPassengers returns a result. Book Now refuses to go on while it is null,
     * and both payment requests send it as Gson JSON.
     */
    var passengerModel: PassengerModel? = null


    /**
     * Written only by onReceiveLocation, and only when the geocoded locality or country changes.
     */
    var city = ""
    var country = ""


    val TAG: String = this::class.java.simpleName

    /**
     * The layout must be set before setLanguageValues, because that method reads the views' layout
     * text. tourModel must be read before the wallet request and setViewData, since both
     * dereference it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_booking)
        setTitleOnly(getLanguageValue("Confirm Booking"))
        useBackButton()

        setLanguageValues()

        locationManager = LocationManager(this, this)
        locationManager?.connect()


        tourModel = intent.getParcelableExtra("model")
        // The wallet history range runs from seven days ago to today; for example, if today is the
        // 15th, from is the 8th and to is the 15th.
        val c: Calendar = Calendar.getInstance()
        val to = c.CalToYMD()
        c.add(Calendar.DAY_OF_MONTH, -7)
        val from = c.CalToYMD()
        // The response compares the balance with tourModel.finalPrice, which is only assigned by
        // setViewData on the next line, so the comparison relies on the response arriving after
        // onCreate has finished.
        getWalletAmount(from, to)
        setViewData()
    }

    /**
     * Each view's current text is turned into a language key and replaced by its translation. This
     * only works on the layout's original text; running it a second time would look up
     * already-translated text as keys.
     */
    private fun setLanguageValues() {
        txtPromoApplied.setText(getLanguageValue(txtPromoApplied.text.toLanguageKey()))
        txtPackageSummary.setText(getLanguageValue(txtPackageSummary.text.toLanguageKey()))
        tripFare.setText(getLanguageValue(tripFare.text.toLanguageKey()))
        total.setText(getLanguageValue(total.text.toLanguageKey()))


        txtSelectPaymentType.setText(getLanguageValue(txtSelectPaymentType.text.toLanguageKey()))
        txtCard.setText(getLanguageValue(txtCard.text.toLanguageKey()))
        txtWallet.setText(getLanguageValue(txtWallet.text.toLanguageKey()))
        btnBookNow.setText(getLanguageValue(btnBookNow.text.toLanguageKey()))
        // The promo label is wrapped in <u> tags so that Html.fromHtml shows it underlined.
        btnPromoCode.text =
            Html.fromHtml("<u>" + getLanguageValue("Apply Promo code") + "</u>")


    }

    /**
     * The home button acts like back. Every item returns true, so this activity consumes all menu
     * selections.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

    /**
     * Takes the balance from the first map's "balance" entry, which is a list whose first string
     * is parsed as a Double, and shows the wallet option only when that balance covers finalPrice.
     * For example, a balance of 50.0 against a finalPrice of 42.5 shows it. If there is no balance
     * key, the balance stays 0.0.
     */
    private fun getWalletAmount(from: String, to: String) {
//        payment history of last 7 days calculation
        var balance = 0.0

        ServiceGenerator.createService(ApiClient::class.java).getWalletHistory(
            preferences!!.getString(
                "USER_ID", ""
            )!!, from, to, preferences!!.getString("USER_LOGIN_TOKEN", "")!!
        ).enqueue(object : CallBack(this, true) {
            // Server and call failures only show a snackbar and leave the wallet option's
            // visibility as the layout set it.
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(root, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(root, serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // Assumes the success list has at least one map; an empty list would throw here.
                val map1 = data[0]
                for (key in map1.keys) {
                    if (key == "balance") {
                        val values = map1[key] as List<String>
                        balance = values[0].toDouble()
                    }

                }
                if (balance >= tourModel!!.finalPrice!!.toDouble()) {
                    linWallet.visibility = View.VISIBLE
                } else linWallet.visibility = View.GONE
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                linWallet.visibility = View.GONE
            }
        })
    }


    /**
     * Binds the tour details, recomputes the fares and (re)registers every listener. It runs again
     * after a promo is applied or removed, so the figures are recomputed from the current
     * total_price each time.
     */
    private fun setViewData() {

        // Choosing card marks this option as selected, clears the wallet option, swaps the text
        // colours and enables Book Now.
        linCreditDebit.setSafeOnClickListener {
            paymentType = "2"
            linCreditDebit.isSelected = true
            linWallet.isSelected = false
            txtCard.setTextColor(resources.getColor(R.color.white))
            txtWallet.setTextColor(resources.getColor(R.color.colorPrimary))
            btnBookNow.isEnabled = true
        }

        // Choosing wallet also hides the card number and success icon views, which belong only to
        // the card path.
        linWallet.setSafeOnClickListener {
            txt_card_number.visibility = View.GONE
            imgSuccess.visibility = View.GONE
            paymentType = "3"
            linWallet.isSelected = true
            linCreditDebit.isSelected = false
            txtWallet.setTextColor(resources.getColor(R.color.white))
            txtCard.setTextColor(resources.getColor(R.color.colorPrimary))
            btnBookNow.isEnabled = true
        }

        txtReadMore.setSafeOnClickListener {
            setDescriptionText(txtDescription, Int.MAX_VALUE, txtReadLess, txtReadMore)
        }
        txtReadLess.setSafeOnClickListener {
            setDescriptionText(txtDescription, 2, txtReadLess, txtReadMore)
        }

        // The line count is checked after a one-second delay so that the description set further
        // down has been laid out. Read more is shown only when the text needs more than two lines.
        txtDescription.postDelayed({
            Log.e(TAG, "in post : ${txtDescription.lineCount}")
            if (txtDescription.lineCount <= 2)
                txtReadMore.visibility = View.GONE
            else txtReadMore.visibility = View.VISIBLE
        }, 1000)


        Glide.with(this).load(tourModel!!.logo)
            .apply(
                RequestOptions()
                    .placeholder(R.color.colorPrimary)
            )
            .into(imgPackage)
        txtTaxName.text = tourModel!!.taxName
        txtName.text = tourModel!!.carType + " - " + tourModel!!.seater + " " +
                getLanguageValue("Seater")
        Log.e(TAG, "date time " + tourModel!!.pickDateTime)
        txtDateTime.text = dateTimeToDMMYTime(tourModel!!.pickDateTime!!.utcDateTimeToLocalDateTime()!!) +
                " " + getLanguageValue("to") + " " +
                dateTimeToDMMYTime(tourModel!!.dropDateTime!!.utcDateTimeToLocalDateTime()!!)

        // The final price is total_price times taxCalAmount. For example, a total of 100 and a
        // taxCalAmount of 0.8 give 80.0.
        val price = stringToFloat(tourModel!!.total_price!!)
        val taxPer = stringToFloat(tourModel!!.taxCalAmount!!)
        val finalPrice =
            price * taxPer

        txtServiceProvider.text =
            "${getLanguageValue("Service provided by")} : ${tourModel!!.name!!}"
        txtDescription.text = Html.fromHtml(tourModel!!.description!!)
        // finalPrice is stored rounded, while taxAmount is the total minus the unrounded product;
        // in the example that is 100 − 80 = 20.0, shown as the tax line.
        tourModel!!.finalPrice = "${finalPrice.toString().toRoundedDouble()}"
        tourModel!!.taxAmount = "${stringToFloat(tourModel!!.total_price!!) - finalPrice}"
        txtTaxAmount.text =
            preferences!!.getString("CURRENCY_CODE", "") +
                    tourModel!!.taxAmount!!.toRoundedDouble()
        // The three price lines show originalPrice, finalPrice and total_price, each prefixed with
        // the stored currency code.
        txtPrice.text = preferences!!.getString("CURRENCY_CODE", "") +
                tourModel!!.originalPrice!!.toRoundedDouble()
        txtTripFare.text =
            preferences!!.getString("CURRENCY_CODE", "") +
                    tourModel!!.finalPrice!!.toRoundedDouble()
        txtTotal.text = preferences!!.getString("CURRENCY_CODE", "") +
                tourModel!!.total_price!!.toRoundedDouble()


        cardNoOfPerson.visibility = View.GONE

        // MyOffer gets the original price, the tour id and type "2". Its result comes back under
        // REQUEST_CODE_PROMO.
        btnPromoCode.setSafeOnClickListener {
            startActivityForResult(

                Intent(this, MyOffer::class.java)
                    .putExtra("isAppliable", true)
                    .putExtra("originalPriceKey", tourModel!!.originalPrice)
                    .putExtra("tourIdKey", tourModel!!.id)
                    .putExtra("typeKey", "2")
                , REQUEST_CODE_PROMO
            )
        }


        // Removing a promo clears the promo code, resets the discount to "0" and restores
        // total_price from originalPrice. It then reruns setViewData so finalPrice and taxAmount
        // are recomputed from the restored total.
        imgRemovePromo.setSafeOnClickListener {
            layoutPromoApplied.visibility = View.GONE
            txtPromoApplied.visibility = View.GONE
            btnPromoCode.visibility = View.VISIBLE

            tourModel!!.promo = ""
            tourModel!!.discounted_price = "0"
            tourModel!!.total_price = tourModel!!.originalPrice
            txtDiscountInfo.visibility = View.GONE
            setViewData()
        }

        // Book Now is disabled before any request goes out, so a second tap cannot start another
        // payment. The card path and the saved-card result enable it again.
        btnBookNow.setSafeOnClickListener {
            if (passengerModel == null) {
                showSnakbar(relContainer, getLanguageValue("Please enter passenger information"))
            } else {
                btnBookNow.isEnabled = false
                if (paymentType == "2")
                    showPayFromDialog(stringToFloat(tourModel!!.finalPrice!!))
                else
                    payViaWallet(tourModel!!.id)
            }
        }

        addPassenger.visibility = View.VISIBLE
        txtAddDetails.visibility = View.GONE
        // AddPassengers gets the drop-off date as the booking date, and its result comes back
        // under REQUEST_CODE_PERSON.
        txtBookingPerson.setOnClickListener {
            startActivityForResult(
                Intent(this, AddPassengers::class.java)
                    .putExtra("bookingDateKey", tourModel!!.dropDateTime!!.DateTimetoYMD())
                , REQUEST_CODE_PERSON
            )
        }

    }


    /**
     * Sends the rounded original price, the discount, the total, the tax amount and the promo,
     * tagged "private_tour", together with the passenger JSON and the stored user id and login
     * token. On success it opens PaySuccess with the task cleared and finishes this screen.
     * Failures only show a snackbar.
     */
    private fun payViaWallet(booking_id: String) {
        ServiceGenerator.createService(ApiClient::class.java).payViaWallet(
            booking_id,
            tourModel!!.originalPrice!!.toRoundedDouble(),
            tourModel!!.discounted_price!!,
            tourModel!!.total_price!!,
            "private_tour",
            tourModel!!.taxAmount!!,
            promo = tourModel!!.promo!!,
            passenger_info = Gson().toJson(passengerModel),
            user_id = preferences!!.getString(
                "USER_ID", ""
            )!!,
            ltoken = preferences!!.getString(
                "USER_LOGIN_TOKEN", ""
            )!!
        )
            .enqueue(object : CallBack(this) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    showSnakbar(root, serverError)
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    startActivity(
                        Intent(this@PrivateTourBookConfirm, PaySuccess::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    )
                    finish()
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }
            })
    }


    /**
     * Turns a Judo payment result into the next step. A successful result with a receipt passes
     * the receipt id and consumer token on to onPaymentSuccess. Code 2 shows the declined receipt
     * id, code 1 shows a transaction error, and any other code is ignored.
     */
    private fun handleResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                if (receipt != null) {
                    val receiptId = receipt.receiptId
                    val consumer: Consumer = receipt.consumer
                    val consumerToken = consumer.consumerToken
                    onPaymentSuccess(receiptId, consumerToken)
                }
            }
            // payment declined
            2 -> {
                val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                if (receipt != null)
                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.payment_declined))
                        .setMessage("Receipt ID: ${receipt.receiptId}")
                        .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                        .create().show()
            }
            // payment error
            1 -> {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.transaction_error))
                    .setMessage(getString(R.string.could_not_perform_transaction_check_settings))
                    .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                    .create().show()
            }
        }
    }

    /**
     * Results are told apart by request code: the passenger form, the saved-card picker, the four
     * Judo codes and the promo screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_PERSON) {
            if (resultCode == Activity.RESULT_OK) {
                // The single passenger goes into a one-item list for the adapter. If the result
                // has no passengerModel extra, the !! on the next line throws.
                passengerModel = data?.getParcelableExtra("passengerModel")
                val passengerModelList = ArrayList<PassengerModel>()
                passengerModelList.add(passengerModel!!)
                txtBookingPerson.text =
                    "Booking person : ${passengerModel!!.title} ${passengerModel!!.name} ${passengerModel!!.surname}"
                txtBookingPerson.visibility = View.GONE
                recyclerviewPassenger.adapter =
                    PassengerAdapter(this, passengerModelList)

            }
        } else if (requestCode == REQUEST_CODE_SAVED_CARD) {
            if (resultCode == Activity.RESULT_OK) {
                // Book Now is enabled again, and a token pre-authorisation is started for
                // total_price with the chosen card.
                val receipt = data!!.getParcelableExtra<CardModel>("receipt")
                btnBookNow.isEnabled = true
                JudoPayConfig(this).tokenPreAuth(tourModel?.total_price!!, receipt)

            } else {
                showToast(this, "Could not get card, Add new card")
            }
        // Judo payment request codes
        } else if (requestCode == 102) {
            handleResult(resultCode, data)

        } else if (requestCode == 202) {
            handleResult(resultCode, data)

        } else if (requestCode == 201) {
            handleResult(resultCode, data)

        } else if (requestCode == 101) {
            handleResult(resultCode, data)
        } else if (requestCode == REQUEST_CODE_PROMO) {
            if (resultCode == Activity.RESULT_OK) {
                layoutPromoApplied.visibility = View.VISIBLE

                txtPromoApplied.visibility = View.VISIBLE
                btnPromoCode.visibility = View.GONE
                // The promo screen's result bundle provides promo, promoCode and discountedPrice.
                // Only discounted_price changes here; total_price is left as it is, and the
                // discount is described as wallet cashback.
                data!!.getBundleExtra("result").apply {
                    tourModel!!.promo = getString("promo").toString()
                    txtPromoCode.text = getString("promoCode").toString()
                    tourModel!!.discounted_price = getString("discountedPrice").toString()

                    txtDiscountInfo.visibility = View.VISIBLE

                    txtDiscountInfo.text =
                        "Cashback of " + preferences!!.getString("CURRENCY_CODE", "") +
                                tourModel!!.discounted_price +
                                " will credited to your wallet after completion of your tour"

                }
                // Rerun so the fare lines and listeners reflect the applied promo.
                setViewData()
            }
        }
    }

    /**
     * The tour id is sent as the booking id, the same as on the wallet path.
     */
    fun onPaymentSuccess(receiptId: String, consumerToken: String) {
        paymentCall(tourModel!!, receiptId, consumerToken, tourModel!!.id)
    }

    /**
     * Reports a finished card payment with the rounded total_price, the discount, the Judo
     * consumer token and receipt id, the tax amount, the promo and the passenger JSON. Success
     * opens PaySuccess with the task cleared and finishes, the same as payViaWallet does.
     */
    private fun paymentCall(
        obj: PrivateTourModel, receiptId: String, consumerToken: String, bookingID: String
    ) {
        ServiceGenerator.createService(ApiClient::class.java).payment_success(
            bookingID, preferences!!.getString(
                "USER_ID", ""
            )!!,
            tourModel!!.total_price!!.toRoundedDouble(),
            tourModel!!.discounted_price!!, consumerToken,
            "private_tour",
            obj.taxAmount!!,
            receipt_id = receiptId,
            promo = tourModel!!.promo!!,
            passenger_info = Gson().toJson(passengerModel),
            ltoken = preferences!!.getString(
                "USER_LOGIN_TOKEN", ""
            )!!
        )
            .enqueue(object : CallBack(this, true) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    showSnakbar(root, serverError)
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    startActivity(
                        Intent(this@PrivateTourBookConfirm, PaySuccess::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    )
                    finish()
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }
            })

    }


    /**
     * Shows a bottom-anchored dialog at full width with a transparent background. On Submit it
     * dismisses, enables Book Now again and branches on the checked radio button: the stored-card
     * button opens SavedCards, and any other choice, including none, starts a Judo
     * pre-authorisation for total_price.
     */
    private fun showPayFromDialog(price: Float) {

        val dialog = Dialog(this)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_pay_from)
        dialog!!.window?.attributes?.windowAnimations =
            R.style.DialogAnimations_SmileWindow

        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setCancelable(true)
        dialog.window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL);
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.show()
        val rdpGrpPay = dialog.findViewById<RadioGroup>(R.id.rdpGrpPay)

        val payFromCreditDebit = dialog.findViewById<View>(R.id.payFromCreditDebit)
        val payFromStoredCard = dialog.findViewById<RadioButton>(R.id.payFromStoedCard)


        val btnPay = dialog.findViewById<Button>(R.id.btnPayNow)
        btnPay.text = "Submit"

        btnPay.setSafeOnClickListener {
            dialog.dismiss()
            btnBookNow.isEnabled = true
            val selectedId: Int = rdpGrpPay.checkedRadioButtonId

            if (selectedId == payFromStoredCard.id) {
                startActivityForResult(
                    Intent(
                        this, SavedCards::class.java
                    ), REQUEST_CODE_SAVED_CARD
                )
            } else {
                JudoPayConfig(this).preAuth(tourModel!!.total_price!!)
            }
        }
    }

    /**
     * Stores the new position, reverse-geocodes it to one address with the US locale and updates
     * city and country when either one differs. Any exception is caught and printed, including the
     * index error thrown when the geocoder returns no addresses.
     */
    override fun onReceiveLocation(location: Location?) {
        currentLatLong = LatLng(location!!.latitude, location.longitude)

        if (currentLatLong != null) {
            val gcd = Geocoder(this, Locale.US)
            try {
                val fromLocation = gcd.getFromLocation(
                    currentLatLong!!.latitude,
                    currentLatLong!!.longitude, 1
                )
                if (city != fromLocation[0].locality ||
                    country != fromLocation[0].countryName
                ) {
                    city = fromLocation[0].locality
                    country = fromLocation[0].countryName

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stops location updates so that the manager no longer calls back into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationManager?.removeLocationUpdates()
    }

}
