package app.com.startoor.common

import android.content.DialogInterface

/**
 * Dismisses the dialog whichever button was pressed.
 */
internal object HandleResultClickListener1 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }

}
