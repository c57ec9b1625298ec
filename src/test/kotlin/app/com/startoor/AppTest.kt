package app.com.startoor

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.server.Backend
import app.com.startoor.server.Row
import app.com.startoor.server.addUser
import com.judopay.JudoStandIn
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystem
import java.time.Duration
import java.time.LocalDate

/** Runs each test against a fresh backend replacement, with the app pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var backend: Backend

    @Before
    fun startBackend() {
        // Gives the package a signing certificate before any screen is built.
        Host.prepare()
        // Card payments are declined unless a test sets approve, so each test starts from the
        // declined case.
        JudoStandIn.approve = false
        backend = Backend().start()
    }

    @After
    fun stopBackend() = backend.stop()

    /** Idles the main looper until the app's calls to the backend have been answered and handled. */
    fun settle() = Host.settle()

    /** Builds (and shows) the screen the app started last; fails when it started none. */
    fun <T : Activity> next(expected: Class<T>): T {
        settle()
        // Takes the intent off the queue, so a second call sees the next start.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // A null intent, no screen started, fails here and reports "null" as the class started.
        check(intent?.component?.className == expected.name) { "started ${intent?.component?.className}, not ${expected.name}" }
        // setup() runs create, start and resume, so the screen's first calls go out before it
        // returns.
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    /** The screen the app started last, built and its own calls answered. */
    fun <T : Activity> shown(screen: Class<T>): T = next(screen).also { settle() }

    /** A tap, a second after the last one (the app's safe click listener drops quicker taps), and the calls it makes answered. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        settle()
    }

    /** The device without a connection while `use` runs. */
    fun offline(use: () -> Unit) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Restored after use runs, so later steps are online again.
        val online = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        use()
        shadowOf(connectivity).setActiveNetworkInfo(online)
    }

    /** The screen the app started last, not built. */
    fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Picks a day on the date picker that a tap on view opens. The app sets its first day from the real
     * clock, the picker's calendar counts from the device clock, so the device clock is first brought up
     * to the real one (a little after, as a device's picker is made after the app read its clock).
     */
    fun pickDate(view: View, day: LocalDate) {
        if (ShadowSystem.currentTimeMillis() < System.currentTimeMillis()) SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60_000)
        tap(view)
        // updateDate takes a zero-based month, so March, monthValue 3, is passed as 2.
        tap((ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(day.year, day.monthValue - 1, day.dayOfMonth) }
            .getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /** Picks an hour on the time picker that a tap on view opens. */
    fun pickTime(view: View, hour: Int) {
        tap(view)
        tap((ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(hour, 0) }.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /** Row i of a list, laid out as the screen shows it. */
    fun row(list: RecyclerView, i: Int): View {
        // 480 pixels wide and up to 4000 tall, so rows beyond the first screenful get holders. A
        // row past 4000 gives null and fails on the !!.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, 4000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The screen JudoPay's SDK shows for the request the host made last; its answer goes back to the host. */
    @Suppress("UNCHECKED_CAST")
    fun judo(host: Activity) {
        val request = shadowOf(host).nextStartedActivityForResult
        // Only created, not resumed; its result code and intent are read as they stand after
        // onCreate.
        val screen = Robolectric.buildActivity(Class.forName(request.intent.component!!.className) as Class<Activity>, request.intent).create().get()
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        settle()
    }

    /** A new card on a booking screen: card chosen, Book now, Pay now, and JudoPay's answer. */
    fun payByNewCard(screen: Activity) {
        tap(screen.findViewById(R.id.linCreditDebit))
        tap(screen.findViewById(R.id.btnBookNow))
        // Pay now is in the dialog that Book now opened, not on the screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnPayNow))
        judo(screen)
    }

    /** A registered user signed in on this device: the session keys as the login screens store them. */
    fun login(): Row {
        val user = backend.addUser()
        // CURRENCY_CODE gets a trailing space, as the login screens store it.
        prefs().edit()
            .putString("USER_ID", user["id"] as String).putString("USER_LOGIN_TOKEN", user["login_token"] as String)
            .putString("USER_FIRST_NAME", user["f_name"] as String).putString("USER_LAST_NAME", user["l_name"] as String)
            .putString("EMAIL", user["email"] as String).putString("MOBILE", user["mobile"] as String)
            .putString("USER_COUNTRY_CODE", user["country_code"] as String).putString("USER_CITY_ID", user["city"] as String)
            .putString("CURRENCY_CODE", user["curency"] as String + " ")
            .putBoolean("IS_LOGIN", true).putBoolean("HAVE_BASIC_DETAILS", true)
            .apply()
        return user
    }

    /**
     * The app's preference file name; login() writes the session there.
     */
    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("TransferNTour", Context.MODE_PRIVATE)
}
