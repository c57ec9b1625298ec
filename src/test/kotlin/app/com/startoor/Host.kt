package app.com.startoor

import android.content.pm.Signature
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device's part, as the host gives it to the app: an installed package carries its signing certificate. */
object Host {
    fun prepare() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(ByteArray(32) { it.toByte() }))
    }

    /** Idles the main looper until nothing new arrives from the app's background calls for a while. */
    fun settle() {
        var quiet = 0
        while (quiet < 5) {
            val looper = shadowOf(Looper.getMainLooper())
            if (looper.isIdle) quiet++ else quiet = 0
            looper.idle()
            Thread.sleep(30)
        }
    }
}
