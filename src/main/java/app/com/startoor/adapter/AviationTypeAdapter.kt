/*
 * Shows (id, label) pairs as single-choice radio rows. Tapping a row stores its position and
 * rebinds all rows so only that one is checked. getSelectedItem turns the stored position back
 * into the pair's id as text.
 */
package app.com.startoor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R

import java.util.ArrayList

class AviationTypeAdapter(
        var context: Context,
        var list: ArrayList<Pair<Int, String>>,
        var isCheckable: Boolean = false
) : RecyclerView.Adapter<AviationTypeAdapter.MyViewHolder>() {

    /**
     * NO_POSITION means nothing is chosen yet, so no row is checked.
     */
    var selectedPosition: Int = RecyclerView.NO_POSITION

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val pair = list[position]
        holder.radio.text = pair.second
        holder.radio.isChecked = selectedPosition == position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.row_checkbox, parent, false))
    }

    override fun getItemCount() = list.size

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var radio: RadioButton = itemView.findViewById(R.id.radio)

        init {
            itemView.setOnClickListener {
                // layoutPosition is the row's current place in the layout, which is the index
                // onBindViewHolder compares against.
                selectedPosition = layoutPosition
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns the first value of the chosen pair as a string, so a selected pair (3, label) gives
     * "3", and returns an empty string while nothing is chosen.
     */
    fun getSelectedItem(): String {
        if (selectedPosition != RecyclerView.NO_POSITION) {
            return list[selectedPosition].first.toString()
        }
        return "";
    }
}
