/*
 * Shows a phone-number screen that runs in login or sign-up mode, chosen by whether the starting
 * Intent carries a "fromRegister" extra. onCreate calls findViews, which translates the texts,
 * links the country-code picker to the number field and sets up the click listeners. The login
 * button checks the full number and calls login, which sends the number, country code and mode to
 * the server. The reply status and the mode decide whether OTP, EnterPassword or a dialog opens;
 * the dialog restarts this activity with the number prefilled through the "data" extra.
 */
package app.com.startoor.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import app.com.startoor.R
import app.com.startoor.extras.EmojiExcludeFilter
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.validateEmpty
import app.com.startoor.network.ApiClient
import app.com.startoor.network.ConnectivityInterceptor
import app.com.startoor.network.GenericClass
import app.com.startoor.network.ServiceGenerator

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.iid.FirebaseInstanceId

import kotlinx.android.synthetic.main.activity_login.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Login : DrawerActivity() {

    val TAG = "Login"
    /**
     * Assigned in findViews and dismissed in both login callbacks, so login must not run before
     * findViews has run.
     */
    lateinit var progress: Dialog

    override fun useToolbar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        useDrawer(false)
        isAdVisible = false
        setContentView(R.layout.activity_login)
        // Runs before the views are set up; it only stores the push token when one is already
        // available.
        generateToken()
        findViews()
        Log.e(TAG, "login image : " + imagePreferences!!.getString("LOGIN_IMAGE", ""))
        // The background image address comes from the "LOGIN_IMAGE" preference; if the key is
        // missing, the empty default is passed to Glide.
        Glide.with(this).load(imagePreferences!!.getString("LOGIN_IMAGE", "")).into(imgBack)
    }

    private fun findViews() {

        setLanguageValue()

        //filter emoji on edt
        edtMobileNumber.filters = arrayOf<InputFilter>(EmojiExcludeFilter())
        // The dialog has a transparent window and cannot be cancelled, so only the animated GIF
        // shows and the user cannot dismiss it while a request is running.
        progress = Dialog(this)
        progress.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progress.setContentView(R.layout.custom_progress_dialog)
        Glide.with(this).asGif().load(R.drawable.custom_proress).into(progress.findViewById(R.id.imgProgress) as ImageView)
        progress.setCancelable(false)

        // Registering the field lets ccp read its digits, which is what fullNumber and
        // isValidFullNumber use further down.
        ccp.registerCarrierNumberEditText(edtMobileNumber)

        ccp.setNumberAutoFormattingEnabled(false)


        // In sign-up mode the terms row is shown and the button starts disabled until chkTc is
        // checked; login mode hides the terms row and starts with the button enabled.
        if (intent.hasExtra("fromRegister")) {
            txtSignUp.text = getLanguageValue("Already Registered? Login from here")
            txtHeader.text = getLanguageValue("SIGN UP TransferNTour")
            btnLogin.text = getLanguageValue("Sign up")
            linTc.visibility = View.VISIBLE
            btnRegister.visibility = View.GONE
            btnLogin.isEnabled = false
            txtLoginFromHere.visibility = View.VISIBLE
            txtLoginFromHere.text = getLanguageValue("Login from here")
            linLogin.visibility = View.VISIBLE
        } else {
            txtLoginFromHere.visibility = View.GONE
            txtSignUp.text = getLanguageValue("New User Register Here")
            txtHeader.text = getLanguageValue("Login in TransferNTour")
            btnLogin.text = getLanguageValue("Login")
            linTc.visibility = View.GONE
            btnRegister.visibility = View.VISIBLE
            btnLogin.isEnabled = true
            linLogin.visibility = View.GONE
        }

        txtLogin.setSafeOnClickListener {
            startActivity(Intent(this, Login::class.java))
        }


        // Set by showAlertDialog, so a restarted instance keeps the number the user already typed.
        if (intent.hasExtra("data")) {
            edtMobileNumber.setText(intent.getStringExtra("data"))
        }

        txtLoginFromHere.setSafeOnClickListener {
            startActivity(Intent(this, Login::class.java))
        }

        txtSignUp.setSafeOnClickListener {

        }

        btnRegister.setSafeOnClickListener {
            startActivity(Intent(this, Login::class.java).putExtra("fromRegister", true))
        }

        // Ties the button state to the checkbox; this matters only in sign-up mode, because linTc
        // is hidden in login mode.
        chkTc.setOnCheckedChangeListener { _, isChecked ->
            btnLogin.isEnabled = isChecked
        }

        txtTermsConditions.setSafeOnClickListener {
            startActivity(Intent(this, WebViewActivity::class.java)
                    .putExtra("titleKey", getLanguageValue("terms_and_conditions"))
                    .putExtra("urlKey", ApiClient.TNC_URL))
        }


        btnLogin.setSafeOnClickListener {

            val mobile = edtMobileNumber
            if (mobile.validateEmpty()) {
                mobile.error = getLanguageValue("Please enter mobile number and make sure it is correct")
            } else {
                Log.e(TAG, ccp.selectedCountryCodeWithPlus)
                val phoneNumber = ccp!!.fullNumber

                val isValid = ccp.isValidFullNumber
                Log.e(TAG, "is valid : $phoneNumber : $isValid")
                // The button is disabled before the request to block repeat taps; both login
                // callbacks enable it again.
                if (isValid) {
                    progress.show()
                    mobile.error = null
                    btnLogin.isEnabled = false

                    val type = if (intent.hasExtra("fromRegister")) "register" else "login"
                    // Sends the raw field text, not phoneNumber, with the country code as a
                    // separate value; the mode string comes from the same "fromRegister" extra
                    // that set up the screen.
                    login(mobile.text.toString(), ccp.selectedCountryCodeWithPlus, type)
                } else {
                    mobile.error = getLanguageValue("please_enter_valid_mobile_number")
                }
            }

        }

    }

    private fun setLanguageValue() {
        // Each widget's current text is used as the translation key. The mode-specific texts set
        // later in findViews overwrite btnLogin's text from here.
        edtMobileNumber.hint = getLanguageValue(edtMobileNumber.hint.toString())
        txtInfoOtp.text = getLanguageValue(resources.getString(R.string.info_otp))
        txtTermsConditions.text = getLanguageValue(txtTermsConditions.text.toString())
        btnLogin.text = getLanguageValue(resources.getString(R.string.login))
        btnRegister.text = getLanguageValue(btnRegister.text.toString())
        chkTc.text = getLanguageValue(chkTc.text.toString())
        txtOr.text = getLanguageValue(txtOr.text.toString())
    }

    internal fun login(mobile: String, selectedCountryCode: String, type: String) {
        val service = ServiceGenerator.createService(ApiClient::class.java, this)
        // The third argument to register is always an empty string from this screen.
        service.register(mobile, selectedCountryCode, "", type).enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: retrofit2.Response<GenericClass>) {
                progress.dismiss()

                // A non-2xx response enables the button again, shows the generic server error and
                // skips the status handling.
                if (!response.isSuccessful) {
                    btnLogin.isEnabled = true
                    showSnakbar(root, serverError)
                    return
                }

                // The status and the mode choose the next step. For example, "2" in login mode
                // opens EnterPassword, while "2" in sign-up mode shows the "already exists"
                // dialog. "1" in sign-up mode goes to OTP, "3" in login mode asks for session
                // confirmation, and any other status toasts the server message.
                val status = response.body()!!.status
                when (status) {
                    "1" -> if (intent.hasExtra("fromRegister"))
                        startActivity(Intent(this@Login, OTP::class.java).putExtra("MOBILE", mobile).putExtra("USER_COUNTRY_CODE", selectedCountryCode))
                    else {
                        showAlertDialog(getLanguageValue("It seems you are New to TransferNTour. Please register now."), getLanguageValue("Register Now"), mobile, true)

                    }
                    "2" -> if (intent.hasExtra("fromRegister")) {
                        showAlertDialog(getLanguageValue("Mobile number already exists So please enter different mobile number."),
                                getLanguageValue("Login Now"), mobile, false)
                    } else {
                        startActivity(Intent(this@Login, EnterPassword::class.java)
                                .putExtra("MOBILE", mobile).putExtra("USER_COUNTRY_CODE", selectedCountryCode))
                    }

                    "3" -> if (intent.hasExtra("fromRegister"))
                        showAlertDialog(getLanguageValue("Mobile number already exists So please enter different mobile number."),
                                getLanguageValue("Login Now"), mobile, false)
                    else {
                        showSessionConfirmation(response.body()!!.message, mobile, selectedCountryCode)
                    }

                    else -> {
                        Toast.makeText(this@Login, response.body()!!.message, Toast.LENGTH_SHORT).show()
                    }
                }
                // Reached after every status branch, so the button is usable again even when a new
                // screen or dialog has opened.
                btnLogin.isEnabled = true
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                progress.dismiss()
                btnLogin.isEnabled = true
                t.printStackTrace()
                // Without a connection, an indefinite snackbar offers Retry, which calls login
                // again with the same number, code and mode; other failures show the generic
                // error.
                if (t is ConnectivityInterceptor.NoConnectivityException)
                    Snackbar.make(root, t.message ?: "", Snackbar.LENGTH_INDEFINITE)
                            .setAction(getLanguageValue("Retry")) { login(mobile, selectedCountryCode, type) }.show()
                else {
                    showSnakbar(root, serverError)
                }
            }
        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 101 toasts success or failure based on resultCode; every other request code
        // shows a "Try Again" toast.
        if (requestCode == 101) {
            Log.e(TAG, "requestCode = Judo.PAYMENT_REQUEST result : $resultCode")
            if (resultCode != Activity.RESULT_OK) {
                showToast(this, "judo pay failure")
            } else {
                showToast(this, "judo pay success")
            }
        } else {
            showToast(this, "Try Again")
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun generateToken() {
        // The token can be null before Firebase has created one; in that case nothing is written,
        // so any stored "FIREBASE_TOKEN" value is kept.
        val token = FirebaseInstanceId.getInstance().token
        if (token != null)
            preferences.edit().putString("FIREBASE_TOKEN", token).apply()
    }


    /**
     * The positive button restarts Login with the number in "data". The extra is added only when
     * fromRegister is true, so passing false opens login mode. Cancel only closes the dialog.
     */
    fun showAlertDialog(message: String, btnName: String, mobileNumber: String, fromRegister: Boolean) {
        AlertDialog.Builder(this)
                .setTitle(getLanguageValue("Confirmation"))
                .setMessage(message)
                .setPositiveButton(btnName) { _, _ ->
                    val intent = Intent(this, Login::class.java)
                    if (fromRegister) {
                        intent.putExtra("fromRegister", fromRegister)
                    }
                    intent.putExtra("data", mobileNumber)
                    startActivity(intent)
                }
                .setNegativeButton(getLanguageValue("Cancel")) { _, _ -> }
                .show()
    }


    /**
     * Used for status "3" in login mode; "yes" opens EnterPassword with the same extras as status
     * "2", and "No" only closes the dialog.
     */
    fun showSessionConfirmation(message: String, mobile: String, selectedCountryCode: String) {
        AlertDialog.Builder(this)
                .setTitle(getLanguageValue("Confirmation"))
                .setMessage(message)
                .setPositiveButton(getLanguageValue("yes")) { _, _ ->
                    startActivity(Intent(this, EnterPassword::class.java)
                            .putExtra("MOBILE", mobile).putExtra("USER_COUNTRY_CODE", selectedCountryCode))
                }
                .setNegativeButton(getLanguageValue("No")) { _, _ -> }
                .show()
    }

}
