package app.com.startoor.common

import app.com.startoor.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SplashTest : AppTest() {

    @Test
    fun newUserIsShownSplashThenLogin() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        assertTrue(splash.window.decorView.isShown)
        assertEquals("v.1.3", splash.findViewById<android.widget.TextView>(app.com.startoor.R.id.txtVersion).text.toString())
        next(Login::class.java)
    }
}
