/*
 * Shows a one-time-code entry screen and checks the typed code in one of three flows chosen by
 * intent extras: email update, mobile update, or the login and forgot-password check done directly
 * through ApiClient. The "keyFragmentType" extra picks the flow for both the submit and the resend
 * buttons, and leaving it out selects the direct verify() path. A 30-second CountDownTimer labels
 * the resend button; resend() restarts it once the server reports the code was sent, and onDestroy
 * cancels it. A successful check writes to shared preferences and opens either Dashboard or
 * SetPassword.
 */
package app.com.startoor.common

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.Toast
import app.com.startoor.R
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.GenericClass
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.repo.UpdateUserInfoRepo
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_otp.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OTP : DrawerActivity(){
    companion object {
        /**
         * Only the presence of this extra is checked, never its value. The resulting boolean goes
         * to both useDrawer and useBackButton.
         */
        const val useBackButtonKey: String = "useBackButtonKey"
    }
    
    var TAG="OTP"
    /**
     * Kept in a field so that startTimer can cancel the previous countdown and onDestroy can stop
     * the current one. It stays null until startTimer first runs.
     */
    var timer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useDrawer(intent.hasExtra(useBackButtonKey))
        isAdVisible = false
        setContentView(R.layout.activity_otp)
        findViews()
        Log.e(TAG,"useback : "+intent.hasExtra(useBackButtonKey))
        useBackButton(intent.hasExtra(useBackButtonKey))
        Glide.with(this).load(imagePreferences.getString("LOGIN_IMAGE", "")).into(imgBack)

    }

    /**
     * Besides setting up the views, this method builds the repo, attaches its listener, starts the
     * countdown and wires both buttons. It is called only after setContentView, because it touches
     * the layout's views.
     */
    private fun findViews() {
        // "fragmentEmail" selects the email title, hint and icon. "fragmentMobile", or a missing
        // extra, selects the mobile ones. Any other value leaves the layout's own texts in place.
        if (intent.hasExtra("keyFragmentType")) {
            if (intent.getStringExtra("keyFragmentType") == "fragmentEmail") {
                txtVerifyOtp.setText(getLanguageValue("Email Verification"))
                txtHintOtp.setText(getLanguageValue("Please type the verification code sent to your email"))
                imgVerifyType.setImageResource(R.drawable.contact_email)
            } else if (intent.getStringExtra("keyFragmentType") == "fragmentMobile") {
                txtVerifyOtp.setText(getLanguageValue("Mobile Verification"))
                txtHintOtp.setText(getLanguageValue(resources.getString(R.string.hint_otp)))
                imgVerifyType.setImageResource(R.drawable.phone)
            }

        }else{
            txtVerifyOtp.setText(getLanguageValue("Mobile Verification"))
            txtHintOtp.setText(getLanguageValue(resources.getString(R.string.hint_otp)))
            imgVerifyType.setImageResource(R.drawable.phone)
        }

        // The user id and login token are read once, here, and handed to the repo as plain
        // strings. Later writes to preferences do not reach this repo instance.
        val repo = UpdateUserInfoRepo(
            this@OTP, preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!)

        // The repo reports through this listener for both the email and the mobile flows. Each
        // success path opens Dashboard, and finishAffinity then closes this activity together with
        // the activities below it in the task.
        repo.listener = (object : UpdateUserInfoRepo.UserInfoListener {
            override fun onUpdateEmail() {
                // The email stored here comes from the "email" intent extra, not from the server
                // response.
                preferences.edit().putBoolean("HAVE_BASIC_DETAILS", true)
                    .putString("EMAIL", intent.getStringExtra("email")).apply()
                startActivity(Intent(this@OTP, Dashboard::class.java))
                finishAffinity()
            }

            override fun onUpdateMobile() {
                // The number and the country code come from intent extras and are written with two
                // separate apply() calls.
                preferences
                    .edit()
                    .putString("MOBILE", intent.getStringExtra("MOBILE"))
                    .apply()

                preferences
                    .edit()
                    .putString("USER_COUNTRY_CODE", intent.getStringExtra("USER_COUNTRY_CODE"))
                    .apply()

                startActivity(Intent(this@OTP, Dashboard::class.java))
                finishAffinity()
            }

            override fun onFailure(errorMessage: String) {
                // Submit was disabled before the repo request, so a failure has to turn it back on
                // for the user to retry.
                btnSubmit.isEnabled = true
                showToast(this@OTP, errorMessage)
            }
        })
        setLanguageValues()
        startTimer()
        btnSubmit.setSafeOnClickListener {
            // Only codes shorter than 6 characters are rejected. For example, "12345" shows the
            // snackbar and leaves the button enabled.
            if (pinView.text.toString().length < 6) {
                showSnakbar(root, getLanguageValue("Please_enter_otp"))
            } else {
                // Disabled so that repeated taps cannot send duplicate requests. It is turned back
                // on by the repo's onFailure or by verify()'s callbacks.
                btnSubmit.isEnabled = false

                if (intent.hasExtra("keyFragmentType")) {
                    if (intent.getStringExtra("keyFragmentType") == "fragmentEmail") {
                        val email = intent.getStringExtra("email")
                        val otp = pinView.text.toString()
                        repo.verifyEmailOtp(email, otp)

                    } else if (intent.getStringExtra("keyFragmentType") == "fragmentMobile") {
                        val countryCode = intent.getStringExtra("USER_COUNTRY_CODE")
                        val mobile = intent.getStringExtra("MOBILE")
                        val otp = pinView.text.toString()

                        repo.verifyMobileOtp(countryCode, mobile, otp)
                    }
                } else {
                    // Without "keyFragmentType", the code is checked against the MOBILE extra
                    // through verify().
                    verify(pinView.text.toString())
                }

            }
        }
        btnResend.setSafeOnClickListener {
            // The typed code is cleared so that a fresh code can be entered after the resend.
            pinView.text?.clear()
            // "fromForgotPassword" is checked before "keyFragmentType", so it decides the path
            // when both extras are present.
            if (intent.getBooleanExtra("fromForgotPassword", false)) {
                val mobile = intent.getStringExtra("MOBILE")
                val countrycode = intent.getStringExtra("USER_COUNTRY_CODE")
                forgotPassword(mobile, countrycode)
            } else if (intent.hasExtra("keyFragmentType")) {

                if (intent.getStringExtra("keyFragmentType") == "fragmentEmail") {

                    // For the email and mobile flows, a resend repeats the repo's update call with
                    // the same address or number. The countdown is not restarted on this path.
                    repo.updateEmail(intent.getStringExtra("email"))

                } else if (intent.getStringExtra("keyFragmentType") == "fragmentMobile") {
                    repo.updateMobile(
                        intent.getStringExtra("USER_COUNTRY_CODE"),
                        intent.getStringExtra("MOBILE")
                    )
                }
            } else {
                val mobile = intent.getStringExtra("MOBILE")
                val countrycode = intent.getStringExtra("USER_COUNTRY_CODE")
                resend(mobile, countrycode)
            }
        }

    }
    
    fun startTimer() {
        // Counts 30 seconds in one-second ticks. For example, 12500 ms left shows as "00:12". Each
        // call cancels the running countdown and starts a new one.
        timer?.cancel()
        timer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                btnResend.setText("00:" + String.format("%1\$02d", millisUntilFinished / 1000))
            }


            override fun onFinish() {
                btnResend.setText(getLanguageValue(resources.getString(R.string.Resend)))
            }
        }.start()
    }

    private fun setLanguageValues() {

        btnSubmit.setText(getLanguageValue(resources.getString(R.string.submit)))
    }

    /**
     * Sends the MOBILE extra and the code with an empty third argument. Status "1" opens
     * SetPassword with the returned id. Status "2" either opens SetPassword in forgot-password
     * mode or stores the full profile and logs in. Any other status shows the server's message.
     */
    private fun verify(otp: String) {
        // Both onResponse and onFailure dismiss this dialog, so it is closed whatever the outcome.
        progressDialog.show()
        ServiceGenerator.createService(ApiClient::class.java)
                .verifyOtp(intent.getStringExtra("MOBILE"), otp,"")
                .enqueue(object : Callback<GenericClass> {
                    override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                        progressDialog.dismiss()
                        if (response.isSuccessful) {

                            // The `!!` here expects a successful HTTP response to always carry a
                            // body. Reading data[0] expects at least one element in the list.
                            if (response.body()!!.status == "1") {
                                val userId = response.body()!!.data[0]["id"].toString()
                                startActivity(
                                        Intent(this@OTP, SetPassword::class.java)
                                                .putExtra("USER_ID", userId)
                                )
                            } else if (response.body()!!.status == "2") {
                                // Each toString() below turns a missing key into the text "null",
                                // and that text is what gets stored.
                                val user = response.body()!!.data[0]
                                val userId = user["id"].toString()
                                val userFirstName = user["f_name"].toString()
                                val userLastName = user["l_name"].toString()
                                val email = user["email"].toString()
                                val mobile = user["mobile"].toString()
                                val countryCode = user["country_code"].toString()
                                val address = user["address"].toString()
                                val referralCode = user["referral_code"].toString()
                                // The profile value is appended directly to COMPANY_IMAGE_URL to
                                // build the image address.
                                val profile = ApiClient.COMPANY_IMAGE_URL + user["profile"]
                                val defaultCardId = user["default_card_id"].toString()
                                val defaultPaymentMethod = user["default_payment_method"].toString()
                                val defaultCardNo = user["card_no"].toString()
                                // In forgot-password mode, no login state is written; the id is
                                // only passed on to SetPassword.
                                if (intent.getBooleanExtra("fromForgotPassword", false)) {
                                    startActivity(
                                            Intent(this@OTP, SetPassword::class.java)
                                                    .putExtra("USER_ID", userId)
                                                    .putExtra("fromForgotPassword", true)
                                    )
                                } else {
                                    // All fields are written in one editor and one apply(),
                                    // together with IS_LOGIN and HAVE_BASIC_DETAILS. This marks
                                    // the user as logged in.
                                    preferences.edit()
                                            .putString("USER_ID", userId)
                                            .putString("USER_FIRST_NAME", userFirstName)
                                            .putString("USER_LAST_NAME", userLastName)
                                            .putString("EMAIL", email)
                                            .putString("MOBILE", mobile)
                                            .putString("USER_COUNTRY_CODE", countryCode)
                                            .putString("USER_PROFILE", profile)
                                            .putString("ADDRESS", address)
                                            .putString("USER_REFERRAL_CODE", referralCode)
                                            .putString("DEFAULT_CARD_ID", defaultCardId)
                                            .putString("DEFAULT_PAYMENT_METHOD", defaultPaymentMethod)
                                            .putString("DEFAULT_CARD_NUMBER", defaultCardNo)
                                            .putString("USER_CITY_ID", user["city"].toString())
                                            .putString("USER_LOGIN_TOKEN", user["login_token"].toString())
                                            .putString("CURRENCY_CODE", user["curency"].toString() + " ")
                                            .putBoolean("IS_LOGIN", true)
                                            .putBoolean("HAVE_BASIC_DETAILS", true)
                                            .apply()

                                    // Passes the stored FIREBASE_TOKEN to updateToken and then
                                    // opens Dashboard. Unlike the repo paths, this one does not
                                    // finish the activity.
                                    updateToken(preferences.getString("FIREBASE_TOKEN", "")!!)
                                    startActivity(Intent(this@OTP, Dashboard::class.java))
                                }
                            } else {
                                Toast.makeText(this@OTP, response.body()!!.message, Toast.LENGTH_SHORT).show()
                            }
                            // Re-enabled after every successful HTTP response, including the ones
                            // that start another activity. Coming back to this screen therefore
                            // finds submit usable.
                            btnSubmit.isEnabled = true
                        } else {
                            btnSubmit.isEnabled = true
                            showSnakbar(root, serverError)
                        }
                    }

                    // A network failure gets the same recovery as an HTTP error: dialog closed,
                    // submit re-enabled, generic server-error snackbar.
                    override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                        progressDialog.dismiss()
                        btnSubmit.isEnabled = true
                        showSnakbar(root, serverError)
                        t.printStackTrace()
                    }
                })

    }

    /**
     * Requests a new code through the forgotPassword endpoint, passing true as CallBack's second
     * argument. The countdown restarts only when the code is reported as sent.
     */
    private fun resend(mobile: String, selectedCountryCode: String) {

        ServiceGenerator.createService(ApiClient::class.java)
                .forgotPassword(mobile, selectedCountryCode)
                .enqueue(object : CallBack(this@OTP, true) {
                    override fun onServerFailure(errorMessage: String) {
                        showSnakbar(root, errorMessage)
                    }

                    override fun onCallFailure(t: Throwable) {
                        t.printStackTrace()
                        showSnakbar(root, serverError)
                    }

                    // Here the message parameter is ignored, and a localized success text is shown
                    // instead.
                    override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                        startTimer()
                        Toast.makeText(this@OTP,
                            (getLanguageValue("Otp_send_successfully")),
                                Toast.LENGTH_SHORT).show()
                    }

                    override fun onStatusFailure(status: String, errorMessage: String) {

                        // status "2" also means the code was sent
                        if (status == "2") {
                            startTimer()
                            Toast.makeText(this@OTP,
                                (getLanguageValue("Otp_send_successfully")),
                                    Toast.LENGTH_SHORT).show()
                        } else {
                            showSnakbar(root, errorMessage)
                        }
                    }

                })
    }

    /**
     * Calls the same forgotPassword endpoint as resend(), but builds CallBack without the second
     * argument and never restarts the countdown. Its success toast shows the server's message
     * text.
     */
    private fun forgotPassword(mobile: String, countryCode: String) {
        ServiceGenerator.createService(ApiClient::class.java)
                .forgotPassword(mobile, countryCode)
                .enqueue(object : CallBack(this@OTP) {
                    override fun onServerFailure(errorMessage: String) {
                        showSnakbar(root, errorMessage)
                    }

                    override fun onCallFailure(t: Throwable) {
                        showSnakbar(root, serverError)
                        t.printStackTrace()
                    }

                    override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                        Toast.makeText(this@OTP, errorMessage, Toast.LENGTH_SHORT).show()
                    }

                    override fun onStatusFailure(status: String, errorMessage: String) {
                        showSnakbar(root, errorMessage)
                    }

                })
    }

    override fun useToolbar(): Boolean {
        return true
    }

    /**
     * Cancelling the timer here keeps onTick and onFinish from writing to btnResend after the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

}
