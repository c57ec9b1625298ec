package app.com.startoor.common

import android.os.Looper
import app.com.startoor.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Test
    fun splashIsBuiltAndShown() {
        Host.prepare()
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.window.decorView.isShown)
        assertEquals("v.1.3", splash.findViewById<android.widget.TextView>(app.com.startoor.R.id.txtVersion).text.toString())
    }
}
