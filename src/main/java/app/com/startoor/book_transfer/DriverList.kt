/*
 * Lists the drivers the server offers for a route and returns the one that is tapped. getDrivers
 * sends every field of the passed transferModel, or of a new empty one, together with the
 * driverIdIntent and tripIdIntent extras. The reply rows are shown as they are, and a failure
 * status shows its message in txtNoData instead. A tap calls select, which packs the row's id and
 * fare with the caller's trip and address extras into one bundle and finishes.
 */
package app.com.startoor.book_transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.loadImage
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.stringToFloat
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.models.TransferModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_driver_list.*

/**
 * The drivers near the pick-up (nearDriver): for a new booking ("transferModel") or for a booked
 * trip (tripIdIntent) less the driver it had (driverIdIntent). The chosen one goes back as the
 * bundle "data": id, fare, tripIdIntent, pickAddIntent, dropAddIntent.
 */
class DriverList : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_list)
        useBackButton()
        setTitleOnly(getLanguageValue("Select Driver"))
        recyclerDrivers.layoutManager = LinearLayoutManager(this)
        getDrivers()
    }

    private fun getDrivers() {
        // Without a transferModel extra, every route field is that of a new TransferModel, and the
        // request leans on the trip and driver extras.
        val model = intent.getParcelableExtra("transferModel") ?: TransferModel()
        ServiceGenerator.createService(ApiClient::class.java).driverList(
            preferences.getString("USER_ID", "")!!, model.arrival, model.departure, model.arrival_lat, model.departure_lat,
            model.car_type, model.arrival_lang, model.departure_lang, model.vehicle_type, model.km,
            Gson().toJson(model.facilityList), model.no_of_passenger,
            intent.getStringExtra("driverIdIntent") ?: "", intent.getStringExtra("tripIdIntent") ?: "",
            model.rideType, model.time, model.booking_date, model.booking_time,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        ).enqueue(object : CallBack(this, true) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(relContainer, serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                recyclerDrivers.adapter = RecycleViewAdapter(data)
            }

            // The list keeps whatever it showed before; only the message is added.
            override fun onStatusFailure(status: String, errorMessage: String) {
                txtNoData.text = errorMessage
                txtNoData.visibility = View.VISIBLE
            }
        })
    }

    private fun select(driver: Map<*, *>) {
        val bundle = Bundle()
        bundle.putString("id", driver["id"].toString())
        bundle.putString("fare", driver["fare"].toString())
        // The trip and address extras are copied through unchanged, or null when the caller gave
        // none. BookTransfer reads only id and fare from this bundle.
        bundle.putString("tripIdIntent", intent.getStringExtra("tripIdIntent"))
        // The addresses are read as CharSequence extras and stored as Strings.
        bundle.putString("pickAddIntent", intent.getCharSequenceExtra("pickAddIntent")?.toString())
        bundle.putString("dropAddIntent", intent.getCharSequenceExtra("dropAddIntent")?.toString())
        setResult(Activity.RESULT_OK, Intent().putExtra("data", bundle))
        finish()
    }

    // Rows are the raw reply maps; a missing key shows as the text "null", because a null value's
    // toString gives that.
    inner class RecycleViewAdapter(var list: List<Map<*, *>>) : RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder>() {

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val driver = list[position]
            holder.txtDriverName.text = driver["name"].toString()
            holder.txtCar.text = "${driver["car_type"]} ${driver["vehicle_type"]}"
            holder.ratingBar.rating = stringToFloat(driver["rating"].toString())
            holder.txtDistance.text = "${driver["distance"]} ${getLanguageValue("km away")}"
            // The shown fare is rounded, but select returns the unrounded value.
            holder.txtFare.text = preferences.getString("CURRENCY_CODE", "") + driver["fare"].toString().toRoundedDouble()
            // The image value is appended to COMPANY_IMAGE_URL to form the address that loadImage
            // is given.
            holder.imgDriver.loadImage(this@DriverList, ApiClient.COMPANY_IMAGE_URL + driver["image"], R.drawable.ic_launcher_round)
            holder.itemView.setSafeOnClickListener { select(driver) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(this@DriverList).inflate(R.layout.row_driver, parent, false))
        }

        override fun getItemCount() = list.size

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgDriver: ImageView = itemView.findViewById(R.id.imgDriver)
            val txtDriverName: TextView = itemView.findViewById(R.id.txtDriverName)
            val txtCar: TextView = itemView.findViewById(R.id.txtCar)
            val ratingBar: RatingBar = itemView.findViewById(R.id.ratingBar)
            val txtDistance: TextView = itemView.findViewById(R.id.txtDistance)
            val txtFare: TextView = itemView.findViewById(R.id.txtFare)
        }
    }
}
