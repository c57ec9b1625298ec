/*
 * Renders each facility as an image icon whose tooltip is the facility's name, and loads the icon
 * from the model's image. Taps on the row and on the image are both routed to a long click on the
 * image.
 */
package app.com.startoor.adapter

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.TooltipCompat
import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.extras.loadImage
import app.com.startoor.models.FacilityModel

class FacilityAdapter(
        var context: Context,
        var list: List<FacilityModel>
) : RecyclerView.Adapter<FacilityAdapter.MyViewHolder>() {
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = list[position]
        // View.tooltipText exists from API 26; older releases get the same tooltip through
        // TooltipCompat.
        if (Build.VERSION.SDK_INT >= 26) {
            holder.imgFacilities.tooltipText = model.name
        } else {
            TooltipCompat.setTooltipText(holder.imgFacilities, model.name)
        }
        holder.imgFacilities.loadImage(context, model.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.row_facilities, parent, false))
    }

    override fun getItemCount() = list.size

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgFacilities: ImageView = itemView.findViewById(R.id.imgFacilities)

        init {
            itemView.setOnClickListener {
                // Tooltips normally appear only on a long press, so turning a short tap into
                // performLongClick lets a plain tap show the name.
                imgFacilities.performLongClick()
            }
            imgFacilities.setOnClickListener {
                imgFacilities.performLongClick()
            }
        }
    }
}
