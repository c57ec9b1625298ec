/*
 * Lists tours from a list in row_tour rows and lets a Filter narrow them by name. filteredList
 * starts as the whole list and is what binding and item count read; the filter builds a new subset
 * off the main thread and publishResults swaps it in and redraws. Binding fills name, HTML
 * description, price, rating, image and a nights/days label, and a tap opens FoodWineDetails with
 * the tour's id and type.
 */
package app.com.startoor.adapter

import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.booktour.FoodWineDetails
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.loadImage
import app.com.startoor.extras.stringToFloat
import app.com.startoor.models.TourModel

class TourAdapter(var context: DrawerActivity, var list: List<TourModel>) :
    RecyclerView.Adapter<TourAdapter.MyViewHolder>(), Filterable {
    /**
     * Rows currently shown; list stays the full source that every filter pass starts from.
     */
    var filteredList: List<TourModel>

    init {
        filteredList = list
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Matches when the name contains the query, ignoring case, so "wine" matches "Food &
             * Wine Tour"; an empty query gives back the whole list.
             */
            protected override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charString = constraint.toString()
                // Runs off the main thread, so the rows keep the field until publishResults.
                val result: List<TourModel>
                if (charString.isEmpty()) {
                    result = list
                } else {
                    val filteredList = ArrayList<TourModel>()
                    for (row in list) {
                        if (row.name.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row)
                        }
                    }
                    result = filteredList
                }
                val filterResults = FilterResults()
                filterResults.count = result.size
                filterResults.values = result
                return filterResults
            }

            protected override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Replaces the shown rows with the new result and redraws every row, since
                // positions may all have changed.
                filteredList = results!!.values as MutableList<TourModel>
                notifyDataSetChanged()
            }
        }
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = filteredList[position]
        // Set on every bind with the bound model captured, replacing the listener the recycled row
        // had before.
        holder.itemView.setSafeOnClickListener {
            context.startActivity(
                Intent(
                    context,
                    FoodWineDetails::class.java
                ).putExtra("tourIdKey", model.id).putExtra("keyType", model.type)
            )
        }
        holder.txtDescription.text = Html.fromHtml(model.description)
        // Prefixes the currency code stored in preferences, or nothing if unset: "USD" and "120"
        // give "USD120".
        holder.txtPrice.text = context.preferences.getString("CURRENCY_CODE", "") + model.price
        holder.ratingbar.rating =
            if (model.rating.isEmpty()) 0.0f else model.rating.stringToFloat()
        holder.imgTour.loadImage(context, model.image)
        // Shown as "<nights>N . <days>D", nights being one less than days
        if (model.noOfDays.length > 0) {
            // "1" gives "1D" and "5" gives "4N . 5D"; an empty value falls to the else branch and
            // leaves the label empty.
            if (model.noOfDays.toInt() <= 1) {
                holder.txtDays.text = model.noOfDays + "D"
            } else {
                holder.txtDays.text =
                    (model.noOfDays.toInt() - 1).toString() + "N . " + model.noOfDays + "D"
            }
        } else {
            holder.txtDays.text = model.noOfDays
        }
        holder.txtName.setText(model.name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.row_tour, parent, false))
    }

    override fun getItemCount(): Int {
        return filteredList.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName: TextView
        var txtDescription: TextView
        var txtPrice: TextView
        var imgTour: ImageView
        var ratingbar: RatingBar
        var txtDays: TextView

        init {
            txtName = itemView.findViewById(R.id.txtName)
            txtDescription = itemView.findViewById(R.id.txtDescription)
            txtPrice = itemView.findViewById(R.id.txtPrice)
            imgTour = itemView.findViewById(R.id.imgTour)
            ratingbar = itemView.findViewById(R.id.ratingbar)
            txtDays = itemView.findViewById(R.id.txtDays)
        }
    }
}
