/*
 * Lets the user pick an outbound and a return flight from two lists passed in the intent, then
 * opens the details screen for that pair. A single RecyclerView switches between two
 * AvailableFlightsAdapter instances according to the selected tab. Each tab's label shows its
 * chosen flight's departure date, and a matching field shows the total fare. Picking an outbound
 * flight moves the user to the return tab. Booking first checks that the return departure comes
 * after the outbound arrival.
 */
package app.com.startoor.air_transfer

import android.content.Intent
import android.os.Bundle
import android.view.View

import app.com.startoor.R
import app.com.startoor.adapter.AvailableFlightsAdapter
import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.dateTimeToDate
import app.com.startoor.extras.roundOff
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.ymdToDMMY
import app.com.startoor.models.FlightAvailabilityModel

import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_round_trip_availability.*

class RoundTripAvailability : DrawerActivity() {

    // Intent extra keys under which callers put the outbound and return lists as parcelable array
    // lists.
    companion object {
        const val flightListKey = "flightListKey"
        const val returnFlightListKey = "returnFlightListKey"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_round_trip_availability)
        useBackButton(true)
        findViews()
    }

    private fun findViews() {
        btnBook.text = getLanguageValue(btnBook.text.toString())

        // Both extras must be present and non-empty, because element 0 of each is read below
        // without checks.
        val flightList = intent.getParcelableArrayListExtra<FlightAvailabilityModel>(flightListKey)
        val returnFlightList = intent.getParcelableArrayListExtra<FlightAvailabilityModel>(returnFlightListKey)

        txtFrom.text = flightList[0].from
        txtTo.text = flightList[0].to
        setSelectedTab(0, flightList[0])
        // Before the user picks anything, the tab labels and prices come from the first flight in
        // each list.
        setSelectedTab(1, returnFlightList[0])

        val flightAdapter = AvailableFlightsAdapter(
                this,
                flightList,
                object : AvailableFlightsAdapter.ClickListener {
                    override fun onClick(flightAvailabilityModel: FlightAvailabilityModel) {
                        setSelectedTab(0, flightAvailabilityModel)
                        // Selecting tab 1 fires onTabSelected, which swaps the recycler over to
                        // the return adapter.
                        tab_layout.getTabAt(1)!!.select()
                    }
                }, R.layout.row_round_avail_flights
        )

        val returnFlightAdapter = AvailableFlightsAdapter(
                this,
                returnFlightList,
                object : AvailableFlightsAdapter.ClickListener {
                    override fun onClick(flightAvailabilityModel: FlightAvailabilityModel) {
                        setSelectedTab(1, flightAvailabilityModel)
                    }
                }, R.layout.row_round_avail_flights
        )

        // This runs before the listener is added, so it attaches no adapter.
        tab_layout.getTabAt(0)!!.select()
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0) {
                    recyclerSourceFlight.adapter = flightAdapter
                } else {
                    recyclerSourceFlight.adapter = returnFlightAdapter
                }
            }

            // Reselection re-applies the same adapter; the call below relies on this path.
            override fun onTabReselected(tab: TabLayout.Tab) {
                if (tab.position == 0) {
                    recyclerSourceFlight.adapter = flightAdapter
                } else {
                    recyclerSourceFlight.adapter = returnFlightAdapter
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })

        // Tab 0 is already selected, so TabLayout dispatches onTabReselected, and that attaches
        // the outbound adapter for the first display.
        tab_layout.getTabAt(0)!!.select()

        btnBook.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The date and time strings are joined with a space before dateTimeToDate parses
                // them.
                val outboundArrival =
                        dateTimeToDate("${flightAdapter.getCheckedItem().arrivalDate} ${flightAdapter.getCheckedItem().arrivalTime}")

                // The return departure must come after the outbound arrival
                if (outboundArrival?.compareTo(dateTimeToDate(
                                "${returnFlightAdapter.getCheckedItem().departureDate} ${returnFlightAdapter.getCheckedItem().departureTime}"
                        ))!! >= 0) {
                    // Equal times also land here, since the test is >= 0. For example, an outbound
                    // arrival at 10:00 and a return departure at 10:00 compare to 0 and show this
                    // message.
                    showSnakbar(
                            relContainer,
                            getLanguageValue("Return date must be higher than departure date")
                    )
                } else {
                    // The currently checked items of both adapters go under "model" and
                    // "returnModel".
                    startActivity(
                            Intent(this@RoundTripAvailability, FlightDetailsActivity::class.java)
                                    .putExtra("model", flightAdapter.getCheckedItem())
                                    .putExtra("returnModel", returnFlightAdapter.getCheckedItem())
                    )
                }
            }
        })
    }

    // Position 0 updates the outbound price and any other position updates the return price. The
    // price is adults × adult price plus children × child price, each converted to Double. For
    // example, 2 adults at 100 and 1 child at 50 give 250, which roundOff formats and the stored
    // currency code prefixes.
    internal fun setSelectedTab(pos: Int, flightAvailabilityModel: FlightAvailabilityModel) {
        val price = flightAvailabilityModel.noOfAdult.toDouble() * flightAvailabilityModel.adultPrice.toDouble() +
                flightAvailabilityModel.noOfChild.toDouble() * flightAvailabilityModel.childPrice.toDouble()

        // The tab label is the flight's departure date as reformatted by ymdToDMMY.
        tab_layout.getTabAt(pos)!!.text = ymdToDMMY(flightAvailabilityModel.departureDate)
        if (pos == 0) {
            txtPrice.text = preferences.getString("CURRENCY_CODE", "") + roundOff(price)
        } else {
            txtReturnPrice.text = preferences.getString("CURRENCY_CODE", "") + roundOff(price)
        }
    }
}
