/*
 * Runs the profile-editing screens under Robolectric. Each test logs in, opens EditProfile or
 * UpdateDetailsContainer, fills views and taps submit, then checks the backend requests, the user
 * record, the preferences and the activity started next. Email and mobile changes pass through the
 * OTP screen, whose code is read back from the backend for the new address or number. The photo
 * test answers the picker's activity result with a file from the cache.
 */
package app.com.startoor.update_profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import app.com.startoor.AppTest
import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.common.OTP
import app.com.startoor.server.otpSentTo
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class UpdateProfileTest : AppTest() {

    /**
     * The "keyFragmentType" extra picks which field's form the container shows; the tests pass
     * fragmentName, fragmentEmail or fragmentMobile.
     */
    private fun edit(field: String) =
        Robolectric.buildActivity(UpdateDetailsContainer::class.java, Intent().putExtra("keyFragmentType", field)).setup().get()

    @Test
    fun profilePhotoIsUploaded() {
        val user = login()
        val screen = Robolectric.buildActivity(EditProfile::class.java).setup().get()
        settle()
        assertEquals("Maria Papadopoulou", screen.findViewById<TextView>(R.id.txtName).text.toString())
        // The phone is shown as country code, a space, then the number.
        assertEquals("+30 6900000001", screen.findViewById<TextView>(R.id.txtPhone).text.toString())

        // Granted before the tap, so the tap starts the picker at once instead of waiting on a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(screen.findViewById(R.id.imgProfile))
        // Four known bytes, so the upload can be compared with them byte for byte.
        val photo = File(screen.cacheDir, "me.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val pick = shadowOf(screen).nextStartedActivityForResult
        // Answers the very intent the tap started, with the chosen path in a "select_result" list.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", arrayListOf(photo.path)))
        settle()

        // Only the last request to the profileupdate route counts, and its profile part must hold
        // exactly those bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), backend.requests.last { it.route == "profileupdate" }.files["profile"])
        assertEquals(true, (user["profile"] as String).startsWith("profile/"))
        assertEquals(Dashboard::class.java.name, started().component!!.className)
    }

    @Test
    fun nameIsChanged() {
        val user = login()
        val screen = edit("fragmentName")
        screen.findViewById<TextView>(R.id.edtName).text = "Eleni"
        screen.findViewById<TextView>(R.id.edtLName).text = "Georgiou"
        tap(screen.findViewById(R.id.btnSubmit))

        // A name change touches the first name in the user record and the last name in
        // preferences, leaves the email alone, and returns to EditProfile rather than Dashboard.
        assertEquals("Eleni", user["f_name"])
        assertEquals("Georgiou", prefs().getString("USER_LAST_NAME", ""))
        assertEquals("maria@example.com", user["email"])
        assertEquals(EditProfile::class.java.name, started().component!!.className)
    }

    @Test
    fun emailChangesOnlyWithItsCode() {
        val user = login()
        val screen = edit("fragmentEmail")
        screen.findViewById<TextView>(R.id.edtEmail).text = "eleni@example.com"
        tap(screen.findViewById(R.id.btnSubmit))
        val otp = next(OTP::class.java)

        otp.findViewById<TextView>(R.id.pinView).text = "000000"
        tap(otp.findViewById(R.id.btnSubmit))
        // A wrong code gives a toast and leaves the stored email unchanged.
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast())
        assertEquals("maria@example.com", user["email"])

        // The code is looked up under the new address, so the change itself is confirmed.
        otp.findViewById<TextView>(R.id.pinView).text = backend.otpSentTo("eleni@example.com")
        tap(otp.findViewById(R.id.btnSubmit))
        assertEquals("eleni@example.com", user["email"])
        assertEquals("eleni@example.com", prefs().getString("EMAIL", ""))
        assertEquals(Dashboard::class.java.name, started().component!!.className)
    }

    @Test
    fun mobileChangesWithItsCode() {
        val user = login()
        val screen = edit("fragmentMobile")
        // Whatever country the picker starts on: its code is stored apart from the number, and the
        // OTP is looked up under code plus number.
        val code = screen.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus
        screen.findViewById<TextView>(R.id.edtMobileNumber).text = "6900000002"
        tap(screen.findViewById(R.id.btnSubmit))
        val otp = next(OTP::class.java)
        // Resend is tapped first, so the code taken from the backend afterwards must still be
        // accepted.
        tap(otp.findViewById(R.id.btnResend))
        otp.findViewById<TextView>(R.id.pinView).text = backend.otpSentTo(code + "6900000002")
        tap(otp.findViewById(R.id.btnSubmit))
        assertEquals("6900000002", user["mobile"])
        assertEquals(code, user["country_code"])
        assertEquals("6900000002", prefs().getString("MOBILE", ""))
        assertEquals(Dashboard::class.java.name, started().component!!.className)
    }
}
