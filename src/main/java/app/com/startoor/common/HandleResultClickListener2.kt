package app.com.startoor.common

import android.content.DialogInterface

/**
 * Dismisses the dialog regardless of which button index was pressed.
 */
internal object HandleResultClickListener2 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }

}
