package app.com.startoor.extras

import android.content.Context
import android.text.SpannableStringBuilder
import androidx.appcompat.app.AlertDialog

/**
 * An alert with a title, a styled message, a positive button that runs a listener and a negative
 * button that only closes it.
 */
class CustomAlertDialog(context: Context) {

    interface PositiveClickListener {
        fun onClicked()
    }

    /**
     * Every setter writes into this one builder. Each show() creates a new dialog, so settings
     * made after show() appear only on the next call.
     */
    private val builder = AlertDialog.Builder(context)

    fun setTitle(title: String) {
        builder.setTitle(title)
    }

    fun setSpannableStringBuilder(message: SpannableStringBuilder) {
        builder.setMessage(message)
    }

    fun setPositiveButton(text: String, listener: PositiveClickListener) {
        // The dialog closes on its own after the click, and the listener runs without needing to
        // dismiss it.
        builder.setPositiveButton(text) { _, _ -> listener.onClicked() }
    }

    fun setNegativeButton(text: String) {
        builder.setNegativeButton(text, null)
    }

    fun show() {
        builder.show()
    }
}
