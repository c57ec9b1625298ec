/*
 * Shows a dialog for choosing a passenger count between 1 and a given capacity and reports the
 * choice to a listener. Each call to create inflates the layout into a fresh themed Dialog,
 * translates its texts through the activity, then wires the plus, minus and Apply buttons. The
 * count lives in total on the instance, so it is shared across calls to create.
 */
package common

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import com.tnt.user.R

 /**
  * The create method builds and shows its own Dialog rather than showing this instance.
  */
 class DialogSelectPassenger(var context: DrawerActivity) : Dialog(context) {
    /**
     * Kept on the instance, not reset in create, so reopening the dialog starts from the last
     * chosen count, brought down to a smaller capacity.
     */
    var total = 1
    fun create(availableCapacity: Int, listener: PassengerClickListener) {
        val dialog = Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        val linear = LayoutInflater.from(context).inflate(R.layout.dialog_passenger_number, null)
        val txt_title = linear.findViewById<TextView>(R.id.txtTitle)
        val txt_hint = linear.findViewById<TextView>(R.id.txtHint)
        val edt_person_number = linear.findViewById<TextView>(R.id.edtPersonNumber)
        val btn_minus = linear.findViewById<ImageView>(R.id.btnMinus)
        val btn_add = linear.findViewById<ImageView>(R.id.btnAdd)
        val btn_apply = linear.findViewById<Button>(R.id.btnApply)
        val btn_cancel = linear.findViewById<Button>(R.id.btnCancel)
        dialog.setCancelable(true)
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(linear)
        dialog.show()
        btn_cancel.setOnClickListener {
            dialog.dismiss()
        }
        // Replace the layout texts with their translated values
        txt_title.text = context.getLanguageValue(txt_title.text.toString())
        txt_hint.text = context.getLanguageValue(txt_hint.text.toString())
        btn_cancel.text = context.getLanguageValue(btn_cancel.text.toString())
        btn_apply.text = context.getLanguageValue(btn_apply.text.toString())
        // Clamps a count left from an earlier call, for example total 5 with capacity 3 becomes 3,
        // and capacity 0 becomes 1.
        if (total > availableCapacity) total = maxOf(availableCapacity, 1)
        edt_person_number.text = total.toString()
        btn_add.setOnClickListener {
            // Capped at availableCapacity; if that is below 1, total stays at 1 and Apply reports
            // nothing.
            if (total < availableCapacity) {
                total++
            }
            edt_person_number.text = total.toString()
        }
        // The count never drops below 1, so pressing minus at 1 just redisplays 1.
        btn_minus.setOnClickListener {
            if (total > 1) {
                total--
            }
            edt_person_number.text = total.toString()
        }
        // Reports the count only while it fits the capacity, so with capacity 0 the count of 1 is
        // never sent.
        btn_apply.setSafeOnClickListener {
            if (total <= availableCapacity) listener.onReceivePassengerCount(total)
        }
    }
    /**
     * Receives the count chosen in the dialog when Apply is pressed.
     */
    interface PassengerClickListener {
        fun onReceivePassengerCount(passengers:Int)
    }
}
