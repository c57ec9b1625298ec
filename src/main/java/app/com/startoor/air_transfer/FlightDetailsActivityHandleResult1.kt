package app.com.startoor.air_transfer

import android.content.DialogInterface

/**
 * Only dismisses the dialog; pressing the button triggers no other action.
 */
private object FlightDetailsActivityHandleResult1 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
