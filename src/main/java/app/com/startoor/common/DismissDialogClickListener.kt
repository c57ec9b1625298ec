/*
 * A single shared handler for dialog buttons that dismisses the dialog, ignoring which button was
 * pressed.
 */
package app.com.startoor.common

import android.content.DialogInterface

internal object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
