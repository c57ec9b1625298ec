/*
 * Lets the user pick cash, card or PayPal, either as a default saved on the server (when opened
 * with "fromDrawer") or as a one-off choice returned to the calling activity. findViews reads the
 * stored default card and method from preferences, hides the options the caller does not allow and
 * wires the clicks. setSelectedMethod keeps paymentMode and the tick images in step, and
 * onActivityResult swaps in a card picked in SavedCards. saveMethod sends the choice to the server
 * and writes it to preferences only on a success status, then finishes.
 */
package app.com.startoor.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.models.CardModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import kotlinx.android.synthetic.main.activity_select_payment_mode.*

class SelectPaymentMode : DrawerActivity() {
    // Holds the selected method code. Empty means nothing is chosen, and btnDone refuses to
    // continue in that state.
    var paymentMode = ""
    var cardNumber = ""
    var cardId = ""
    val TAG = "SelectPaymentMode"

    companion object {
        const val selectedMethodKey = "selectedMethodKey"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_payment_mode)

        findViews()
    }

    private fun findViews() {

        setLanguageValues()

        // cardNumber and cardId start from the stored default card, so a caller that never opens
        // SavedCards still gets that card back.
        cardNumber = preferences.getString("DEFAULT_CARD_NUMBER", "")!!
        txt_default_card_number.text = preferences.getString("DEFAULT_CARD_NUMBER", "")

        cardId = preferences.getString("DEFAULT_CARD_ID", "")!!

        // An explicit selectedMethodKey extra takes priority over the stored default method.
        if (intent.hasExtra(selectedMethodKey)) {
            setSelectedMethod(intent.getStringExtra(selectedMethodKey)!!)
        } else {
            setSelectedMethod(preferences.getString("DEFAULT_PAYMENT_METHOD", "")!!)
        }


        // This extra decides which options are visible. "1" shows PayPal and card, "2" shows only
        // PayPal, and any other value shows only card. Cash stays hidden in every case.
        if (intent.hasExtra("paymentMode")) {
            when (intent.getStringExtra("paymentMode")) {

                "1" -> {
                    cardPaypal.visibility = View.VISIBLE
                    cardCreditDebit.visibility = View.VISIBLE
                    cardCash.visibility = View.GONE
                }

                "2" -> {
                    cardPaypal.visibility = View.VISIBLE
                    cardCreditDebit.visibility = View.GONE
                    cardCash.visibility = View.GONE
                }

                else -> {
                    cardPaypal.visibility = View.GONE
                    cardCreditDebit.visibility = View.VISIBLE
                    cardCash.visibility = View.GONE
                }
            }
            // A method this caller does not offer stays unchosen, so btnDone asks for one.
            if (mapOf("1" to cardCash, "2" to cardCreditDebit, "3" to cardPaypal)[paymentMode]?.visibility == View.GONE)
                // For example, with the extra "2" only PayPal is visible. A stored default of "2"
                // maps to cardCreditDebit, which is GONE, so the selection is cleared.
                setSelectedMethod("")
        }


        cardCash.setOnClickListener {
            setSelectedMethod("1")
        }

        cardPaypal.setOnClickListener {
            setSelectedMethod("3")
        }

        cardCreditDebit.setOnClickListener {
            setSelectedMethod("2")
        }

        // Request code 102 links this launch to the matching branch in onActivityResult.
        txt_change.setSafeOnClickListener{
            startActivityForResult(
                Intent(
                    this,
                    SavedCards::class.java
                ),
                102
            )

        }

        // From the drawer, the choice is saved to the server. Otherwise it goes back to the caller
        // with the card id and number, and preferences are left unchanged.
        btnDone.setSafeOnClickListener {
            if (intent.hasExtra("fromDrawer")) {
                if (paymentMode.isEmpty()) {
                    showSnakbar(root, getLanguageValue(toLanguageKey("Select payment method")))
                } else {
                    saveMethod()
                }
            } else {
                if (paymentMode.isEmpty()) {
                    showSnakbar(root, getLanguageValue(toLanguageKey("Select payment method")))
                } else {
                    val data = Intent()
                    data.putExtra("paymentMode", paymentMode)
                    data.putExtra("cardId", cardId)
                    data.putExtra("cardNumber", cardNumber)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    // "1" = cash, "2" = credit/debit card, "3" = PayPal
    fun setSelectedMethod(method: String) {
        paymentMode = method

        // An empty or unknown code matches no branch, so the tick images keep their previous state
        // while paymentMode still takes the new value.
        when (method) {
            "1" -> {
                imgCardSelected.visibility = View.GONE
                imgCashSelected.visibility = View.VISIBLE
                imgPaySelected.visibility = View.GONE
            }
            "2" -> {
                imgCardSelected.visibility = View.VISIBLE
                imgCashSelected.visibility = View.GONE
                imgPaySelected.visibility = View.GONE
            }
            "3" -> {
                imgCardSelected.visibility = View.GONE
                imgCashSelected.visibility = View.GONE
                imgPaySelected.visibility = View.VISIBLE
            }
        }
    }

    // Each lookup key is built from the view's current text, so this has to run before anything
    // else changes those texts.
    private fun setLanguageValues() {
        setTitleOnly(getLanguageValue(toLanguageKey("Payment")))

        // The back button appears only when the screen was not opened from the drawer.
        useBackButton(!intent.hasExtra("fromDrawer"))

        txtTitle.text = getLanguageValue(toLanguageKey(txtTitle.text))
        txtWallet.text = getLanguageValue(toLanguageKey(txtWallet.text))
        creditDebit.text = getLanguageValue(toLanguageKey(creditDebit.text))
        txtCash.text = getLanguageValue(toLanguageKey(txtCash.text))
        txt_change.text = getLanguageValue(toLanguageKey(txt_change.text))
        btnDone.text = getLanguageValue(toLanguageKey(btnDone.text))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The picked card arrives under the "receipt" key, and the !! makes a result
                    // without it throw.
                    val card = data.getParcelableExtra<CardModel>("receipt")!!
                    cardId = card.id
                    cardNumber = card.number
                    txt_default_card_number.text = cardNumber

                    // DEFAULT_CARD_NUMBER and DEFAULT_CARD_ID are saved together in saveMethod
                    // after the server accepts the choice.

                    paymentMode = "2"

                    // Sets the ticks directly, which matches what setSelectedMethod("2") would
                    // show.
                    imgCashSelected.visibility = View.GONE
                    imgCardSelected.visibility = View.VISIBLE
                    imgPaySelected.visibility = View.GONE
                }
            }
        }
    }

    fun saveMethod() {
        val service = ServiceGenerator.createService(ApiClient::class.java)

        // The request sends the user id, the method code, the current cardId and the login token.
        // cardId is sent whatever the method is, so it still holds the last default or picked card
        // even for cash or PayPal.
        service.setDefaultPaymentMethod(
            preferences.getString("USER_ID", "")!!,
            paymentMode,
            cardId,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        ).enqueue(object : CallBack(this) {
            // Both failure paths show the message and keep the screen open, so the user can try
            // again.
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(relContainer, serverError)
            }

            // Preferences change only after the server confirms, so a failed call leaves the
            // stored default method, card id and card number untouched.
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                preferences.edit().putString("DEFAULT_PAYMENT_METHOD", paymentMode)
                    .putString(
                        "DEFAULT_CARD_ID",
                        cardId
                    ).putString("DEFAULT_CARD_NUMBER", cardNumber).apply()
                // On success, errorMessage carries the server's message, which is shown as a toast
                // before the screen closes.
                showToast(this@SelectPaymentMode, errorMessage)
                finish()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }
        })
    }
}
