/*
 * Lists passengers as single text rows, each built from localized labels and the passenger's
 * title, name and surname.
 */
package app.com.startoor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.models.PassengerModel

import java.util.ArrayList

class PassengerAdapter(var context: DrawerActivity,
                       var list: ArrayList<PassengerModel>) : RecyclerView.Adapter<PassengerAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.row_passengers, parent, false))
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Numbering is one-based from the adapter position, and the title goes through the
        // activity's language lookup, so the first row reads "Passenger 1 :  <title> <name>
        // <surname>" with two spaces after the colon.
        holder.txtName.text = "${context.getLanguageValue("Passenger")} ${position + 1} :  ${context.getLanguageValue(list[position].title)} ${list[position].name} ${list[position].surname}"
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName: TextView = itemView.findViewById(com.tnt.user.R.id.txtName)
    }
}
