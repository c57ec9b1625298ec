package app.com.startoor.air_transfer

import android.content.DialogInterface

/**
 * Like the first handler, it only dismisses the dialog it belongs to.
 */
private object FlightDetailsActivityHandleResult2 : DialogInterface.OnClickListener {
   override fun onClick(di: DialogInterface, i: Int) {
       di.dismiss()
   }
}
