/*
 * Binds flight availability records to RecyclerView rows that show formatted departure and arrival
 * dates and times, a currency-prefixed adult price and an optional single-choice radio button.
 * Tapping a row stores its position in the shared selectedPosition. It then rebinds every row so
 * only that row is checked, and passes the tapped record to the caller's ClickListener.
 * getCheckedItem reads the same index back.
 */
package app.com.startoor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.timeAmPm
import app.com.startoor.extras.ymdToDMMY
import app.com.startoor.models.FlightAvailabilityModel

import java.util.ArrayList

class AvailableFlightsAdapter(
        var context: DrawerActivity,
        var list: ArrayList<FlightAvailabilityModel>,
        var onClickListener: ClickListener,
        var layoutId: Int = R.layout.row_avail_flights
) : RecyclerView.Adapter<AvailableFlightsAdapter.MyViewHolder>() {
    /**
     * The index of the checked row. Starting at 0 means the first flight shows as checked before
     * any tap, and getCheckedItem returns it.
     */
    private var selectedPosition = 0

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = list[position]
        holder.txtDepartureDate.text = model.departureDate.ymdToDMMY()
        holder.txtDepartureTime.text = model.departureTime.timeAmPm()
        holder.txtArrivalDate.text = model.arrivalDate.ymdToDMMY()
        holder.txtArrivalTime.text = model.arrivalTime.timeAmPm()
        // The currency code is read from the activity's preferences at bind time, with an empty
        // default, so a missing code leaves the bare price; for example, "" plus 120 shows "120".
        holder.txtPrice.text = context.preferences.getString("CURRENCY_CODE", "") + model.adultPrice
        // Setting this from code does not mark the button as pressed, so the checked-change
        // listener below does not fire a row click during binding.
        holder.rdbCheck?.isChecked = position == selectedPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context)
                .inflate(layoutId, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtDepartureDate: TextView = itemView.findViewById(com.tnt.user.R.id.txtDepartureDate)
        var txtDepartureTime: TextView = itemView.findViewById(com.tnt.user.R.id.txtDepartureTime)
        var txtArrivalDate: TextView = itemView.findViewById(com.tnt.user.R.id.txtArrivalDate)
        var txtArrivalTime: TextView = itemView.findViewById(com.tnt.user.R.id.txtArrivalTime)
        var txtPrice: TextView = itemView.findViewById(com.tnt.user.R.id.txtPrice)
        /**
         * The nullable lookup lets layouts without rdbCheck use this adapter; in those rows a tap
         * skips selection and only reaches the listener.
         */
        var rdbCheck = itemView.findViewById<RadioButton?>(R.id.rdbCheck)

        init {
            itemView.setOnClickListener {
                rdbCheck?.let {
                    selectedPosition = layoutPosition
                    // A full refresh is needed because the previously checked row must be rebound
                    // to clear its button.
                    notifyDataSetChanged()
                }
                onClickListener.onClick(list[layoutPosition])
            }
            // Only user presses on the radio button are forwarded as a row click
            rdbCheck?.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    itemView.performClick()
                }
            }
        }
    }

    interface ClickListener {
        fun onClick(flightAvailabilityModel: FlightAvailabilityModel)
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty or has shrunk below the stored
     * index.
     */
    fun getCheckedItem() = list[selectedPosition]
}
