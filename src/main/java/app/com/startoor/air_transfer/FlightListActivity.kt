/*
 * Lists the flights passed in the launching intent under flightListKey, and shows the first
 * flight's from and to as the route header. All flights are shown in a RecyclerView through
 * AvailableFlightsAdapter. Tapping a row opens FlightDetailsActivity with that flight under
 * "model".
 */
package app.com.startoor.air_transfer

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.adapter.AvailableFlightsAdapter
import app.com.startoor.common.DrawerActivity
import app.com.startoor.models.FlightAvailabilityModel

class FlightListActivity : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_list)
        setTitleOnly(getLanguageValue("Available Flights"))
        useBackButton()
        findViews()
    }

    private fun findViews() {
        // The caller must pass a non-empty list, because index 0 is read for the header and an
        // empty list throws there.
        val arrayList: ArrayList<FlightAvailabilityModel> =
            intent.getParcelableArrayListExtra(flightListKey)

        val txtFrom: TextView = findViewById(R.id.txtFrom)
        txtFrom.text = arrayList[0].from

        val txtTo: TextView = findViewById(R.id.txtTo)
        txtTo.text = arrayList[0].to

        val recyclerAvailableFlights: RecyclerView =
            findViewById(R.id.recyclerAvailableFlights)

        recyclerAvailableFlights.adapter = AvailableFlightsAdapter(this, arrayList,
            object : AvailableFlightsAdapter.ClickListener {
                override fun onClick(flightAvailabilityModel: FlightAvailabilityModel) {

                    // FlightDetailsActivity must read the flight back under the same "model" key.
                    val intent = Intent(this@FlightListActivity, FlightDetailsActivity::class.java)
                        .putExtra("model", flightAvailabilityModel)
                    startActivity(intent)

                }
            })


    }

    companion object {
        /**
         * Callers put the flight list under this constant, so the extra's name stays in one place.
         */
        const val flightListKey: String = "flightListKey"
    }


}
