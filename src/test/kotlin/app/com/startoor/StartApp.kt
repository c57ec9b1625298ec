package app.com.startoor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import app.com.startoor.common.Splash
import app.com.startoor.server.Backend
import com.google.android.material.snackbar.Snackbar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (see README): Robolectric is the app's host here. It starts the backend
 * replacement and points the app at it, builds Splash, runs the
 * main looper until the app's calls settle, follows each screen the app starts, then prints the
 * screen reached and writes a PNG of it to target/screen.png.
 * Not a test: its name keeps it out of `mvn test`; run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        Host.prepare()
        val backend = Backend().start()
        // setup() creates, starts and resumes Splash, so its first calls are sent before the loop.
        var activity: Activity = Robolectric.buildActivity(Splash::class.java).setup().get()
        while (true) {
            Host.settle()
            val next: Intent = shadowOf(RuntimeEnvironment.getApplication())
                .nextStartedActivity ?: break
            // Built from the class named in the intent, with that intent, as the system would
            // start it.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                .setup().get()
        }
        println("Screen reached: ${activity.javaClass.simpleName}")
        snackbarText(activity.window.decorView)?.let { println("It shows: $it") }
        println("PNG: ${writePng(activity).absolutePath}")
        backend.stop()
    }


    /**
     * Depth-first; the first Snackbar found wins, and the result is null when none is shown.
     */
    private fun snackbarText(view: View): CharSequence? = when (view) {
        is Snackbar.SnackbarLayout -> view.findViewById<android.widget.TextView>(
            com.google.android.material.R.id.snackbar_text).text
        is android.view.ViewGroup -> (0 until view.childCount).asSequence()
            .mapNotNull { snackbarText(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    private fun writePng(activity: Activity): File {
        val decor = activity.window.decorView
        // Exactly 480 by 800, the bitmap's size, so the layout fills it.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // Relative to the working directory; target must already exist, or FileOutputStream
        // throws.
        val out = File("target/screen.png")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
