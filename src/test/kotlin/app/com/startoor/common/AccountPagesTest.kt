/*
 * Drives the account and side screens through Robolectric against the `backend` fixture from
 * `AppTest`, then checks what each action left behind: backend records, shared preferences, the
 * next started intent, or on-screen text. Tests log in when a screen needs a user, open the screen
 * with `start`, and fill and press its form with `submit`. `deviceInAthens()` runs before every
 * test, and `ShadowAthens` is installed for the whole class, so location-dependent screens see the
 * same place in every test. `start` calls `settle()` after setup, so a test reads a screen only
 * after that step.
 */
package app.com.startoor.common

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.AppTest
import app.com.startoor.R
import app.com.startoor.network.ApiClient
import app.com.startoor.server.addReview
import app.com.startoor.server.addUser
import app.com.startoor.server.notify
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@Config(shadows = [ShadowAthens::class])
class AccountPagesTest : AppTest() {

    /**
     * A getter rather than a stored value, so each use reads the application Robolectric holds for
     * the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun home() = deviceInAthens()

    /**
     * The default intent targets the screen class itself; tests pass their own intent when the
     * screen reads extras. `setup()` moves the activity to resumed before `settle()` runs.
     */
    private fun <T : Activity> start(screen: Class<T>, intent: Intent = Intent(app, screen)): T =
        Robolectric.buildActivity(screen, intent).setup().get().also { settle() }

    /**
     * Types every (view id, text) pair in order and only then taps the button, so a field left out
     * of `fields` keeps whatever it held before the call.
     */
    private fun Activity.submit(id: Int, vararg fields: Pair<Int, String>) {
        fields.forEach { type(it.first, it.second) }
        tap(v(id))
    }

    /**
     * Picking the Greek card and pressing Done must open the dashboard relabelled in Greek and
     * store "el" as `user_language` in the `OtherTransferNTour` preferences file.
     */
    @Test
    fun changingTheLanguageRelabelsTheApp() {
        login()
        start(ChangeLanguage::class.java).apply { v<View>(R.id.cardGreek).performClick() }.submit(R.id.btnDone)
        val home = next(Dashboard::class.java)
        assertEquals("Κράτηση εκδρομής", home.text(R.id.txtBookTour))
        assertEquals("Αρχική", home.navigationView.menu.findItem(R.id.nav_home).title.toString())
        assertEquals("el", app.getSharedPreferences("OtherTransferNTour", Context.MODE_PRIVATE).getString("user_language", ""))
    }

    /**
     * The first submit uses a wrong old password. The second changes only the old-password field,
     * so the new and confirm fields still hold "brandnew1" from the first submit. The backend
     * user's password then becomes "brandnew1" and the screen finishes.
     */
    @Test
    fun changePasswordNeedsTheOldOne() {
        val user = login()
        val screen = start(ChangePassword::class.java)
        screen.submit(R.id.btnSubmit, R.id.edtOldPassword to "not-mine-1", R.id.edtNewPassword to "brandnew1", R.id.edtConfirmPassword to "brandnew1")
        assertEquals("Old password is incorrect", screen.snackbar())
        screen.submit(R.id.btnSubmit, R.id.edtOldPassword to "secret123")
        assertEquals("brandnew1", user["password"])
        assertTrue(screen.isFinishing)
    }

    /**
     * Contact Us is opened as if from the drawer. Its message must reach the backend with the
     * logged-in user's id. Refer & Earn shares a Play Store link whose referrer is the code saved
     * under `USER_REFERRAL_CODE`.
     */
    @Test
    fun contactUsAndReferAndEarn() {
        val user = login()
        // The referral screen reads the code from preferences, so it is copied there from the
        // backend user before the screen starts.
        prefs().edit().putString("USER_REFERRAL_CODE", user["referral_code"] as String).commit()
        val contact = start(ContactUs::class.java, Intent(app, ContactUs::class.java).putExtra(ContactUs.fromDrawerKey, true))
        contact.submit(R.id.btnSend, R.id.edtEmail to "maria@example.com", R.id.edtMobile to "6900000001", R.id.edtmessage to "Child seat?")
        assertEquals(listOf("maria@example.com", "Child seat?", user["id"]), backend.messages.single().let { listOf(it["email"], it["message"], it["user_id"]) })
        assertTrue(contact.isFinishing)
        tap(start(ReferEarn::class.java).v(R.id.btnRefer))
        // The tap starts a chooser, and the actual share intent is carried inside it as
        // `EXTRA_INTENT`.
        val share = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=com.tnt.user&referrer=MARIA10", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * A like stored for tour 501 must appear as a row. Sharing it must reach a chooser whose text
     * ends with the tour name. Unliking asks for confirmation, then empties the backend likes and
     * shows the empty-list text.
     */
    @Test
    fun favouritesListTheLikedToursAndUnlikeThem() {
        val user = login()
        backend.likes.add(mutableMapOf("user_id" to user["id"], "t_id" to "501"))
        val screen = start(MyFavorite::class.java)
        val list = screen.v<RecyclerView>(R.id.recyclerview)
        assertEquals("Acropolis and Plaka", row(list, 0).findViewById<android.widget.TextView>(R.id.txtPackageName).text.toString())
        // sharing downloads the tour's image off the main thread; the chooser follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        row(list, 0).findViewById<View>(R.id.imgShare).performClick()
        // Right after the click nothing has started yet, because the image download has not
        // finished.
        assertNull(shadowOf(app).peekNextStartedActivity())
        // Settles at most 100 times, stopping as soon as an activity has been started, so the
        // chooser is waited for without looping forever.
        repeat(100) { if (shadowOf(app).peekNextStartedActivity() == null) settle() }
        assertTrue(started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\n\nAcropolis and Plaka"))
        tap(row(list, 0).findViewById(R.id.imgLike))
        // Unliking goes through an alert, and only its positive button removes the like.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(backend.likes.isEmpty())
        assertEquals("No favourites found", screen.text(R.id.txtNoData))
    }

    /**
     * Three notifications are stored: one with `b_id` and `tr_type` removed, one with the
     * defaults, and a confirmed tour booking 55. The test expects the booking to be row 0, and the
     * other two rows both to open the quote list.
     */
    @Test
    fun notificationsListAndOpenTheirBooking() {
        val user = login()
        // A non-zero badge count is seeded so the test can check that opening the screen from the
        // drawer resets it to 0.
        prefs().edit().putInt("NOTIFICATION_COUNT_USER", 2).commit()
        backend.notify(user, "Your quote was received").apply { remove("b_id"); remove("tr_type") }
        backend.notify(user, "Your quote has a reply")
        backend.notify(user, "Your tour is confirmed", bId = "55", trType = "3", bookingStatus = "2")
        val screen = start(Notification::class.java, Intent(app, Notification::class.java).putExtra(Notification.fromDrawerKey, true))
        assertEquals(0, prefs().getInt("NOTIFICATION_COUNT_USER", -1))
        val list = screen.v<RecyclerView>(R.id.recyclerview)
        tap(row(list, 0))
        assertEquals("55", started().getStringExtra("MyBookingDetails"))
        listOf(1, 2).forEach {
            tap(row(list, it))
            assertEquals("app.com.startoor.air_transfer.QuoteListActivity", started().component!!.className)
        }
    }

    /**
     * With the current position set in Athens, the offer list for type "2" must hold 3 offers. An
     * unknown code shows "Invalid promo code", and an accepted code returns a `result` bundle with
     * promo id "3" and a discounted price of "12.0" for the original price "80".
     */
    @Test
    fun offersListWhatAppliesHereAndAPromoCodeGivesItsDiscount() {
        login()
        // `MyOffer` uses the shared `DrawerActivity.currentLatLong`, so it is set before the
        // screen starts rather than left to the dashboard.
        DrawerActivity.currentLatLong = LatLng(37.9755, 23.7348)
        val offers = start(MyOffer::class.java, Intent(app, MyOffer::class.java).putExtra("isAppliable", true)
            .putExtra(MyOffer.typeKey, "2").putExtra(MyOffer.originalPriceKey, "80").putExtra(MyOffer.tourIdKey, "501"))
        val list = offers.v<RecyclerView>(R.id.recyclerview)
        assertEquals(3, list.adapter!!.itemCount)
        offers.submit(R.id.btnApply, R.id.edtOfferCode to "WINTER20")
        assertEquals("Invalid promo code", offers.snackbar())
        offers.submit(R.id.btnApply, R.id.edtOfferCode to "athens15")
        val result = shadowOf(offers).resultIntent.getBundleExtra("result")!!
        assertEquals(listOf("3", "12.0"), listOf(result.getString("promo"), result.getString("discountedPrice")))
    }

    /**
     * No login is needed. The terms link on the login screen must open the web view on
     * `ApiClient.TNC_URL`.
     */
    @Test
    fun termsLinkOpensTheTermsPage() {
        tap(Robolectric.buildActivity(Login::class.java).setup().get().v(R.id.txtTermsConditions))
        val page = next(WebViewActivity::class.java)
        assertEquals(ApiClient.TNC_URL, shadowOf(page.v<WebView>(R.id.webview)).lastLoadedUrl)
    }

    /**
     * Reviews are hosted in a `FragmentReview` placed on a `ContactUs` screen. For tour 501 of
     * type "3", the listener must report 1 review. After two quick replacements, only the transfer
     * 31 fragment's review may show.
     */
    @Test
    fun reviewsOfATourAndOfATransfer() {
        login()
        val other = backend.addUser("6900000002")
        backend.addReview(other, "501", "3", "4", "Great guide")
        // The empty second argument stores this review without the type that the tour review has,
        // matching the `FragmentReview` that asks for "31" with an empty type.
        backend.addReview(other, "31", "", "5", "On time")
        val host = start(ContactUs::class.java)
        // Reads the description of the first review row each time it is called, so it sees
        // whichever fragment is current.
        fun review() = row(host.v(R.id.recyclerviewReview), 0).findViewById<android.widget.TextView>(R.id.txtDescription).text.toString()
        // Starts at -1 so the assertion can tell a reported count of 0 from the listener never
        // being called.
        var count = -1
        host.supportFragmentManager.beginTransaction().add(R.id.root, FragmentReview.newInstance("501", "3",
            reviewListener = object : FragmentReview.ReviewListener { override fun onReceiveReviews(reviewListSize: Int) { count = reviewListSize } })).commitNow()
        settle()
        assertEquals(1, count)
        assertEquals("Great guide", review())
        // replaced again before its reviews arrive, as a screen that reloads does
        host.supportFragmentManager.beginTransaction().replace(R.id.root, FragmentReview.newInstance("501", "3")).commitNow()
        // Replaces the tour fragment before settling, so its pending load is superseded; the
        // assertion below expects the transfer review, not the tour one.
        host.supportFragmentManager.beginTransaction().replace(R.id.root, FragmentReview.newInstance("31", "", true, true)).commitNow()
        settle()
        assertEquals("On time", review())
    }

    /**
     * The `cancle` view is assigned before `create`, and the test then checks that calling
     * `create` on the result of `setTitle` shows the dialog.
     */
    @Test
    fun customDialogSettersChainOnTheDialogSetUp() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = MyCustomDialog(host, "", "").apply { cancle = android.widget.TextView(host) }
        dialog.setTitle("City").create(object : MyCustomDialog.MyCustomDialogCallBack { override fun data(data: String, extraText: String, itemId: String) {} })
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    /**
     * Each form is submitted with a required field empty. Each must report the error on screen or
     * keep its send button disabled, and none of the four routes may reach the backend.
     */
    @Test
    fun accountFormsStopAtAnEmptyField() {
        login()
        val details = start(BasicDetails::class.java)
        details.submit(R.id.btnSubmit, R.id.edtName to "")
        assertEquals("Please enter first name as shown in your ID/passport", details.snackbar())
        val password = start(ChangePassword::class.java)
        password.submit(R.id.btnSubmit)
        assertEquals("Please Enter Old Password", password.v<com.google.android.material.textfield.TextInputLayout>(R.id.layoutOld).error)
        val contact = start(ContactUs::class.java)
        contact.type(R.id.edtEmail, "maria@example.com")
        contact.type(R.id.edtMobile, "6900000001")
        // The message field is left empty, so Send must stay disabled even with email and mobile
        // filled.
        assertFalse(contact.v<View>(R.id.btnSend).isEnabled)
        val offers = start(MyOffer::class.java, Intent(app, MyOffer::class.java).putExtra("isAppliable", true).putExtra(MyOffer.typeKey, "2"))
        offers.submit(R.id.btnApply)
        // Checks by route name, so requests made by other screens, such as the offer list load, do
        // not count.
        assertTrue(backend.requests.none { it.route in setOf("profileupdate", "set_new_password", "contact_us", "check_promo_code") })
    }
}
