/*
 * Screen that collects card details (credit or debit type, number, expiry month and year, and cvv)
 * and can send a wallet top-up request. Text watchers and the radio-group listener installed by
 * findViews copy each input into the matching string field and re-check whether the save button
 * should be enabled. The save click reads the radio group again and stops at the first empty input
 * with a snackbar message. addMoney builds the request from its own arguments plus the stored user
 * id and login token, and ends the activity only when the server reports success.
 */
package app.com.startoor.payment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem

import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.validateEmpty
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import com.google.android.material.textfield.TextInputEditText

import kotlinx.android.synthetic.main.activity_add_card_details.*

class AddCardDetails : DrawerActivity() {

    var revealX: Int = 0
    var revealY: Int = 0

    companion object {
        val EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X"
        val EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y"
    }

    // Each string starts empty, and an empty string counts as "not entered yet" in every enable
    // check below.
    var cardType: String = ""
    var cardNumber: String = ""
    var month: String = ""
    var year: String = ""
    var cvv: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(app.com.startoor.R.layout.activity_add_card_details)
        setTitleOnly(getLanguageValue("Add credit card"))
        useBackButton()
        findViews()


        btnSaveCard.setOnClickListener {
            // Maps the checked radio to "c" or "d"; with nothing checked neither id matches, so
            // cardType becomes empty and the card-type check below fails.
            cardType = if (rgCardType.checkedRadioButtonId == radCreditCard.id) {
                "c"
            } else if (rgCardType.checkedRadioButtonId == radDebitCard.id) {
                "d"
            } else
                ""
            //validate card_no
            if (edtCardNumber.validateEmpty()) {
                // Checks run in a fixed order and only the first empty field is reported: with a
                // number entered but no month, only "Enter expire month" shows, even if year and
                // cvv are also empty.
                root.showSnakbar(getLanguageValue("Enter card number"))
                return@setOnClickListener
            }
            //validate month
            if (edtExpireMonth.validateEmpty()) {
                root.showSnakbar(getLanguageValue("Enter expire month"))
                return@setOnClickListener
            }
            //validate year
            if (edtExpireYear.validateEmpty()) {
                root.showSnakbar(getLanguageValue("Enter expire year"))
                return@setOnClickListener
            }
            //validate cvv
            if (edtCvv.validateEmpty()) {
                root.showSnakbar(getLanguageValue("Enter cvv"))
                return@setOnClickListener
            }
            //validate card type
            if (cardType == "") {
                // Card type is checked last, so its message only appears once all four text fields
                // are filled.
                root.showSnakbar(getLanguageValue("Select card type "))
                return@setOnClickListener
            }

        }


    }

    // Home (the toolbar back arrow) acts like the back button; every other item is also reported
    // as handled, so none reaches the superclass.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var id = item.itemId

        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return true
    }


    // Keeps the save button enabled only while every field has a value
    private fun findViews() {
        // Uses the same "c"/"d"/empty mapping as the save click, so both paths agree on the stored
        // type.
        rgCardType.setOnCheckedChangeListener { group, checkedRadioButtonId ->
            cardType = if (checkedRadioButtonId == radCreditCard.id) {
                "c"
            } else if (checkedRadioButtonId == radDebitCard.id) {
                "d"
            } else
                ""
            // Because cardType starts empty, typing all four fields leaves the button disabled
            // until a radio is checked.
            btnSaveCard.isEnabled = cardType.isNotEmpty() && cardNumber.isNotEmpty() && month.isNotEmpty() && year.isNotEmpty() && cvv.isNotEmpty()
        }
        edtCardNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The field is updated on every keystroke, so the enable check right after sees
                // the new text, including deletions back to empty.
                cardNumber = s.toString()
                btnSaveCard.isEnabled = cardType.isNotEmpty() && cardNumber.isNotEmpty() && month.isNotEmpty() && year.isNotEmpty() && cvv.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        edtExpireMonth.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                month = s.toString()
                btnSaveCard.isEnabled = cardType.isNotEmpty() && cardNumber.isNotEmpty() && month.isNotEmpty() && year.isNotEmpty() && cvv.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        edtExpireYear.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                year = s.toString()
                btnSaveCard.isEnabled = cardType.isNotEmpty() && cardNumber.isNotEmpty() && month.isNotEmpty()
                        && year.isNotEmpty() && cvv.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        edtCvv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                cvv = s.toString()
                btnSaveCard.isEnabled = cardType.isNotEmpty() && cardNumber.isNotEmpty() && month.isNotEmpty() && year.isNotEmpty() && cvv.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }


    // The cvv, month and year parameters hide the fields of the same names, so the request uses
    // only what the caller passes, not the text typed on this screen. save_flag defaults to "YES",
    // and the other optional values default to empty strings.
    fun addMoney(amount: String, cvv: String, cardId: String = "", card_no: String = "", month: String = "", year: String = "",
                 save_flag: String = "YES", set_default: String = "", cardType: String, cardToken: String) {
        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        // The user id and login token come from stored preferences, with an empty string when the
        // key is missing.
        val userId = preferences.getString("USER_ID", "")!!
        val token = preferences.getString("USER_LOGIN_TOKEN", "")!!
        // Arguments are passed by position, so their order must match the addMoneyInWallet
        // declaration exactly.
        val addCall = apiClient.addMoneyInWallet(userId, amount, card_no, month, year, cvv, cardType, save_flag, cardId, set_default, cardToken, token)
        addCall.enqueue(object : CallBack(this@AddCardDetails) {

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                // Network and server failures are shown on relContainer, while the field checks
                // above use root, and the screen stays open so the user can retry.
                relContainer.showSnakbar(serverError)
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                relContainer.showSnakbar(errorMessage)
            }

            override fun onServerFailure(errorMessage: String) {
                relContainer.showSnakbar(errorMessage)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // On success the server's message is shown as a toast before finish() closes the
                // screen, so the toast stays visible after the activity ends.
                showToast(errorMessage)
                finish()
            }
        })
    }
}
