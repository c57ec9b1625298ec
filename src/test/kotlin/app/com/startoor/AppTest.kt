package app.com.startoor

import android.app.Activity
import android.content.Context
import android.os.Looper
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

/** Runs each test against a fresh backend replacement, with the app pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var backend: Backend

    @Before
    fun startBackend() {
        Host.prepare()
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
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        check(intent?.component?.className == expected.name) { "started ${intent?.component?.className}, not ${expected.name}" }
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    /** A registered user signed in on this device: the session keys as the login screens store them. */
    fun login(): Row {
        val user = backend.addUser()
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

    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("TransferNTour", Context.MODE_PRIVATE)
}
