package app.com.startoor

import android.content.pm.Signature
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device's part, as the host gives it to the app: an installed package carries its signing certificate. */
object Host {
    fun prepare() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(ByteArray(32) { it.toByte() }))
    }
}
