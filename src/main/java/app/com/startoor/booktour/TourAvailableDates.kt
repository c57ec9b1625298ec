/*
 * Shows a scrollable list of month groups, each holding a nested horizontal-or-vertical list of
 * bookable start dates, and turns a tap on one date into the next booking step. The outer adapter
 * binds one ModelAvailCal per row and gives each row its own date adapter over that month's
 * ModelAvailability entries. Both adapters read the activity's launch intent, which decides the
 * outcome of a tap. With a "dayCruise" extra, a passenger dialog opens and then ConfirmBooking
 * starts. Without it, the chosen date is handed back to the caller as an activity result.
 */
package app.com.startoor.booktour

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.common.ConfirmBooking
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.cruise.DialogAdultChildPassenger
import app.com.startoor.extras.ymdToDD
import app.com.startoor.models.CruiseRoomModel
import app.com.startoor.models.ModelAvailCal
import app.com.startoor.models.ModelAvailability
import app.com.startoor.models.TourModel

import common.DialogSelectPassenger

import kotlinx.android.synthetic.main.activity_tour_available_dates.*

class TourAvailableDates : DrawerActivity() {

    companion object {
        /**
         * Intent extra key under which the caller must put the ArrayList of month groups; a
         * missing extra makes the isEmpty check in onCreate throw.
         */
        const val availabilityKey = "availabilityKey"
    }

    private val TAG = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tour_available_dates)
        setTitleOnly(getLanguageValue("Select Date"))
        useBackButton()

        // An empty list still gets an adapter below, so the screen shows the no-data text over an
        // empty RecyclerView.
        val list = intent.getParcelableArrayListExtra<ModelAvailCal>(availabilityKey)
        if (list.isEmpty()) {
            txtNoData.visibility = View.VISIBLE
        } else {
            txtNoData.visibility = View.GONE
        }
        recyclerAvailability.adapter = RecyclerAdapater(this, list)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // Returns true for every menu item, not only home, so no item is passed on to default
        // handling.
        return true
    }

    inner class RecyclerAdapater(var context: Context, var list: ArrayList<ModelAvailCal>) :
        RecyclerView.Adapter<RecyclerAdapater.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.row_avail_cal, parent, false)
            return MyViewHolder(view)
        }

        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.txtMonth.text = list[position].date
            // A fresh date adapter is created on every bind, so a selection made in a month row is
            // lost when that row is scrolled off and rebound.
            holder.recyclerDates.adapter = RecyclerDatesAdapater(
                this@TourAvailableDates,
                list[position].availabilityList
            )
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtMonth = itemView.findViewById<TextView>(com.tnt.user.R.id.txtMonth)
            var recyclerDates = itemView.findViewById<RecyclerView>(R.id.recyclerDates)
        }
    }

    // Each instance keeps its own selection, so dates in two different month rows can both appear
    // selected at once.
    inner class RecyclerDatesAdapater(var context: Context, var list: ArrayList<ModelAvailability>) :

        RecyclerView.Adapter<RecyclerDatesAdapater.MyViewHolder>() {

        /**
         * Adapter position of the tapped date, or -1 while nothing in this month is selected.
         */
        var currentPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.row_avail_date, parent, false)
            return MyViewHolder(view)
        }

        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.txtDates.text = ymdToDD(list[position].startDate)

            // Capacity is shown only when non-empty; the text is still set either way, e.g. "12"
            // plus a space plus the language value for "Seats".
            if (list[position].capacity.isNotEmpty()) {
                holder.txtCapacity.visibility = View.VISIBLE
            } else {
                holder.txtCapacity.visibility = View.GONE
            }

            holder.txtCapacity.text = list[position].capacity + " " + getLanguageValue("Seats")
            // The selected row gets white text on the selected background; every other row is
            // reset to primary and red colours, which matters because holders are recycled.
            holder.parent.isSelected = position == currentPosition
            if (currentPosition == position) {
                holder.txtDates.setTextColor(
                    resources.getColor(R.color.white)
                )
                holder.txtCapacity.setTextColor(
                    resources.getColor(R.color.white)
                )
            } else {
                holder.txtDates.setTextColor(
                    resources.getColor(R.color.colorPrimary)
                )
                holder.txtCapacity.setTextColor(
                    resources.getColor(R.color.red)
                )
            }
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var parent = itemView.findViewById<LinearLayout>(R.id.parent)
            var txtDates = itemView.findViewById<TextView>(R.id.txtDates)
            var txtCapacity = itemView.findViewById<TextView>(R.id.txtCapacity)

            init {
                itemView.setSafeOnClickListener {
                    // After the tap, notifyDataSetChanged rebinds every row. For example, moving
                    // from 2 to 4 clears row 2's highlight and paints row 4.
                    currentPosition = layoutPosition
                    notifyDataSetChanged()
                    // The activity's launch intent picks the branch: a day-cruise booking flow, or
                    // returning the chosen date to the caller.
                    if (intent.hasExtra("dayCruise")) {
                        val availabilityModel = list[layoutPosition]
                        // A day-cruise launch must also carry "tourModel", otherwise the non-null
                        // assertion throws. The chosen start date is written onto it before it is
                        // forwarded.
                        val tourModel = intent.getParcelableExtra<TourModel>("tourModel")!!
                        tourModel.date = availabilityModel.startDate

                        // Book type "2" asks only for a passenger count, capped by this date's
                        // capacity. Any other value goes through the adult/child dialog.
                        if (intent.getStringExtra("dayCruiseBookTypeKey") == "2") {
                            // An empty capacity becomes 0. A non-empty capacity must be numeric
                            // text, or toInt throws.
                            val capacity =
                                if (list[layoutPosition].capacity.isNotEmpty()) list[layoutPosition].capacity.toInt() else 0
                            DialogSelectPassenger(this@TourAvailableDates)
                                .create(capacity, object : DialogSelectPassenger.PassengerClickListener {
                                    override fun onReceivePassengerCount(passengers: Int) {
                                        tourModel.person = passengers.toString()
                                        context.startActivity(
                                            Intent(context, ConfirmBooking::class.java)
                                                .putExtra(ConfirmBooking.availabilityModelKey, availabilityModel)
                                                .putExtra(ConfirmBooking.tourModelKey, tourModel)
                                                .putExtra(ConfirmBooking.tourTypeKey, intent.getStringExtra("cruiseTypeKey"))
                                                .putExtra(ConfirmBooking.dayCruiseTypeKey, "2")
                                        )
                                        // Finishing after starting ConfirmBooking removes this
                                        // picker from the back stack, so Back from confirmation
                                        // does not return here.
                                        finish()
                                    }
                                })
                        } else {
                            // Builds a room model from the availability id and capacity plus the
                            // tour's adult and child prices, with the remaining fields left empty.
                            // The dialog then fills this in.
                            val model = CruiseRoomModel(
                                availabilityModel.id,
                                "",
                                "",
                                availabilityModel.capacity,
                                "",
                                tourModel.adultPrice, tourModel.childPrice, "", "", "", "", ""
                            )

                            DialogAdultChildPassenger(this@TourAvailableDates,
                                object : DialogAdultChildPassenger.ClickListener {
                                    override fun onClicked(roomModel: CruiseRoomModel) {
                                        context.startActivity(
                                            Intent(context, ConfirmBooking::class.java)
                                                .putExtra(ConfirmBooking.roomModelKey, roomModel)
                                                .putExtra(ConfirmBooking.tourModelKey, tourModel)
                                                .putExtra(ConfirmBooking.tourTypeKey, intent.getStringExtra("cruiseTypeKey"))
                                                .putExtra(ConfirmBooking.availabilityModelKey, availabilityModel)
                                        )
                                        finish()
                                    }
                                })
                                .create(model)
                        }
                    } else {
                        // This local intent hides the activity's launch intent for the rest of the
                        // branch, and only carries the result.
                        val intent = Intent()
                        intent.putExtra("aavailability", list[layoutPosition])
                        // The caller receives the tapped ModelAvailability under the
                        // "aavailability" key with RESULT_OK, and this screen closes at once.
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }

    }

}
