/*
 * The submit button checks that the number field is not empty, then disables itself and sends the
 * number and country code through the forgotPassword API. That request is the only route onward to
 * OTP. Each of the four callback outcomes re-enables the button, so a second request cannot start
 * while one is in flight. On success, OTP opens with the same number and country code and the
 * fromForgotPassword flag set. Any failure stays on this screen and shows a snackbar.
 */
package app.com.startoor.common

import android.content.Intent
import android.os.Bundle

import app.com.startoor.R
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.validateEmpty
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_forgot_password.*

/**
 * Sends a code to the mobile number (MOBILE, USER_COUNTRY_CODE extras) and goes on to OTP in the
 * forgot-password flow, which ends at SetPassword.
 */
class ForgotPassword : DrawerActivity() {

    override fun useToolbar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useDrawer(false)
        isAdVisible = false
        setContentView(R.layout.activity_forgot_password)
        useBackButton()

        // The background image URL comes from imagePreferences under LOGIN_IMAGE and defaults to
        // an empty string when nothing is stored.
        Glide.with(this).load(imagePreferences.getString("LOGIN_IMAGE", "")).into(imgBack)

        txtTitle.text = getLanguageValue(resources.getString(R.string.forgot_password))
        edtMobileNumber.hint = getLanguageValue(edtMobileNumber.hint.toString())
        btnSubmit.text = getLanguageValue(resources.getString(R.string.submit))
        // The field is prefilled from the MOBILE extra, so the number entered on the previous
        // screen carries over and can still be edited.
        edtMobileNumber.setText(intent.getStringExtra("MOBILE"))

        btnSubmit.setSafeOnClickListener {
            if (edtMobileNumber.validateEmpty()) {
                showSnakbar(root, getLanguageValue("Please enter mobile number and make sure it is correct"))
            } else {
                // The button stays disabled until one of the CallBack methods below runs, and each
                // of them turns it back on.
                btnSubmit.isEnabled = false
                // If the USER_COUNTRY_CODE extra is missing, an empty code is sent. The same value
                // is passed on to OTP unchanged.
                forgotPassword(edtMobileNumber.text.toString(), intent.getStringExtra("USER_COUNTRY_CODE") ?: "")
            }
        }
    }

    private fun forgotPassword(mobile: String, countryCode: String) {
        ServiceGenerator.createService(ApiClient::class.java)
            .forgotPassword(mobile, countryCode)
            .enqueue(object : CallBack(this) {
                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    btnSubmit.isEnabled = true
                    startActivity(Intent(this@ForgotPassword, OTP::class.java)
                        .putExtra("MOBILE", mobile)
                        .putExtra("USER_COUNTRY_CODE", countryCode)
                        .putExtra("fromForgotPassword", true))
                }

                // The server answered but reported a non-success status, so its own message is
                // shown.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    btnSubmit.isEnabled = true
                    showSnakbar(root, errorMessage)
                }

                override fun onServerFailure(errorMessage: String) {
                    btnSubmit.isEnabled = true
                    showSnakbar(root, errorMessage)
                }

                // The request itself failed, so a generic serverError text is shown instead of the
                // throwable's message, and the trace is printed.
                override fun onCallFailure(t: Throwable) {
                    btnSubmit.isEnabled = true
                    showSnakbar(root, serverError)
                    t.printStackTrace()
                }
            })
    }
}
