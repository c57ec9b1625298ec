/*
 * Binds each flight quote in the list to a row_quote row showing route, departure and arrival date
 * and time, aircraft, passenger counts and replies. Each holder looks up its views once, sets the
 * fixed passenger label and installs a click listener; onBindViewHolder then fills the row's data
 * and switches views on or off for that quote. A tap opens QuoteDetails, passing the tapped
 * quote's id under "quoteIdKey".
 */
package app.com.startoor.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.air_transfer.QuoteDetails
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.timeAmPm
import app.com.startoor.extras.ymdToDMMY
import app.com.startoor.models.FlightAvailabilityModel

class QuoteFlightsAdapter(
    var context: DrawerActivity,
    var list: ArrayList<FlightAvailabilityModel>
) : RecyclerView.Adapter<QuoteFlightsAdapter.MyViewHolder>() {

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = list[position]

        holder.txtFrom.text = model.from
        holder.txtTo.text = model.to
        holder.txtDepartureDate.text = model.departureDate.ymdToDMMY()
        holder.txtDepartureTime.text = model.departureTime.timeAmPm()


            holder.txtArrivalDate.text = model.arrivalDate.ymdToDMMY()
            holder.txtArrivalTime.text = model.arrivalTime.timeAmPm()


        holder.flight.text = model.vehicleName
        holder.flightName.text = model.aircraftType
        // Builds text such as 3 (2 Adults + 1 Children) for 2 adults and 1 child, with the two
        // labels taken from getLanguageValue so they follow the app language.
        holder.txtNoOfPassenger.text =
            (model.noOfAdult + model.noOfChild).toString() + " (" + model.noOfAdult.toString() + " " + context.getLanguageValue(
                "Adults"
            ) + " + " + model.noOfChild + " " + context.getLanguageValue("Children") + ")"

        // Decided from the formatted text, not the raw field; INVISIBLE keeps the date's space in
        // the layout so the row does not shift.
        if (holder.txtArrivalDate.text.isEmpty()) {
            holder.txtArrivalDate.visibility = View.INVISIBLE
        } else {
            holder.txtArrivalDate.visibility = View.VISIBLE
        }

        holder.txtReplyCount.text = model.replyCount

        // The count is a string, so both an empty value and "0" hide it, and GONE frees its space.
        if(!model.replyCount.isEmpty() && model.replyCount!="0")
            holder.txtReplyCount.visibility = View.VISIBLE
        else
            holder.txtReplyCount.visibility = View.GONE

        // No arrival time: show the one-way route icon
        if (model.arrivalTime.isEmpty())
            holder.imgarrow.setImageResource(R.drawable.flight_route)
        else
            holder.imgarrow.setImageResource(R.drawable.return_flight)


    }

    /**
     * Rows are inflated without attaching to the parent, since the RecyclerView attaches them
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.row_quote,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Holds the looked-up views of one row; being inner, it can reach the adapter's context and
     * list.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgarrow: ImageView
        var txtFrom: TextView
        var txtTo: TextView
        var txtDepartureDate: TextView
        var txtDepartureTime: TextView
        var txtArrivalDate: TextView
        var txtArrivalTime: TextView
        var flightName: TextView
        var flight: TextView
        var txtNoOfPassenger: TextView
        var noOfPassenger: TextView
        var txtReplyCount:TextView

        init {

            imgarrow = itemView.findViewById(R.id.imgarrow)
            txtFrom = itemView.findViewById(R.id.txtFrom)
            txtTo = itemView.findViewById(R.id.txtTo)
            txtDepartureDate = itemView.findViewById(R.id.txtDepartureDate)
            txtDepartureTime = itemView.findViewById(R.id.txtDepartureTime)
            txtArrivalDate = itemView.findViewById(R.id.txtArrivalDate)
            txtArrivalTime = itemView.findViewById(R.id.txtArrivalTime)
            flightName = itemView.findViewById(R.id.flightName)
            flight = itemView.findViewById(R.id.flight)
            txtNoOfPassenger = itemView.findViewById(R.id.txtNoOfPassenger)
            noOfPassenger = itemView.findViewById(R.id.noOfPassenger)

            // Set once per holder because the label does not depend on the quote.
            noOfPassenger.text = context.getLanguageValue("No of passenger");

            // The listener is installed once per holder and reads list[layoutPosition] at tap
            // time, so it opens whichever quote the recycled row shows then.
            itemView.setSafeOnClickListener {

                context.startActivity(
                    Intent(
                        context,
                        QuoteDetails::class.java
                    ).putExtra("quoteIdKey", list[layoutPosition].id)
                )
            }

            txtReplyCount = itemView.findViewById(R.id.txtReplyCount)
        }
    }
}
