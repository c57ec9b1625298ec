package app.com.startoor

import android.content.pm.Signature
import android.os.Looper
import app.com.startoor.network.ServiceGenerator
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device's part, as the host gives it to the app: an installed package carries its signing certificate. */
object Host {
    fun prepare() {
        val app = RuntimeEnvironment.getApplication()
        // Set on the package info the package manager keeps, so later lookups of this package find
        // one signature.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(ByteArray(32) { it.toByte() }))
    }

    // the app's HTTP calls share this dispatcher: every client ServiceGenerator builds derives from one
    private val calls = (ServiceGenerator::class.java.getDeclaredField("client")
        .apply { isAccessible = true }.get(ServiceGenerator) as OkHttpClient).dispatcher

    /** Idles the main looper until the app's calls have all been answered and handled, and nothing new comes. */
    fun settle() {
        var quiet = 0
        // Needs five idle passes in a row, 30 ms apart, about 150 ms. Any busy pass resets the
        // count, so a late response restarts the wait.
        while (quiet < 5) {
            val looper = shadowOf(Looper.getMainLooper())
            if (looper.isIdle && calls.runningCallsCount() == 0) quiet++ else quiet = 0
            looper.idle()
            Thread.sleep(30)
        }
    }
}
