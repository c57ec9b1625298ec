/*
 * Lets a signed-in user change their password. The submit handler validates the three fields in a
 * fixed order, then sends the old and new passwords through ApiClient with the stored user id and
 * login token, and closes the screen on success. The submit button is disabled while the request
 * runs and is re-enabled by each failure callback, so it cannot be pressed again until the call
 * fails. A second button opens ForgotPassword with the saved mobile number and country code.
 */
package app.com.startoor.common

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.com.startoor.R
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.validateEmpty
import app.com.startoor.extras.validatePassword
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePassword : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        setTitleOnly(getLanguageValue("Change password"))
        setLanguageValues()

        btnSubmit.setSafeOnClickListener {
            // Earlier errors are cleared first, so only the message for the current problem stays
            // visible.
            layoutOld.error = null
            layoutNew.error = null
            layoutConfim.error = null
            // The checks run in order and the first match wins. For example, a filled but too
            // short new password shows only the length error, even if the confirmation field is
            // empty.
            when {
                edtOldPassword.validateEmpty() -> layoutOld.error =
                    getLanguageValue("Please Enter Old Password")
                edtNewPassword.validateEmpty() -> layoutNew.error =
                    getLanguageValue("Please Enter New Password")
                edtNewPassword.validatePassword() -> layoutNew.error =
                    getLanguageValue("Please_enter_atleast_8_character_password")
                edtConfirmPassword.validateEmpty() -> layoutConfim.error =
                    getLanguageValue("Please Re enter Password")
                edtNewPassword.text.toString() != edtConfirmPassword.text.toString() -> layoutConfim.error =
                    getLanguageValue("New password and confirm password does not match")
                else -> {
                    // The button is disabled here and is re-enabled only in the failure callbacks
                    // of changePassword; on success the screen finishes instead.
                    btnSubmit.isEnabled = false
                    changePassword(edtOldPassword.text.toString(), edtNewPassword.text.toString())
                }
            }
        }
        btnForgotPassword.setSafeOnClickListener {
            // ForgotPassword receives "" when no mobile number is saved and "1" when no country
            // code is saved.
            startActivity(
                Intent(
                    this,
                    ForgotPassword::class.java
                ).putExtra("MOBILE", preferences.getString("MOBILE", ""))
                    .putExtra("USER_COUNTRY_CODE", preferences.getString("USER_COUNTRY_CODE", "1"))
            )
        }

    }

    private fun setLanguageValues() {
        edtOldPassword.hint = getLanguageValue(resources.getString(R.string.old_password))
        edtNewPassword.hint = getLanguageValue(resources.getString(R.string.new_password))
        edtConfirmPassword.hint = getLanguageValue(resources.getString(R.string.confirm_password))
        btnSubmit.text = getLanguageValue(resources.getString(R.string.change_password))
        btnForgotPassword.text = getLanguageValue("Click here")
        // The text already set in the layout is used as the lookup key for the translated value.
        txtDontRememberPass.text = getLanguageValue(txtDontRememberPass.text.toString())
    }

    private fun changePassword(oldPassword: String, newPassword: String) {
        // A new service is built on each call, and the request is sent asynchronously through
        // enqueue.
        val client = ServiceGenerator.createService(ApiClient::class.java)

        // The new password is passed before the old one, and this order has to match the
        // parameters of ApiClient.changePassword.
        client.changePassword(
            preferences.getString("USER_ID", "")!!,
            newPassword,
            oldPassword,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        ).enqueue(object : CallBack(this) {

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // The toast shows the server's message, which arrives in errorMessage even on
                // success, before the screen is closed.
                Toast.makeText(this@ChangePassword, errorMessage, Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                btnSubmit.isEnabled = true
                root.showSnakbar(errorMessage)
            }

            override fun onServerFailure(errorMessage: String) {
                btnSubmit.isEnabled = true
                root.showSnakbar(errorMessage)
            }

            // Network or parsing exceptions show the generic serverError text instead of a message
            // from the server.
            override fun onCallFailure(t: Throwable) {
                btnSubmit.isEnabled = true
                root.showSnakbar(serverError)
                t.printStackTrace()
            }
        })
    }

}
