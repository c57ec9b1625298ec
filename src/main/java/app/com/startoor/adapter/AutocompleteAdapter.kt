/*
 * Lists place predictions as tappable text rows and passes the tapped prediction to the listener
 * given at construction. Each holder sets its click handler once, when it is created, and looks up
 * the item only at the moment of the click.
 */
package app.com.startoor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.models.Prediction

class AutocompleteAdapter(
    var context: Context,
    var list: List<Prediction>,
    var listener: AutocompleteClickListener
) : RecyclerView.Adapter<AutocompleteAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.row_textview, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val prediction = list[position]
        holder.text1.text = prediction.description
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text1 = itemView.findViewById<CheckedTextView>(R.id.text1)

        init {
            text1.setOnClickListener {
                // layoutPosition is read when the click happens, so a recycled holder reports the
                // prediction it currently shows.
                listener.onClicked(list[layoutPosition])
            }
        }
    }
}
