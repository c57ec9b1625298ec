/*
 * Shows a dialog that either confirms the detected current city or, when the city string is empty,
 * asks the user to pick one. The `create` method inflates the layout, picks the texts and button
 * visibility from whether `city` is empty, and shows the dialog. Each button closes the dialog and
 * then reports the choice through the listener.
 */
package app.com.startoor.common

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.com.startoor.R

class DialogCurrentCity(var context: DrawerActivity, var city:String) {
    /**
     * Callbacks run after the dialog has been dismissed.
     */
    interface OnClickDialogListener{
        fun onProceedClicked()
        fun onChangeClicked()
    }

    fun create(listener: OnClickDialogListener) {
        val dialog = Dialog(
            context,
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )
        val parent = LayoutInflater.from(context).inflate(R.layout.dialog_current_city, null)

        val txtCurrentAddress = parent.findViewById<TextView>(com.tnt.user.R.id.txtCity)
        val txtCurrentCity = parent.findViewById<TextView>(com.tnt.user.R.id.txtCityName)
        val btnProceed = parent.findViewById<Button>(R.id.btnProceed)
        val btnChange = parent.findViewById<Button>(R.id.btnChange)

        txtCurrentCity.text = city
        // For a non-empty city such as "Paris", the label is followed by a space and the name, and
        // both buttons show; for an empty city only the change button shows, labelled "Select
        // city".
        if (city.isNotEmpty()) {
            txtCurrentAddress.text = context.getLanguageValue("Your_currunt_city_is") + " "
            btnProceed.visibility = View.VISIBLE
            btnProceed.text = context.getLanguageValue("Proceed")
            btnChange.text = context.getLanguageValue("Change")
        }else {
            txtCurrentAddress.text =
                context.getLanguageValue("Could_not_get_your_current_city,_Please_select_city_to_continue")
            btnProceed.visibility = View.GONE
            btnChange.text = context.getLanguageValue("Select city")
        }

        dialog.setCancelable(true)
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.setContentView(parent)
        dialog.show()

        // Click handlers are attached after `show()`; the dialog is dismissed before the listener
        // runs.
        btnProceed.setSafeOnClickListener {
            dialog.dismiss()
            listener.onProceedClicked()
        }
        btnChange.setSafeOnClickListener {
            dialog.dismiss()
            listener.onChangeClicked()

        }

    }
}
