/*
 * Shows a password login screen for the mobile number passed in the launching Intent's "MOBILE"
 * and "USER_COUNTRY_CODE" extras. onCreate builds the layout and background, then findViews wires
 * the buttons: login checks the field and calls verify, forgot-password opens ForgotPassword, and
 * the OTP button calls forgotPassword. Both network methods disable their button before sending
 * and re-enable it in every failure callback, so a second tap cannot send a duplicate request
 * while one is pending. A successful verify saves the returned profile to preferences, registers
 * the push token and replaces the whole task with Dashboard.
 */
package app.com.startoor.common

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.Toast

import app.com.startoor.R
import app.com.startoor.extras.EmojiExcludeFilter
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.validateEmpty
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_enter_password.*

class EnterPassword : DrawerActivity() {

    override fun useToolbar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        useDrawer(false)
        isAdVisible = false

        setContentView(R.layout.activity_enter_password)

        // The background image URL is read from imagePreferences under "LOGIN_IMAGE" and falls
        // back to an empty string if none was stored.
        Glide.with(this).load(imagePreferences.getString("LOGIN_IMAGE", "")).into(imgBack)

        findViews()
    }

    private fun findViews() {
        // Assigning a new array replaces any filters already set on the field, so the emoji filter
        // is the only one.
        edtPassword.filters = arrayOf<InputFilter>(EmojiExcludeFilter())

        setLanguageValues()

        btnOtp.setSafeOnClickListener {
            startActivity(Intent(this, OTP::class.java)
                    .putExtra("MOBILE", intent.getStringExtra("MOBILE"))
                    .putExtra("USER_COUNTRY_CODE", intent.getStringExtra("USER_COUNTRY_CODE"))
            )
        }

        btnLogin.setSafeOnClickListener {

            // An empty field only shows a localized snackbar and sends nothing.
            if (validateEmpty(edtPassword)) {
                showSnakbar(root, getLanguageValue("Please Enter password"))
            } else {
                // The button stays disabled until one of verify's failure callbacks or onResume
                // turns it back on.
                btnLogin.isEnabled = false
                verify(edtPassword.text.toString())
            }
        }
        btnForgotPassword.setSafeOnClickListener {
            startActivity(Intent(this, ForgotPassword::class.java)
                    .putExtra("MOBILE", intent.getStringExtra("MOBILE"))
                    .putExtra("USER_COUNTRY_CODE", intent.getStringExtra("USER_COUNTRY_CODE"))
            )
        }
        // The button is disabled before the request; onStatusSuccess re-enables it after opening
        // OTP with the same mobile and country code.
        btnOtp.setSafeOnClickListener {
            btnOtp.isEnabled = false
            forgotPassword(intent.getStringExtra("MOBILE"), intent.getStringExtra("USER_COUNTRY_CODE"))
        }
    }

    private fun setLanguageValues() {
        txtTitle.text = getLanguageValue(resources.getString(R.string.login_in_tourvan))
        edtPassword.hint = getLanguageValue(resources.getString(R.string.enter_your_password))
        btnLogin.text = (getLanguageValue(resources.getString(R.string.login)))
        btnOtp.text = getLanguageValue(resources.getString(R.string.login_with_otp))
        btnForgotPassword.text = getLanguageValue(resources.getString(R.string.forgot_password))
    }

    override fun onResume() {
        super.onResume()
        // Turns login back on whenever the screen returns to the foreground, for example when the
        // user comes back from ForgotPassword or OTP.
        btnLogin.isEnabled = true
    }

    private fun verify(password: String) {

        val apiServe = ServiceGenerator.createService(ApiClient::class.java)

        // The mobile number goes first, an empty string second and the password third; the country
        // code extra is not sent with this call.
        apiServe.verifyOtp(intent.getStringExtra("MOBILE"), "", password).enqueue(object : CallBack(this, true) {

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(root, errorMessage)
                btnLogin.isEnabled = true
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // Success is assumed to carry at least one record, and only the first record is
                // read.
                val map = data[0]
                // Calling toString on a missing or null map value gives the text "null", so an
                // absent field is stored as "null" rather than as an empty string.
                val userId = map["id"].toString()
                val userFirstName = map["f_name"].toString()
                val userLastName = map["l_name"].toString()
                val email = map["email"].toString()
                val mobile = map["mobile"].toString()
                val userCountryCode = map["country_code"].toString()
                val userAddress = map["address"].toString()
                // If "profile" is absent, the stored URL ends in the text "null".
                val userProfile = ApiClient.COMPANY_IMAGE_URL + map["profile"]
                val userReferralCode = map["referral_code"].toString()
                val defaultCardId = map["default_card_id"].toString()
                val defaultPaymentMethod = map["default_payment_method"].toString()
                val userCardLastFour = map["card_no"].toString()

                // apply writes the values in the background; "CURRENCY_CODE" is stored with a
                // trailing space, so "USD" becomes "USD ".
                preferences.edit()
                        .putString("USER_ID", userId)
                        .putString("USER_FIRST_NAME", userFirstName)
                        .putString("USER_LAST_NAME", userLastName)
                        .putString("EMAIL", email)
                        .putString("MOBILE", mobile)
                        .putString("USER_COUNTRY_CODE", userCountryCode)
                        .putString("USER_PROFILE", userProfile)
                        .putString("ADDRESS", userAddress)
                        .putString("USER_REFERRAL_CODE", userReferralCode)
                        .putString("DEFAULT_PAYMENT_METHOD", defaultPaymentMethod)
                        .putString("DEFAULT_CARD_ID", defaultCardId)
                        .putString("USER_CITY_ID", map["city"].toString())
                        .putString("USER_LOGIN_TOKEN", map["login_token"].toString())
                        .putString("DEFAULT_CARD_NUMBER", userCardLastFour)
                        .putString("CURRENCY_CODE", map["curency"].toString() + " ")
                        .putBoolean("IS_LOGIN", true)
                        .putBoolean("HAVE_BASIC_DETAILS", true)
                        .apply()

                // Sends the token saved under "FIREBASE_TOKEN", or an empty string if no token was
                // saved.
                updateToken(preferences.getString("FIREBASE_TOKEN", "")!!)

                Toast.makeText(this@EnterPassword, errorMessage, Toast.LENGTH_SHORT).show()
                startActivity(Intent(this@EnterPassword, Dashboard::class.java))
                // Closes this activity and every activity below it in the task, so pressing Back
                // from Dashboard cannot return to the login screens.
                finishAffinity()
            }

            override fun onServerFailure(errorMessage: String) {
                btnLogin.isEnabled = true
                showSnakbar(root, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                // A transport failure has no server message, so the shared serverError text is
                // shown instead.
                showSnakbar(root, serverError)
                t.printStackTrace()
                btnLogin.isEnabled = true
            }
        })
    }

    private fun forgotPassword(mobile: String, countryCode: String) {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        apiService.forgotPassword(mobile, countryCode).enqueue(object : CallBack(this) {
            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(root, errorMessage)
                btnOtp.isEnabled = true
            }

            override fun onServerFailure(errorMessage: String) {
                showSnakbar(root, errorMessage)
                btnOtp.isEnabled = true
            }

            override fun onCallFailure(t: Throwable) {
                showSnakbar(root, serverError)
                t.printStackTrace()
                btnOtp.isEnabled = true
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // The mobile number and country code passed in are forwarded to OTP, where the
                // code sent by this request is entered.
                startActivity(Intent(this@EnterPassword, OTP::class.java).putExtra("MOBILE", mobile).putExtra("USER_COUNTRY_CODE", countryCode))
                btnOtp.isEnabled = true
            }
        })
    }
}
