/*
 * Shows a form for a user's first and last name, email, address, postcode, referral code and city,
 * state and country, prefilled from the server profile. Setup localizes the labels, starts the
 * profile load, wires a city picker activity and validates and posts the form on submit. A
 * successful post saves the returned user data to preferences, then asks UpdateUserInfoRepo to
 * send an OTP to the email, and its listener opens the OTP screen. The three selected ids are
 * shared state written by getProfile and onActivityResult and read by addDetails.
 */
package app.com.startoor.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.com.startoor.R
import app.com.startoor.extras.REQUEST_PICK
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.validateEmail
import app.com.startoor.extras.validateEmpty
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.GenericClass
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.repo.UpdateUserInfoRepo
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_basic_details.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BasicDetails : DrawerActivity() {

    /**
     * Built in findViews with the user id and token read at that moment; addDetails reaches it
     * through a safe call.
     */
    private var updateUserInfoRepo: UpdateUserInfoRepo? = null
    val TAG = BasicDetails::class.java.simpleName

    /**
     * Each id stays "0" until the profile response or a city pick replaces it, and addDetails
     * sends whatever value it holds.
     */
    var selectedStateId = "0"
    var selectedCityId = "0"
    var selectedCountryId = "0"

    override fun useToolbar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useDrawer(false)
        isAdVisible = false
        // Must run before findViews, which reads the layout's synthetic views.
        setContentView(R.layout.activity_basic_details)
        findViews()
    }

    private fun findViews() {
        txtTitle.text = getLanguageValue("Please enter first name, last name as shown in your ID/Passport")
        // Translates the text the layout already gives this label rather than a fixed key.
        txtBasicInfo.text = getLanguageValue(txtBasicInfo.text.toString())
        edtName.hint = getLanguageValue("First name")
        edtLName.hint = getLanguageValue("Last name")
        edtEmail.hint = getLanguageValue(resources.getString(R.string.email_id))
        edtAddress.hint = getLanguageValue(resources.getString(R.string.address))
        edtPostcode.hint = getLanguageValue(resources.getString(R.string.postcode))
        edtReferCode.hint = getLanguageValue("Referral_code_[Optional]")
        btnSubmit.hint = getLanguageValue(resources.getString(R.string.submit))
        txtSelectedCountry.hint = getLanguageValue("Country")
        txtSelectedState.hint = getLanguageValue("State")
        txtSelectCity.hint = getLanguageValue("Select City")
        txtCountry.text = getLanguageValue("Country")
        txtState.text = getLanguageValue("State")
        txtCity.text = getLanguageValue("City")
        Glide.with(this).load(imagePreferences.getString("LOGIN_IMAGE", "")).into(imgBack)
        // Asynchronous: setup continues at once, and the fields and ids are filled only when the
        // response arrives.
        getProfile()

        updateUserInfoRepo = UpdateUserInfoRepo(this@BasicDetails, preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!)
        updateUserInfoRepo!!.listener = (object : UpdateUserInfoRepo.UserInfoListener {

            // Runs after updateEmail succeeds; it passes the email as the field holds it at that
            // moment, plus the fragment type key the OTP screen receives.
            override fun onReceiveOtp() {
                startActivity(
                    Intent(this@BasicDetails, OTP::class.java).putExtra(
                        "email",
                        edtEmail.text.toString()
                    ).putExtra("keyFragmentType", "fragmentEmail")
                )
            }

            override fun onFailure(errorMessage: String) {
                showToast(this@BasicDetails, errorMessage)
            }
        })

        // The picked city, state and country come back through onActivityResult under
        // REQUEST_PICK.
        txtSelectCity.setSafeOnClickListener {
            startActivityForResult(Intent(this, SelectCityActivity::class.java), REQUEST_PICK)
        }

        // Checks run in order and only the first failure is shown; for example, a blank last name
        // with a valid email shows only the last-name message. Address, postcode and city are not
        // checked. validateEmail is treated as true when the address is invalid.
        btnSubmit.setSafeOnClickListener {

            if (edtName.validateEmpty()) {
                root.showSnakbar(getLanguageValue("Please enter first name as shown in your ID/passport"))

            } else if (edtLName.validateEmpty()) {
                root.showSnakbar(getLanguageValue("Please enter last name as shown in your ID/passport"))

            } else if (edtEmail.validateEmpty()) {
                root.showSnakbar(getLanguageValue("Please_enter_email_address."))

            } else if (edtEmail.validateEmail()) {
                root.showSnakbar(getLanguageValue("Please enter valid email address."))

            } else {
                // Disabled so a second tap cannot post again while a request is in flight; every
                // response and failure path enables it again.
                btnSubmit.isEnabled = false
                addDetails(
                    edtName.text.toString(),
                    edtLName.text.toString(),
                    edtEmail.text.toString(),
                    edtReferCode.text.toString()
                )
            }
        }
    }

    private fun addDetails(name: String, lName: String, email: String, referCode: String) {

        val apiClient = ServiceGenerator.createService(ApiClient::class.java)
        // The email is sent empty: it is saved only once its OTP is verified.
        val call: Call<GenericClass> = apiClient.addBasicDetails(
            preferences.getString("USER_ID", "")!!,
            "",
            name,
            lName,
            edtAddress.text.toString(),
            selectedCityId,
            edtPostcode.text.toString(),
            selectedCountryId,
            selectedStateId,
            preferences.getString("MOBILE", "")!!,
            preferences.getString("USER_COUNTRY_CODE", "")!!,
            referCode,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        )
        // Retrofit runs the request in the background and delivers these callbacks on the Android
        // main thread, so the views can be touched directly.
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(
                call: Call<GenericClass>,
                response: Response<GenericClass>
            ) {
                // A non-2xx HTTP response gets the generic server error, and the body is not read.
                if (!response.isSuccessful) {
                    btnSubmit.isEnabled = true
                    root.showSnakbar(serverError)
                    return
                }

                // The body is assumed present; status "1" means the details were accepted.
                if (response.body()!!.status == "1") {

                    // Only the first record is used, so an empty data list throws here.
                    val map = response.body()!!.data[0]
                    val id = map["id"].toString()
                    val f_name = map["f_name"].toString()
                    val l_name = map["l_name"].toString()
                    val mobile = map["mobile"].toString()
                    val country_code = map["country_code"].toString()
                    val address = map["address"].toString()
                    // The raw profile value is appended to the base URL; a missing key appends the
                    // text "null", because Kotlin's toString on null gives "null".
                    val image = ApiClient.COMPANY_IMAGE_URL + map["profile"]
                    val refCode = map["referral_code"].toString()
                    val cardId = map["default_card_id"].toString()
                    val default_payment_method = map["default_payment_method"].toString()
                    val card_no = map["card_no"].toString()

                    // Replaces the stored id and token with the server's values and marks the user
                    // logged in; apply writes in the background.
                    preferences.edit()
                        .putString("USER_ID", id)
                        .putString("USER_FIRST_NAME", f_name)
                        .putString("USER_LAST_NAME", l_name)
                        .putString("MOBILE", mobile)
                        .putString("USER_COUNTRY_CODE", country_code)
                        .putString("USER_PROFILE", image)
                        .putString("ADDRESS", address)
                        .putString("USER_CITY_ID", map["city"].toString())
                        .putString("USER_LOGIN_TOKEN", map["login_token"].toString())
                        .putString("USER_REFERRAL_CODE", refCode)
                        .putString("DEFAULT_PAYMENT_METHOD", default_payment_method)
                        .putString("DEFAULT_CARD_ID", cardId)
                        .putString("DEFAULT_CARD_NUMBER", card_no)
                        .putBoolean("IS_LOGIN", true)
                        .apply()
                    // The email goes to the server separately here, which leads to onReceiveOtp
                    // or, on failure, a toast.
                    updateUserInfoRepo?.updateEmail(email)

                } else {
                    // Any status other than "1" shows the server's message, and the stored
                    // preferences stay unchanged.
                    Toast.makeText(this@BasicDetails, response.body()!!.message, Toast.LENGTH_SHORT)
                        .show()
                }
                btnSubmit.isEnabled = true
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                // Covers network errors and responses that cannot be parsed.
                root.showSnakbar(serverError)
                btnSubmit.isEnabled = true
                t.printStackTrace()
            }
        })

    }

    private fun getProfile() {

        val apiInterface = ServiceGenerator.createService(ApiClient::class.java)
        val call: Call<GenericClass> = apiInterface.viewProfile(
            preferences.getString("USER_ID", "")!!,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        )
        // CallBack routes the result to one of four handlers: HTTP or server failure, call
        // failure, or the status result.
        call.enqueue(object : CallBack(this) {
            override fun onServerFailure(errorMessage: String) {
                root.showSnakbar(errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                root.showSnakbar(serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                val map = data[0]
                edtName.setText(map["f_name"].toString())
                edtLName.setText(map["l_name"].toString())
                edtEmail.setText(map["email"].toString())
                edtAddress.setText(map["address"].toString())
                edtPostcode.setText(map["postcode"].toString())
                // Unlike country and state, city has no null check, so a missing city becomes the
                // id "null".
                selectedCityId = map["city"].toString()
                selectedCountryId =
                    if (map["country_id"] == null) "0" else map["country_id"].toString()
                selectedStateId =
                    if (map["state_id"] == null) "0" else map["state_id"].toString()

                // The visible names are set without null checks, so a missing name shows the text
                // "null".
                txtSelectCity.text = map["city_name"].toString()
                txtSelectedCountry.text = map["country_name"].toString()
                txtSelectedState.text = map["state_name"].toString()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                root.showSnakbar(errorMessage)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code leaves the current names and ids as they
        // were.
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            // All six extras are asserted non-null, so a result missing any of them throws.
            txtSelectCity.text = data!!.getStringExtra("city")!!
            txtSelectedCountry.text = data.getStringExtra("country")!!
            txtSelectedState.text = data.getStringExtra("state")!!

            selectedCityId = data.getStringExtra("cityId")!!
            selectedStateId = data.getStringExtra("stateId")!!
            selectedCountryId = data.getStringExtra("countryId")!!
        }
    }
}
