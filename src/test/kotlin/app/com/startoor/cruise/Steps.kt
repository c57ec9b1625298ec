package app.com.startoor.cruise

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.AppTest
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystem

/** The rows of a list, laid out as the screen shows them. */
fun AppTest.rows(list: RecyclerView) = List(list.adapter!!.itemCount) { row(list, it) }

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun dialog(): Dialog = ShadowDialog.getLatestDialog()

/**
 * Opens a date picker. The app sets its first day from the real clock, the picker's calendar
 * counts from the device clock, so the device clock is first brought up to the real one.
 */
fun AppTest.openDatePicker(view: View) {
    if (ShadowSystem.currentTimeMillis() < System.currentTimeMillis()) SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60_000)
    tap(view)
}

/** Picks a date on the date picker the app has just opened (month from 1). */
fun AppTest.pickDate(year: Int, month: Int, day: Int) =
    tap((dialog() as DatePickerDialog).apply { updateDate(year, month - 1, day) }.getButton(DialogInterface.BUTTON_POSITIVE))

fun AppTest.pickTime(hour: Int, minute: Int) =
    tap((dialog() as TimePickerDialog).apply { updateTime(hour, minute) }.getButton(DialogInterface.BUTTON_POSITIVE))
