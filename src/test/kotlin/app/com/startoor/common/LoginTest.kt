/*
 * Drives the sign-in and sign-up screens under Robolectric against the test backend, and checks
 * which screen follows each server answer and what ends up in the user records and the
 * preferences. Each test seeds users with backend.addUser and opens a screen with loginScreen or
 * start. It fills fields and taps buttons with send or submit, then reads the screen that follows
 * with next. Before each test the device is placed in Athens with location permission and a GPS
 * fix.
 */
package app.com.startoor.common

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.CheckBox
import app.com.startoor.AppTest
import app.com.startoor.R
import app.com.startoor.extras.MyFirebaseMessagingService
import app.com.startoor.server.addUser
import app.com.startoor.server.otpSentTo
import app.com.startoor.server.smsOtp
import com.google.firebase.iid.FirebaseInstanceId
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    /**
     * A getter, so each use reads the application of the running test rather than one captured
     * once.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so every screen is built with location permission granted and a fix
     * in Athens already in place.
     */
    @Before
    fun home() = deviceInAthens()

    /**
     * Builds Login through its full lifecycle. With signUp true the intent carries fromRegister.
     * The picker is then set to code 30, which is why EnterPassword later receives +30 as
     * USER_COUNTRY_CODE.
     */
    private fun loginScreen(signUp: Boolean = false): Login {
        val intent = Intent(app, Login::class.java)
        if (signUp) intent.putExtra("fromRegister", true)
        return Robolectric.buildActivity(Login::class.java, intent).setup().get()
            .apply { v<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(30) }
    }

    /**
     * With an empty string this reaches the field's own check instead of a request.
     */
    private fun Login.send(mobile: String) {
        type(R.id.edtMobileNumber, mobile)
        tap(v(R.id.btnLogin))
    }

    /**
     * Opens a screen mid-flow with the string extras the previous screen would have passed, one
     * putExtra per pair.
     */
    private fun <T : Activity> start(screen: Class<T>, vararg extras: Pair<String, String>): T = Robolectric.buildActivity(screen,
        Intent(app, screen).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    /**
     * Every (view id, text) pair is typed before the tap, so the button sees the fields filled;
     * with no pairs it taps at once, which the empty-field test relies on.
     */
    private fun Activity.submit(id: Int, vararg fields: Pair<Int, String>) {
        fields.forEach { type(it.first, it.second) }
        tap(v(id))
    }

    /**
     * The terms box is ticked before sending; the OTP screen that follows is returned.
     */
    private fun signUp(mobile: String): OTP {
        val signUp = loginScreen(signUp = true)
        signUp.v<CheckBox>(R.id.chkTc).isChecked = true
        signUp.send(mobile)
        return next(OTP::class.java)
    }

    @Test
    fun loginAnswersByWhatTheServerKnowsOfTheNumber() {
        // User 1 keeps the login_token addUser gave it, while user 2's token is emptied, so the
        // two numbers take different paths below.
        backend.addUser("6900000001")
        backend.addUser("6900000002")["login_token"] = ""
        val login = loginScreen()
        // This number was never seeded, so the answer is a dialog whose positive button opens
        // sign-up.
        login.send("6900000009")
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val signUp = next(Login::class.java)
        assertTrue(signUp.intent.hasExtra("fromRegister"))
        // The sign-up screen arrives with the typed number already filled in.
        assertEquals("6900000009", signUp.text(R.id.edtMobileNumber))
        // The first login screen is reused after sign-up opened; a known number with an empty
        // token goes straight to EnterPassword.
        login.send("6900000002")
        assertEquals("+30", next(EnterPassword::class.java).intent.getStringExtra("USER_COUNTRY_CODE"))
        // signed in on another device: the server's question first
        login.send("6900000001")
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        next(EnterPassword::class.java)
        // sign-up of a taken number
        signUp.v<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(30)
        signUp.v<CheckBox>(R.id.chkTc).isChecked = true
        // 6900000002 was seeded above, so the sign-up is refused with this message.
        signUp.send("6900000002")
        assertEquals("Mobile number already exists So please enter different mobile number.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun withoutConnectionLoginOffersRetry() {
        // The token is emptied so that, once online, the login goes straight to EnterPassword with
        // no dialog in between.
        backend.addUser()["login_token"] = ""
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network is kept before it is cleared, so the same info can be restored for
        // the retry.
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val login = loginScreen()
        login.send("6900000001")
        assertEquals("Internet Not available", login.snackbar())
        connectivity.setActiveNetworkInfo(online)
        // The snackbar's retry action sends the login again, now online, and the flow goes on to
        // EnterPassword.
        login.v<View>(com.google.android.material.R.id.snackbar_action).performClick()
        next(EnterPassword::class.java)
    }

    @Test
    fun otpChecksTheCodeResendsItAndTakesANewNumberToItsPassword() {
        val otp = signUp("6900000009")
        // A code other than the one the backend sent is answered with a toast, and the screen
        // stays.
        otp.submit(R.id.btnSubmit, R.id.pinView to "000000")
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast())
        tap(otp.v(R.id.btnResend))
        assertEquals("Otp_send_successfully", ShadowToast.getTextOfLatestToast())
        // smsOtp reads the code the backend sent to that number, which is the one from the resend.
        otp.submit(R.id.btnSubmit, R.id.pinView to backend.smsOtp("6900000009"))
        // single() also fails the test unless sign-up created exactly one user; that user's id
        // reaches SetPassword as USER_ID.
        assertEquals(backend.users.single()["id"], next(SetPassword::class.java).intent.getStringExtra("USER_ID"))
    }

    @Test
    fun passwordLoginSignsIn() {
        val user = backend.addUser()
        val password = start(EnterPassword::class.java, "MOBILE" to "6900000001", "USER_COUNTRY_CODE" to "+30")
        // A wrong password shows a snackbar and stays; the seeded user's password then opens
        // Dashboard.
        password.submit(R.id.btnLogin, R.id.edtPassword to "wrong-one")
        assertEquals("Invalid password", password.snackbar())
        password.submit(R.id.btnLogin, R.id.edtPassword to "secret123")
        next(Dashboard::class.java)
        // The token and first name of the seeded user are what the screen stores on success.
        assertEquals(user["login_token"], prefs().getString("USER_LOGIN_TOKEN", ""))
        assertEquals("Maria", prefs().getString("USER_FIRST_NAME", ""))
    }

    @Test
    fun loginWithOtpSignsInAndRegistersThePushToken() {
        val user = backend.addUser()
        // An empty token means no other-device dialog, so the login goes straight to
        // EnterPassword.
        user["login_token"] = ""
        loginScreen().send("6900000001")
        // The OTP button on the password screen is the way in without a password.
        tap(next(EnterPassword::class.java).v(R.id.btnOtp))
        next(OTP::class.java).submit(R.id.btnSubmit, R.id.pinView to backend.smsOtp("6900000001"))
        next(Dashboard::class.java)
        assertTrue(prefs().getBoolean("HAVE_BASIC_DETAILS", false))
        // the push token the device made, kept by the server for this user
        assertEquals(FirebaseInstanceId.getInstance().token, user["device_token"])
        // The device keeps the same token it sent to the server.
        assertEquals(user["device_token"], prefs().getString("FIREBASE_TOKEN", ""))
    }

    @Test
    fun aRefreshedPushTokenReachesTheServer() {
        val user = login()
        // onNewToken is called directly on a created service, and settle follows before the user
        // record is read back.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token-2")
        settle()
        assertEquals("token-2", user["device_token"])
    }

    @Test
    fun forgotPasswordSetsANewOneThroughAnOtp() {
        val user = backend.addUser()
        // Opened from EnterPassword so the number travels on to ForgotPassword prefilled.
        tap(start(EnterPassword::class.java, "MOBILE" to "6900000001", "USER_COUNTRY_CODE" to "+30").v(R.id.btnForgotPassword))
        val forgot = next(ForgotPassword::class.java)
        assertEquals("6900000001", forgot.text(R.id.edtMobileNumber))
        forgot.submit(R.id.btnSubmit)
        val otp = next(OTP::class.java)
        // This flag puts the OTP screen in the reset flow, which ends at SetPassword and then
        // Login rather than the app.
        assertTrue(otp.intent.getBooleanExtra("fromForgotPassword", false))
        otp.submit(R.id.btnSubmit, R.id.pinView to backend.smsOtp("6900000001"))
        next(SetPassword::class.java).submit(R.id.btnSubmit, R.id.edtNewPassword to "another123", R.id.edtConfirmPassword to "another123")
        next(Login::class.java)
        assertEquals("another123", user["password"])
        // The reset also clears the login token, so the user must sign in again.
        assertEquals("", user["login_token"])
    }

    @Test
    fun aNewUserSetsAPasswordThenBasicDetailsAndTheirEmail() {
        signUp("6900000009").submit(R.id.btnSubmit, R.id.pinView to backend.smsOtp("6900000009"))
        next(SetPassword::class.java).submit(R.id.btnSubmit, R.id.edtNewPassword to "newpass123", R.id.edtConfirmPassword to "newpass123")
        val details = next(BasicDetails::class.java)
        // The city picker is started for a result, and the test answers it with Athens and ids of
        // 1.
        tap(details.v(R.id.txtSelectCity))
        shadowOf(details).receiveResult(shadowOf(details).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("city", "Athens").putExtra("state", "Attica").putExtra("country", "Greece")
            .putExtra("cityId", "1").putExtra("stateId", "1").putExtra("countryId", "1"))
        details.submit(R.id.btnSubmit, R.id.edtName to "Nikos", R.id.edtLName to "Pappas", R.id.edtEmail to "nikos@example.com")
        // The email is confirmed with the code the backend sent to it before Dashboard opens.
        next(OTP::class.java).submit(R.id.btnSubmit, R.id.pinView to backend.otpSentTo("nikos@example.com"))
        next(Dashboard::class.java)
        val user = backend.users.single()
        // city holds the city id 1 from the picker's result, not the name.
        assertEquals(listOf("Nikos", "Pappas", "1", "nikos@example.com"), listOf("f_name", "l_name", "city", "email").map { user[it] })
        assertTrue(prefs().getBoolean("HAVE_BASIC_DETAILS", false))
    }

    @Test
    fun signInFormsStopAtAnEmptyField() {
        val login = loginScreen()
        // An empty number sets an error on the field instead of sending.
        login.send("")
        assertEquals("Please enter mobile number and make sure it is correct", login.v<android.widget.EditText>(R.id.edtMobileNumber).error)
        val password = start(EnterPassword::class.java, "MOBILE" to "6900000001")
        // submit with no pairs taps the button over an empty password.
        password.submit(R.id.btnLogin)
        assertEquals("Please Enter password", password.snackbar())
        val otp = start(OTP::class.java, "MOBILE" to "6900000001")
        // Three digits are too few for the pin, so the screen refuses it.
        otp.submit(R.id.btnSubmit, R.id.pinView to "123")
        assertEquals("Please_enter_otp", otp.snackbar())
        val forgot = start(ForgotPassword::class.java, "MOBILE" to "")
        forgot.submit(R.id.btnSubmit)
        assertEquals("Please enter mobile number and make sure it is correct", forgot.snackbar())
        val set = start(SetPassword::class.java, "USER_ID" to "1")
        // Only the new password is typed, leaving the confirmation empty.
        set.submit(R.id.btnSubmit, R.id.edtNewPassword to "longenough1")
        assertEquals("Please enter confirm password", set.snackbar())
        // None of these forms reached the server: no request went to any route they would call.
        assertTrue(backend.requests.none { it.route in setOf("registers", "verify", "rest_password_mobile", "setpassword") })
    }
}
