/*
 * Shows a list of charges, one row per ChargesModel, with its name and an amount prefixed by the
 * currency code read from the activity's preferences. When hasMeterFlag is set, the first row is
 * shown as a base amount without a plus sign. Every other row is shown as an addition.
 */
package app.com.startoor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.models.ChargesModel

class AdditionalChargeAdapter(
    var context: DrawerActivity,
    var list: List<ChargesModel>,
    var hasMeterFlag: Boolean = false
) : RecyclerView.Adapter<AdditionalChargeAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.row_charges_extra, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model: ChargesModel = list[position]

        holder.txtChargeName.text = model.chargeName
        // Only row 0 loses the "+ " prefix, and only when hasMeterFlag is true. For example, with
        // the flag false, row 0 still reads "+ " followed by the currency code and the rounded
        // charge.
        if (position == 0 && hasMeterFlag) {
            holder.txtCharge.text =
                "${context.preferences.getString("CURRENCY_CODE", "")}${toRoundedDouble(model.charge)}"
        } else {
            holder.txtCharge.text =
                "+ ${context.preferences.getString("CURRENCY_CODE", "")}${toRoundedDouble(model.charge)}"
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtChargeName: TextView = itemView.findViewById(R.id.txtChargeName)
        var txtCharge: TextView = itemView.findViewById(R.id.txtCharge)
    }
}
