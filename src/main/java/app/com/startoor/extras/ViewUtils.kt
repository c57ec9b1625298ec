/*
 * Small view helpers the screens share: snackbar and toast messages, visibility, Glide image
 * loading, read-more toggling, and date and time pickers. The pickers write a request value into a
 * view's tag and a display value into its text. Most helpers come as a plain function plus an
 * extension that calls it, and each extension has its own JVM name.
 */
package app.com.startoor.extras

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import java.util.Locale

/**
 * Long snackbar; Snackbar.make throws when the view has no parent it can attach to.
 */
fun showSnakbar(view: View, msg: String) = Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show()
@JvmName("showSnakbarExt") fun View.showSnakbar(msg: String) = showSnakbar(this, msg)

fun showToast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
@JvmName("showToastExt") fun Context.showToast(msg: String) = showToast(this, msg)

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

// placeholder 0 means none
fun loadImage(iv: ImageView, context: Context, url: String, placeholder: Int = 0, fade: Boolean = false) {
    // Glide ties the load to the context's lifecycle, and the placeholder shows until the url
    // loads.
    val request = Glide.with(context).load(url).placeholder(placeholder)
    // transition() changes this builder in place, so the fade applies even though its return value
    // is dropped.
    if (fade) request.transition(DrawableTransitionOptions.withCrossFade())
    request.into(iv)
}

/**
 * The extension form never fades.
 */
fun ImageView.loadImage(context: Context, url: String, placeholder: Int = 0) = loadImage(this, context, url, placeholder)

// The tag gets the request value (yyyy-MM-dd, HH:mm:ss) before the text gets the display form,
// because the screens' text watchers read the tag. No date before cal (today by default).
fun Context.showDatePicker(tv: TextView, cal: Calendar = Calendar.getInstance()) {
    DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, { _, year, month, day ->
        val ymd = CalToYMD(Calendar.getInstance().apply { set(year, month, day) })
        // Calendar.set takes the picker's zero-based month as it is: picking the fifth of March
        // gives month 2, a tag ending in -03-05 and text starting 05 Mar.
        tv.tag = ymd
        tv.text = ymdToDMMY(ymd)
    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).apply {
        // Days before cal's day are disabled, but cal's own day can still be picked.
        datePicker.minDate = cal.timeInMillis
        show()
    }
}

/**
 * The earliest date is always today.
 */
fun showDatePicker(context: Context, tv: TextView) = context.showDatePicker(tv)

@JvmName("showTimePickerExt")
fun Context.showTimePicker(tv: TextView) {
    val now = Calendar.getInstance()
    // Opens at the current time on a 12-hour dial (false). The tag fixes seconds at 00 to match
    // HH:mm:ss, so 9:05 PM gives 21:05:00, shown as 09:05 PM.
    TimePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, { _, hour, minute ->
        tv.tag = String.format(Locale.ENGLISH, "%02d:%02d:00", hour, minute)
        tv.text = timeAmPm(tv.tag.toString())
    }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show()
}

fun showTimePicker(context: Context, tv: TextView) = context.showTimePicker(tv)

fun openDescriptionDialog(text: String, title: String, activity: Activity) {
    // OK only closes the dialog; it runs no callback.
    AlertDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null).show()
}

// Read more / read less: Int.MAX_VALUE lines shows the whole text and offers "read less".
fun setDescriptionText(tv: TextView, lines: Int, readLess: View, readMore: View) {
    tv.maxLines = lines
    readLess.visibility = if (lines == Int.MAX_VALUE) View.VISIBLE else View.GONE
    readMore.visibility = if (lines == Int.MAX_VALUE) View.GONE else View.VISIBLE
}

@JvmName("setDescriptionTextExt")
fun TextView.setDescriptionText(lines: Int, readLess: View, readMore: View) = setDescriptionText(this, lines, readLess, readMore)
