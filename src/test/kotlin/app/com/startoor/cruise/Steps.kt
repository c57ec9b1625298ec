package app.com.startoor.cruise

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import android.os.SystemClock
import app.com.startoor.AppTest
import app.com.startoor.Host
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystem
import java.time.Duration

/** The screen the app started last, once its calls are answered. */
fun <T : Activity> AppTest.shown(screen: Class<T>): T = next(screen).also { settle() }

/** The rows of a list, laid out as the screen shows them. */
fun rows(list: RecyclerView): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 4000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** A tap, a second after the last: the app's safe click listener drops quicker ones. */
fun click(view: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    view.performClick()
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun dialog(): Dialog = ShadowDialog.getLatestDialog()

/**
 * Opens a date picker. The app sets its first day from the real clock, the picker's calendar
 * counts from the device clock, so the device clock is first brought up to the real one.
 */
fun openDatePicker(view: View) {
    if (ShadowSystem.currentTimeMillis() < System.currentTimeMillis()) SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60_000)
    click(view)
}

/** Picks a date on the date picker the app has just opened (month from 1). */
fun pickDate(year: Int, month: Int, day: Int) {
    (dialog() as DatePickerDialog).apply { updateDate(year, month - 1, day) }.getButton(DialogInterface.BUTTON_POSITIVE).let { click(it) }
    Host.settle()
}

fun pickTime(hour: Int, minute: Int) {
    (dialog() as TimePickerDialog).apply { updateTime(hour, minute) }.getButton(DialogInterface.BUTTON_POSITIVE).let { click(it) }
    Host.settle()
}

/** The message of the snackbar the screen shows, if any. */
fun snackbar(activity: Activity) =
    activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
