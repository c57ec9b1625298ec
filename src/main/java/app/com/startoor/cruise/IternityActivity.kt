/*
 * Shows a cruise's itinerary as a list, one row per entry in the IternityModel list passed under
 * listKey, with the cruise name as the title. Each row shows a translated "Day" label with the day
 * number, the location, and a line made of the stop type followed by whichever times are present.
 * Back is handled the same way as on the package list.
 */
package app.com.startoor.cruise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.timeAmPm
import app.com.startoor.models.IternityModel
import kotlinx.android.synthetic.main.activity_iternity.*

/**
 * The day-by-day itinerary of a long-hold cruise, as its package row carries it.
 */
class IternityActivity : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iternity)
        setTitleOnly(intent.getStringExtra("cruiseNameKey") ?: "")
        useBackButton()

        // A missing extra gives an empty list, so the screen shows no rows instead of crashing.
        val list = intent.getParcelableArrayListExtra<IternityModel>("listKey") ?: ArrayList()
        recyclerIternity.layoutManager = LinearLayoutManager(this)
        recyclerIternity.adapter = IternityAdapter(list)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Every menu item is consumed, though only home triggers an action.
        return true
    }

    inner class IternityAdapter(var list: ArrayList<IternityModel>) : RecyclerView.Adapter<IternityAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(this@IternityActivity).inflate(R.layout.row_iternity, parent, false))
        }

        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = list[position]
            holder.txtDay.text = "${getLanguageValue("Day")} ${model.day}"
            holder.txtLocation.text = model.location
            // A stop without a time (a day at sea) shows only its type.
            holder.txtTime.text = (listOf(model.type) + listOf(model.starttime, model.endtime).filter { it.isNotEmpty() }.map { timeAmPm(it) }).joinToString(" · ")
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtDay: TextView = itemView.findViewById(R.id.txtDay)
            var txtLocation: TextView = itemView.findViewById(R.id.txtLocation)
            var txtTime: TextView = itemView.findViewById(R.id.txtTime)
        }
    }
}
