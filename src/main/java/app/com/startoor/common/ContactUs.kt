/*
 * Runs a support contact screen that collects an email, phone number and message and sends them to
 * the server with the user's saved login token. Three text watchers copy each field's text into
 * the matching property and enable the send button only when all three are non-empty. On click,
 * `validateEmail` decides whether to show a snackbar or disable the button and call `contactUs`.
 * The request's callbacks re-enable the button on any failure, or show the server message and
 * close the screen on success.
 */
package app.com.startoor.common

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import app.com.startoor.R
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.validateEmail
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import kotlinx.android.synthetic.main.activity_contact_us.*

class ContactUs : DrawerActivity() {

    companion object {
        /**
         * Intent extra key: `onCreate` only checks whether it is present, never reads its value.
         */
        const val fromDrawerKey = "fromDrawerKey"
    }

    // Mirrors of the three inputs, kept current by the text watchers so each watcher can check all
    // three fields together.
    var email = ""
    var phone = ""
    var message = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)

        // The back button is shown only when the intent lacks `fromDrawerKey`.
        useBackButton(!intent.hasExtra(fromDrawerKey))
        setLanguageValues()
        setTitleOnly(getLanguageValue("Support"))

        findViews()
    }

    // Uses each view's layout text or hint as the lookup key and replaces it with the localized
    // value, so it must run after `setContentView`.
    private fun setLanguageValues() {
        txtEmail.setText(getLanguageValue(txtEmail.text.toString()))
        edtEmail.setHint(getLanguageValue(edtEmail.hint.toString()))
        txtPhone.setText(getLanguageValue(txtPhone.text.toString()))
        edtMobile.setHint(getLanguageValue(edtMobile.hint.toString()))
        txtMessage.setText(getLanguageValue(txtMessage.text.toString()))
        edtmessage.setHint(getLanguageValue(edtmessage.hint.toString()))
        btnSend.setText(getLanguageValue(btnSend.text.toString()))
        txtmessage.setText(getLanguageValue("You can Get in touch our 24/7 customer service any time"))
    }

    private fun findViews() {
        edtEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                email = s.toString()
                // Send is enabled only while all three fields are non-empty; clearing any one
                // field disables it again.
                btnSend.isEnabled = email.isNotEmpty() && phone.isNotEmpty() && message.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        edtMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phone = s.toString()
                btnSend.isEnabled = email.isNotEmpty() && phone.isNotEmpty() && message.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        edtmessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                message = s.toString()
                btnSend.isEnabled = email.isNotEmpty() && phone.isNotEmpty() && message.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // When `validateEmail` returns true, a snackbar is shown and no request is made.
        btnSend.setSafeOnClickListener {
            if (validateEmail(edtEmail))
                root.showSnakbar("Enter valid email address")
            else {
                // Disabled before the request is queued so it cannot be sent twice while one is in
                // flight; each failure callback below turns it back on.
                btnSend.isEnabled = false
                contactUs(edtEmail.text.toString(), edtMobile.text.toString(), edtmessage.text.toString())
            }
        }
    }

    fun contactUs(email: String, mobile: String, message: String) {
        val client = ServiceGenerator.createService(ApiClient::class.java)
        // Falls back to an empty string when no token has been stored.
        val token = preferences.getString("USER_LOGIN_TOKEN", "")!!
        client.contactUs(email, mobile, message, token).enqueue(object : CallBack(this) {
            override fun onServerFailure(errorMessage: String) {
                btnSend.isEnabled = true
                root.showSnakbar(errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                root.showSnakbar(serverError)
                btnSend.isEnabled = true
            }

            // On success the button stays disabled because the screen closes right after the
            // toast.
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                showToast(errorMessage)
                finish()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                root.showSnakbar(errorMessage)
                btnSend.isEnabled = true
            }
        })
    }
}
