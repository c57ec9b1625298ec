/*
 * Lets a user set a new password, checks the two entries on the device and sends the password to
 * the server, then acts on the server's reply. onCreate sets up the screen, findViews wires the
 * submit button, and setPassword makes the asynchronous request whose callback finishes the flow.
 * The submit button's enabled flag is shared state: it is turned off before the request and turned
 * back on in every callback path. On a status "1" reply, a forgot-password launch returns to
 * Login, and any other launch saves the returned profile into preferences and opens BasicDetails.
 */
package app.com.startoor.common

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast

import app.com.startoor.R
import app.com.startoor.extras.validateEmpty
import app.com.startoor.extras.validatePassword
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.serverError
import app.com.startoor.network.ApiClient
import app.com.startoor.network.GenericClass
import app.com.startoor.network.ServiceGenerator

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_set_password.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Relies on members inherited from DrawerActivity: preferences, imagePreferences,
 * getLanguageValue, updateToken, isAdVisible and setSafeOnClickListener.
 */
class SetPassword : DrawerActivity()
{
    override fun useToolbar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The drawer and the ad are turned off before the layout is inflated.
        useDrawer(false)
        isAdVisible = false
        setContentView(R.layout.activity_set_password)

        findViews()

        // The background image URL comes from imagePreferences under "LOGIN_IMAGE", and is an
        // empty string when nothing is stored.
        Glide.with(this)
            .load(imagePreferences.getString("LOGIN_IMAGE", ""))
            .into(findViewById<ImageView>(R.id.imgBack))
    }

    private fun findViews()
    {
        setLanguageValues()

        // The checks run in order, and the first one that fails shows its snackbar and stops. The
        // request is sent only when every check passes.
        btnSubmit.setSafeOnClickListener {

            if (edtNewPassword.validateEmpty())
            {
                root.showSnakbar(getLanguageValue("Please Enter password"))
            }
            else if (edtNewPassword.validatePassword())
            {
                root.showSnakbar(getLanguageValue("Please_enter_atleast_8_character_password"))
            }
            else if (edtConfirmPassword.validateEmpty())
            {
                root.showSnakbar(getLanguageValue("Please enter confirm password"))
            }
            else if (edtNewPassword.text.toString() != edtConfirmPassword.text.toString())
            {
                root.showSnakbar(getLanguageValue("Password_and_confirm_password_do_not_match"))
            }
            else
            {
                // Turning the button off stops repeated taps from sending a second request while
                // one is pending.
                btnSubmit.isEnabled = false
                setPassword(edtNewPassword.text.toString())
            }

        }

    }

    /**
     * Each label's resource string is passed to getLanguageValue as the lookup key.
     */
    private fun setLanguageValues()
    {
        txtTitle.text = getLanguageValue(getString(R.string.set_your_password))
        edtNewPassword.hint = getLanguageValue(getString(R.string.enter_your_password))
        edtConfirmPassword.hint = getLanguageValue(getString(R.string.confirm_password))
        btnSubmit.text = getLanguageValue(getString(R.string.submit))
    }

    private fun setPassword(mPassword: String)
    {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // The "USER_ID" extra is required, and !! throws if the activity was started without it.
        intent.getStringExtra("USER_ID")!!.let {
            // The stored login token is sent with the request, or an empty string when none is
            // stored.
            apiService.setPassword(it, mPassword, preferences.getString("USER_LOGIN_TOKEN", "")!!)
                .enqueue(object : Callback<GenericClass>
                {
                    override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>)
                    {
                        if (response.isSuccessful)
                        {
                            // Only status "1" reads the reply data. Other statuses skip straight
                            // to the Toast.
                            if (response.body()!!.status == "1")
                            {
                                // Only the first entry of data is used. Each field goes through
                                // toString, so a missing key becomes the text "null".
                                val data = response.body()!!.data[0]
                                val mId: String = data["id"].toString()
                                val mFirstName: String = data["f_name"].toString()
                                val mLastName: String = data["l_name"].toString()
                                val mEmail: String = data["email"].toString()
                                val mMobile: String = data["mobile"].toString()
                                val mCountryCode: String = data["country_code"].toString()
                                val mAddress: String = data["address"].toString()
                                // The profile value is appended to COMPANY_IMAGE_URL, so a missing
                                // value gives a URL ending in "null".
                                val mProfileImage: String = ApiClient.COMPANY_IMAGE_URL + data["profile"]
                                val mReferralCode: String = data["referral_code"].toString()
                                val mPaymentId: String = data["default_card_id"].toString()
                                val mPaymentMethod: String = data["default_payment_method"].toString()
                                val mCardNumber: String = data["card_no"].toString()


                                // In the forgot-password flow the returned data is not saved, and
                                // the task is cleared so that Login becomes the only screen.
                                if (intent.getBooleanExtra("fromForgotPassword", false))
                                {
                                    startActivity(Intent(this@SetPassword, Login::class.java).addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                                }
                                else
                                {
                                    // In any other launch the session is stored. apply writes the
                                    // values in the background and returns at once.
                                    preferences.edit()
                                        .putString("USER_ID", mId)
                                        .putString("USER_FIRST_NAME", mFirstName)
                                        .putString("USER_LAST_NAME", mLastName)
                                        .putString("EMAIL", mEmail)
                                        .putString("MOBILE", mMobile)
                                        .putString("USER_COUNTRY_CODE", mCountryCode)
                                        .putString("USER_PROFILE", mProfileImage)
                                        .putString("ADDRESS", mAddress)
                                        .putString("USER_REFERRAL_CODE", mReferralCode)
                                        .putString("DEFAULT_PAYMENT_METHOD", mPaymentMethod)
                                        .putString("DEFAULT_CARD_ID", mPaymentId)
                                        .putString("DEFAULT_CARD_NUMBER", mCardNumber)
                                        .putString("USER_LOGIN_TOKEN", data["login_token"].toString())
                                        .putString("USER_CITY_ID", data["city"].toString())
                                        .putString("CURRENCY_CODE", data["curency"].toString() + " ")
                                        .putBoolean("IS_LOGIN", true)
                                        .apply()

                                    // Sends the stored Firebase token, or an empty string, now
                                    // that the new login token is saved.
                                    updateToken(preferences.getString("FIREBASE_TOKEN","")!!)

                                    startActivity(Intent(this@SetPassword, BasicDetails::class.java))
                                    // finishAffinity closes this activity and those below it in
                                    // the task, so Back does not return here.
                                    finishAffinity()
                                }
                            }
                            // The server message is shown for every successful HTTP reply,
                            // whatever its status.
                            Toast.makeText(this@SetPassword, response.body()!!.message, Toast.LENGTH_SHORT).show()
                            btnSubmit.isEnabled = true
                        }
                        else
                        {
                            // A non-success HTTP code gives the generic server error.
                            btnSubmit.isEnabled = true
                            root.showSnakbar(serverError)
                        }
                    }

                    // Called when no response arrives, for example on a network failure. The
                    // button is re-enabled so the user can retry.
                    override fun onFailure(call: Call<GenericClass>?, t: Throwable)
                    {
                        btnSubmit.isEnabled = true
                        root.showSnakbar(serverError)
                        t.printStackTrace()
                    }
                })
        }

    }
}
