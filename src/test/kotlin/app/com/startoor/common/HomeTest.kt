/*
 * Exercises the dashboard, its navigation drawer, the city picker, location start-up, session
 * endings and the network `CallBack` status mapping with Robolectric. The device is placed in
 * Athens before every test through `deviceInAthens()` and `ShadowAthens`. `dashboard()` builds and
 * settles the home screen, and `menu()` triggers a drawer item the way a user tap would. Most
 * tests then read the next started intent, the latest dialog, or shared preferences.
 */
package app.com.startoor.common

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.AppTest
import app.com.startoor.R
import app.com.startoor.extras.LocationManager
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.GenericClass
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.server.signInElsewhere
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import retrofit2.Response
import java.io.IOException
import java.time.Duration

@Config(shadows = [ShadowAthens::class])
class HomeTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun home() = deviceInAthens()

    /**
     * Builds the dashboard through setup and then calls `settle()` before returning it.
     */
    private fun dashboard() = Robolectric.buildActivity(Dashboard::class.java).setup().get().also { settle() }

    /**
     * Opens the drawer without animation before triggering the item, then settles so any screen
     * the item starts is recorded before the caller inspects it.
     */
    private fun DrawerActivity.menu(id: Int) {
        (navigationView.parent as DrawerLayout).openDrawer(GravityCompat.START, false)
        navigationView.menu.performIdentifierAction(id, 0)
        settle()
    }

    /**
     * Typing "ath" must list 2 places, with Athens second. Choosing it returns ids "1" for city,
     * state and country, plus the names, and stores the city id under `currentCityID`. Santorini
     * must come back as city "5".
     */
    @Test
    fun selectCityFindsThePlaceAndItsPortalCity() {
        login()
        val picker = Robolectric.buildActivity(SelectCityActivity::class.java).setup().get()
        picker.type(R.id.autoCompleteCity, "ath")
        settle()
        val list = picker.v<RecyclerView>(R.id.recyclerView)
        // Row 1 rather than row 0 is the Athens entry expected here.
        assertEquals(2, list.adapter!!.itemCount)
        row(list, 1).findViewById<View>(R.id.text1).performClick()
        settle()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(listOf("1", "1", "1", "Athens", "Attica", "Greece"),
            listOf("cityId", "stateId", "countryId", "city", "state", "country").map { shadowOf(picker).resultIntent.getStringExtra(it) })
        assertEquals("1", prefs().getString("currentCityID", ""))

        // an island is a natural feature with no locality: its name stands as the city
        val island = Robolectric.buildActivity(SelectCityActivity::class.java).setup().get()
        island.type(R.id.autoCompleteCity, "santorini")
        settle()
        row(island.v(R.id.recyclerView), 0).findViewById<View>(R.id.text1).performClick()
        settle()
        assertEquals(listOf("5", "Santorini"), listOf("cityId", "city").map { shadowOf(island).resultIntent.getStringExtra(it) })
    }

    /**
     * The dashboard must take its position from the shadowed device, latitude 37.9755. Book Tour
     * offers Athens and proceeds to `BookTour`. For Book Cruise, Change opens the city picker, and
     * the result fed back with city "2" must reach `CruiseType` as `USER_CITY_ID`. Book Cab goes
     * straight to `TransferType`.
     */
    @Test
    fun dashboardOffersTheCurrentCityForToursAndCruises() {
        login()
        val home = dashboard()
        assertEquals(37.9755, DrawerActivity.currentLatLong!!.latitude, 1e-6)
        tap(home.v(R.id.relBookTour))
        val city = ShadowDialog.getLatestDialog()
        assertEquals("Athens", city.findViewById<TextView>(R.id.txtCityName).text.toString())
        tap(city.findViewById(R.id.btnProceed))
        assertEquals("app.com.startoor.booktour.BookTour", started().component!!.className)
        // another city for the cruise
        tap(home.v(R.id.relBookCruise))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnChange))
        // The picker is not run; its result is handed back to the dashboard for the request it
        // just started.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("cityId", "2").putExtra("city", "Thessaloniki"))
        val cruise = started()
        assertEquals("app.com.startoor.cruise.CruiseType" to "2", cruise.component!!.className to cruise.getStringExtra("USER_CITY_ID"))
        tap(home.v(R.id.relBookCab))
        assertEquals("app.com.startoor.book_transfer.TransferType", started().component!!.className)
    }

    /**
     * The header must show the logged-in user's name and "+30"-prefixed mobile. A notification
     * count of 120 must appear as "99", while a reply count of 2 shows as is. The ad pager holds 2
     * ads, and the first opens its link. Each menu item in `targets` must start its screen under
     * `app.com.startoor`.
     */
    @Test
    fun drawerShowsTheUserBadgesAdsAndMenuTargets() {
        login()
        prefs().edit().putInt("NOTIFICATION_COUNT_USER", 120).putInt("REPLY_COUNT_USER", 2).commit()
        val home = dashboard()
        val header = home.navigationView.getHeaderView(0)
        assertEquals("Maria Papadopoulou", header.findViewById<TextView>(R.id.txtName).text.toString())
        assertEquals("+30 6900000001", header.findViewById<TextView>(R.id.txtMobileNo).text.toString())
        val badges = listOf(R.id.nav_notification, R.id.nav_quote).map { (home.navigationView.menu.findItem(it).actionView as TextView).text }
        assertEquals(listOf("99", "2"), badges.map { it.toString() })
        assertEquals(2, home.layoutAd!!.adapter!!.count)
        tap(home.layoutAd!!.getChildAt(0))
        assertEquals("https://www.example.com/summer", started().dataString)
        val targets = mapOf(R.id.nav_home to "common.Dashboard", R.id.nav_quote to "air_transfer.QuoteListActivity",
            R.id.nav_payment to "payment.SelectPaymentMode", R.id.nav_history to "booking_history.HistoryBookTour",
            R.id.nav_mybooking to "my_bookings.MyBookings", R.id.nav_favorite to "common.MyFavorite",
            R.id.nav_myoffer to "common.MyOffer", R.id.nav_notification to "common.Notification",
            R.id.nav_refer_earn to "common.ReferEarn", R.id.nav_wallet to "payment.Wallet",
            R.id.nav_change_password to "common.ChangePassword", R.id.nav_change_lang to "common.ChangeLanguage",
            R.id.nav_support to "common.ContactUs")
        // `menu` settles after each item, so `started()` returns that item's screen and not an
        // earlier one.
        targets.forEach { (item, screen) ->
            home.menu(item)
            assertEquals("app.com.startoor.$screen", started().component!!.className)
        }
    }

    /**
     * After the screen is stopped, advancing the main looper's clock by four seconds must leave
     * the ad pager on the same page.
     */
    @Test
    fun adsStopTurningWhenTheScreenStops() {
        login()
        val screen = Robolectric.buildActivity(Dashboard::class.java).setup().also { settle() }
        // a dialog-style screen on top pauses and resumes it without stopping it
        screen.pause().resume().pause().stop()
        val ads = screen.get().layoutAd!!
        val page = ads.currentItem
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(page, ads.currentItem)
    }

    /**
     * With no last known GPS fix, `connect()` must not keep posting work. After at most ten tasks
     * the main looper must have nothing left to run.
     */
    @Test
    fun withNoFixYetTheLocationCheckWaitsForUpdates() {
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null)
        val looper = shadowOf(Looper.getMainLooper())
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get().also { looper.idle() }
        LocationManager(screen, object : LocationManager.LocationListener { override fun onReceiveLocation(location: Location?) {} }).connect()
        repeat(10) { looper.runOneTask() }
        assertTrue(looper.isIdle)
    }

    /**
     * Logging out from the drawer must return to Login, clear the backend user's `login_token`,
     * and set `IS_LOGIN` false.
     */
    @Test
    fun logoutEndsTheSessionOnBothSides() {
        val user = login()
        dashboard().menu(R.id.nav_logout)
        next(Login::class.java)
        assertEquals("", user["login_token"])
        assertFalse(prefs().getBoolean("IS_LOGIN", false))
    }

    /**
     * Once the backend records a sign-in elsewhere, the next screen that loads data must show
     * "Session Expired". Confirming it returns to Login with `USER_ID` cleared.
     */
    @Test
    fun aLoginOnAnotherDeviceEndsThisSession() {
        val user = login()
        backend.signInElsewhere(user)
        Robolectric.buildActivity(Notification::class.java).setup()
        settle()
        val expired = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Session Expired", shadowOf(expired).title)
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        next(Login::class.java)
        assertEquals("", prefs().getString("USER_ID", ""))
    }

    /**
     * Feeds responses straight into a `CallBack`, with no network involved. HTTP 504, 503, 500,
     * 404 and 403 each get a fixed message, and 401 gets the localized `server_error` text. Status
     * "1" goes to `onStatusSuccess`, any other status goes to `onStatusFailure` with that status,
     * and a thrown `IOException` goes to `onCallFailure`.
     */
    @Test
    fun callBackSortsStatusesHttpErrorsAndCallFailures() {
        val screen = Robolectric.buildActivity(ContactUs::class.java).setup().get()
        val got = ArrayList<String>()
        val callBack = object : CallBack(screen, false) {
            override fun onServerFailure(errorMessage: String) { got.add(errorMessage) }
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) { got.add("success: $errorMessage") }
            override fun onStatusFailure(status: String, errorMessage: String) { got.add("failure $status: $errorMessage") }
            override fun onCallFailure(t: Throwable) { got.add("call failure") }
        }
        // Only a `Call` object is needed for the `onResponse` and `onFailure` signatures; the test
        // invokes both methods directly.
        val call = ServiceGenerator.createService(ApiClient::class.java).getNotificationList("", "")
        listOf(504, 503, 500, 404, 403, 401).forEach { callBack.onResponse(call, Response.error(it, "".toResponseBody())) }
        callBack.onResponse(call, Response.success(GenericClass("1", "done")))
        callBack.onResponse(call, Response.success(GenericClass("2", "taken")))
        callBack.onFailure(call, IOException())
        assertEquals(listOf("Server timed out", "Service unavailable", "Internal server error", "Requested page not found",
            "Access denied", screen.getLanguageValue("server_error"), "success: done", "failure 2: taken", "call failure"), got)
    }
}
