/*
 * Runs the Splash screen against the test backend: what a new user sees and which screen follows,
 * how a version published on the server becomes an update dialog, and where moveToHome sends the
 * user for each trip status and login flag. After Splash, Paper holds the labels, and the
 * preferences hold the login image path and the panic number.
 */
package app.com.startoor.common

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import app.com.startoor.AppTest
import app.com.startoor.R
import app.com.startoor.extras.language_list
import app.com.startoor.network.ApiClient
import app.com.startoor.server.publishVersion
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class SplashTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun newUserIsShownSplashThenLogin() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        assertTrue(splash.window.decorView.isShown)
        assertEquals("v.1.3", splash.text(R.id.txtVersion))
        val login = next(Login::class.java)
        // The labels map is kept in Paper under language_list, where the key home reads Home.
        assertEquals("Home", Paper.book().read<HashMap<String, String>>(language_list)!!["home"])
        // a label whose key the app looks up reads as words
        tap(login.v(R.id.txtTermsConditions))
        assertEquals("Terms and conditions", shadowOf(app).nextStartedActivity.getStringExtra("titleKey"))
        // the portal's login image shows: Glide fetches it on its own threads
        val back = login.v<ImageView>(R.id.imgBack)
        // Polls up to 100 times, each time advancing the main looper 50 ms and sleeping 20 ms of
        // real time so Glide's threads can deliver; once the drawable is set the loop does
        // nothing.
        repeat(100) { if (back.drawable == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)).also { Thread.sleep(20) } }
        assertTrue(back.drawable is BitmapDrawable)
        assertEquals(ApiClient.IMAGE_URL + "home/login.png",
            app.getSharedPreferences("OtherTransferNTour", Context.MODE_PRIVATE).getString("LOGIN_IMAGE", ""))
        assertEquals("+302100000000", prefs().getString("PANIC_PHONE_NO", ""))
    }

    @Test
    fun anotherVersionOnTheServerAsksForTheUpdate() {
        // A required version newer than the app's leaves only Update now, with remind-me-later
        // gone.
        backend.publishVersion("14", required = true)
        Robolectric.buildActivity(Splash::class.java).setup()
        settle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btnRemindMeLater).visibility)
        tap(dialog.findViewById(R.id.btnUpdateNow))
        // Update now opens the store page for the app's package.
        assertEquals("market://details?id=app.com.startoor", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun anOlderVersionOnTheServerAsksForNoUpdate() {
        // An older version, even marked required, lets Splash go on to Login.
        backend.publishVersion("12", required = true)
        Robolectric.buildActivity(Splash::class.java).setup()
        next(Login::class.java)
    }

    @Test
    fun splashRoutesByTheTripStatusThenByTheLoginFlags() {
        // Only created, so the test can call moveToHome itself with a hand-built response.
        val splash = Robolectric.buildActivity(Splash::class.java).create().get()
        // Passes a get_trip list with one trip of the given status, or an empty list for null, and
        // returns the simple name of the screen started.
        fun route(status: String?): String {
            splash.moveToHome(mapOf("get_trip" to listOfNotNull(status?.let { mapOf("id" to "7", "booking_status" to it) })))
            return shadowOf(app).nextStartedActivity.component!!.shortClassName.substringAfterLast('.')
        }
        // Statuses 1, 2, 16 and 13 all lead to PickUpArriving; 9 leads to RideLaterSuccess, 3 to
        // BookTransfer, 4 to CompleteTrip and 6 to Dashboard.
        assertEquals(listOf("RideLaterSuccess", "PickUpArriving", "PickUpArriving", "PickUpArriving", "PickUpArriving",
            "BookTransfer", "CompleteTrip", "Dashboard"), listOf("9", "1", "2", "16", "13", "3", "4", "6").map { route(it) })
        // With no trip the login flags decide: no login gives Login, login without basic details
        // gives BasicDetails, and both flags give Dashboard.
        assertEquals("Login", route(null))
        // commit() writes at once, so the next route call already sees the flag.
        prefs().edit().putBoolean("IS_LOGIN", true).commit()
        assertEquals("BasicDetails", route(null))
        prefs().edit().putBoolean("HAVE_BASIC_DETAILS", true).commit()
        assertEquals("Dashboard", route(null))
    }
}
