/*
 * Lets the user choose how many adults and children will share a cruise room, keeping the combined
 * count within the room's capacity. It writes the chosen counts and the resulting prices into the
 * given room model, then returns that model through the listener. `create` inflates a new layout
 * and shows its own themed `Dialog` instance. The adult and child counters are local variables
 * captured by the button lambdas. Every plus or minus tap updates a counter and then calls
 * `calculatePrice`, which rewrites the model's fields and the total label.
 */
package app.com.startoor.cruise

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.convertToDouble
import app.com.startoor.extras.showToast
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.models.CruiseRoomModel

/**
 * `create` does not show this `Dialog` itself. It builds and shows a separate `Dialog` each time
 * it is called, and `listener` is notified only from the Book Now handler.
 */
class DialogAdultChildPassenger(var context: DrawerActivity, var listener: ClickListener) :
    Dialog(context) {
    fun create(roomModel: CruiseRoomModel) {
        val dialog = Dialog(
            context,
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.activity_select_no_of_pessenger, null)

        val totalCapacity: TextView = view.findViewById(com.tnt.user.R.id.totalCapacity)
        val txtTotalCapacity: TextView = view.findViewById(com.tnt.user.R.id.txtTotalCapacity)
        val title: TextView = view.findViewById(R.id.title)
        val adult: TextView = view.findViewById(com.tnt.user.R.id.adult)
        val edtAdultCount: TextView = view.findViewById(R.id.edtAdultCount)
        val child: TextView = view.findViewById(com.tnt.user.R.id.child)
        val edtChildCount: TextView = view.findViewById(R.id.edtChildCount)
        val total: TextView = view.findViewById(com.tnt.user.R.id.total)
        val txtTotal: TextView = view.findViewById(com.tnt.user.R.id.txtTotal)
        val btnMinus: ImageView = view.findViewById(com.tnt.user.R.id.btnMinus)
        val btnAdd: ImageView = view.findViewById(com.tnt.user.R.id.btnAdd)
        val btnMinusChild: ImageView = view.findViewById(com.tnt.user.R.id.btnMinusChild)
        val btnAddChild: ImageView = view.findViewById(com.tnt.user.R.id.btnAddChild)
        val btnBookNow: Button = view.findViewById(com.tnt.user.R.id.btnBookNow)
        val btnCancel: Button = view.findViewById(com.tnt.user.R.id.btnCancel)

        // A blank capacity leaves the limit at 0, so neither add button can raise a count. A
        // non-numeric value makes `toInt` throw `NumberFormatException` before the dialog is
        // shown.
        var capacityInt = 0
        if (roomModel.capacity.isNotBlank())
            capacityInt = roomModel.capacity.toInt()

        var adultValue = 0;
        var childValue = 0;

        txtTotalCapacity.setText(capacityInt.toString())
        dialog.setCancelable(true)
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(view)
        dialog.show()

        btnBookNow.setSafeOnClickListener {
            dialog.dismiss()
        }

        btnCancel.setSafeOnClickListener {

            dialog.dismiss()
        }


        // The layout's default texts are used as keys for `getLanguageValue`. This works because
        // every `create` call inflates a fresh view, so each label is translated exactly once.
        btnBookNow.text = context.getLanguageValue(btnBookNow.text.toString())
        title.text = context.getLanguageValue(title.text.toString())
        btnCancel.text = context.getLanguageValue(btnCancel.text.toString())
        totalCapacity.text = context.getLanguageValue(totalCapacity.text.toString())
        adult.text = context.getLanguageValue(adult.text.toString())
        child.text = context.getLanguageValue(child.text.toString())
        total.text = context.getLanguageValue(total.text.toString())

         // Stores the counts and price totals back into `roomModel` as strings. For example, with
         // `adultPrice` "100", `childPrice` "50", 2 adults and 1 child, it stores "200.0", "50.0"
         // and a total of "250.0". The label then shows the stored currency code followed by the
         // rounded total. If `CURRENCY_CODE` is absent, the empty default is used, so `!!` does
         // not fail.
         fun calculatePrice(adult: Int, child: Int) {

             roomModel.noOfAdult = adult.toString()
             roomModel.noOfChild = child.toString()

             roomModel.adultTotalPrice = (adult * convertToDouble(roomModel.adultPrice)).toString()
             roomModel.childTotalPrice = (child * convertToDouble(roomModel.childPrice)).toString()
             roomModel.totalPrice = (adult * convertToDouble(roomModel.adultPrice)+(child * convertToDouble(roomModel.childPrice))).toString()

             txtTotal.text = (
                     context
                         .preferences
                         .getString(
                             "CURRENCY_CODE",
                             ""
                         )!!
                         + toRoundedDouble(roomModel.totalPrice)
                     )
         }

        btnAdd.setOnClickListener {
            // The capacity test uses adults plus children together. With capacity 3 and 2 adults
            // plus 1 child, a tap changes nothing, but the label and prices are still refreshed.
            if(adultValue + childValue < capacityInt)
            adultValue++
            edtAdultCount.setText(adultValue.toString())
            calculatePrice(adultValue,childValue)
        }

        btnMinus.setOnClickListener {

            // Counts never go below zero, so tapping minus at 0 only refreshes the display.
            if(adultValue >0)
                adultValue--

            edtAdultCount.setText(adultValue.toString())
            calculatePrice(adultValue,childValue)

        }

        btnAddChild.setOnClickListener {

            // Shares the same combined limit as the adult add button, so children can take up
            // slots that adults would otherwise use.
            if(adultValue + childValue < capacityInt)
                childValue++
            edtChildCount.setText(childValue.toString())
            calculatePrice(adultValue,childValue)

        }


        btnMinusChild.setOnClickListener {
            if(childValue >0)
                childValue--
            edtChildCount.setText(childValue.toString())
            calculatePrice(adultValue,childValue)
        }


        btnBookNow.setSafeOnClickListener {

            // At least one adult is required before booking.
            if (adultValue <= 0) {
                showToast(
                    context,
                    context.getLanguageValue("Please_select_at_least_1_adult")
                )
            } else if (adultValue + childValue <= 0) {
                showToast(
                    context,
                    context.getLanguageValue("Please select number of person")
                )
            }else {
                // The dialog is dismissed before the listener receives the same `roomModel`
                // instance that `calculatePrice` has filled in.
                dialog.dismiss()
                listener.onClicked(roomModel)
            }
        }
    }

    /**
     * Implemented by the caller to receive the room model once booking is confirmed.
     */
    interface ClickListener {
        fun onClicked(roomModel: CruiseRoomModel)
    }
}
