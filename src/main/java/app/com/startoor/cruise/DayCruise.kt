/*
 * Lists the packages of one cruise kind for the current city and lets the user filter them by
 * date. onCreate reads the kind extras once and fetches an unfiltered list. After that, every text
 * change on the date field triggers a new fetch for the picked date. Each fetch builds a fresh
 * CruiseRepo whose listener sends all three success callbacks to showList, which installs a new
 * adapter. Tapping a row goes to openDetails, which uses the same cruiseType to choose the detail
 * screen.
 */
package app.com.startoor.cruise

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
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
import app.com.startoor.extras.showDatePicker
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.stringToFloat
import app.com.startoor.models.TourModel
import kotlinx.android.synthetic.main.activity_day_cruise.*

/**
 * The package list of one cruise kind: cruiseTypeKey "day_cruise" (day cruises, booked as seats
 * or as the whole boat by dayCruiseBookTypeKey), "type_group_cruise" (sailing group cruises) or
 * "1" (private sailing, with or without a skipper by skipperType), in the current city.
 */
class DayCruise : DrawerActivity() {

    // cruiseType decides three things: which repo call getPackageList makes, which price field a
    // row shows, and which detail screen opens.
    var cruiseType = ""
    var dayCruiseBookType = ""
    var skipperType = ""
    // The date stays empty until a date is picked, so the first fetch is unfiltered. It is read
    // from the txtDate tag, not its display text.
    var date = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_day_cruise)
        setTitleOnly(intent.getStringExtra("title") ?: "")
        useBackButton()

        cruiseType = intent.getStringExtra("cruiseTypeKey") ?: ""
        dayCruiseBookType = intent.getStringExtra("dayCruiseBookTypeKey") ?: ""
        skipperType = intent.getStringExtra("skipperType") ?: ""

        txtDate.hint = getLanguageValue("Date")
        txtNoData.text = getLanguageValue("Data not available")
        recyclerview.layoutManager = LinearLayoutManager(this)

        txtDate.setSafeOnClickListener {
            showDatePicker(this, txtDate)
        }
        // The picker puts the request date in the tag before it sets the text.
        txtDate.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A missing tag gives an empty date. Every text change refetches, even if the same
                // date is picked again.
                date = txtDate.tag?.toString() ?: ""
                getPackageList()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        getPackageList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Every menu item is reported as handled, but only home does anything.
        return true
    }

    private fun getPackageList() {
        val cityId = preferences.getString("currentCityID", "")!!
        // Each fetch gets its own repo and listener. If two requests overlap, whichever answers
        // last fills the list.
        CruiseRepo(this).apply {
            packageListener = object : CruiseRepo.PackageListener {
                override fun onReceivePackageList(list: ArrayList<TourModel>) = showList(list)

                override fun onReceiveGroupCruisePackageList(list: ArrayList<TourModel>) = showList(list)

                override fun onReceivePrivateCruisePackageList(list: ArrayList<TourModel>) = showList(list)

                // On failure the list is cleared, so rows for an earlier date do not stay on
                // screen, and the no-data text appears alongside the snackbar.
                override fun onFailure(errorMessage: String) {
                    showList(ArrayList())
                    showSnakbar(relContainer, errorMessage)
                }
            }
            // Any cruiseType other than the first two branches, including "1" or an empty value,
            // uses the sailing call. That call receives the date twice.
            when (cruiseType) {
                "day_cruise" -> getDayCruise("", date, "", cruiseType, dayCruiseBookType, cityId)
                "type_group_cruise" -> getGroupCruisePackageList(date, "", cityId)
                else -> getSailingCruiseList("", skipperType, cruiseType, date, date, "", cityId)
            }
        }
    }

    private fun showList(list: ArrayList<TourModel>) {
        txtNoData.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter replaces the old one on every result instead of updating the existing
        // list.
        recyclerview.adapter = PackageAdapter(list)
    }

    private fun openDetails(model: TourModel) {
        // Day and group cruises share one detail screen and also pass the book type. Every other
        // kind opens the private sailing screen with the skipper type.
        if (cruiseType == "day_cruise" || cruiseType == "type_group_cruise") {
            startActivity(
                Intent(this, DayCruisePackageDetails::class.java)
                    .putExtra(DayCruisePackageDetails.cruiseIdKey, model.id)
                    .putExtra(DayCruisePackageDetails.cruiseTypeKey, cruiseType)
                    .putExtra(DayCruisePackageDetails.dayCruiseBookTypeKey, dayCruiseBookType)
            )
        } else {
            startActivity(
                Intent(this, CruiseDetailPrivateSailing::class.java)
                    .putExtra(CruiseDetailPrivateSailing.cruiseIdKey, model.id)
                    .putExtra(CruiseDetailPrivateSailing.skipperTypeKey, skipperType)
            )
        }
    }

    inner class PackageAdapter(var list: ArrayList<TourModel>) : RecyclerView.Adapter<PackageAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(this@DayCruise).inflate(R.layout.row_tour, parent, false))
        }

        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = list[position]
            // A whole-boat day cruise shows the entire price, seats show the adult price; group
            // and sailing packages carry their price in the price field.
            val price = if (cruiseType == "day_cruise") {
                // For example, with cruiseType "day_cruise" and book type "2", a row shows
                // entireCruisePrice. With "1" or an empty book type, it shows adultPrice.
                if (dayCruiseBookType == "2") model.entireCruisePrice else model.adultPrice
            } else model.price
            holder.txtName.text = model.name
            // The description is treated as HTML markup, not plain text.
            holder.txtDescription.text = Html.fromHtml(model.description)
            // The currency code and price are joined with no separator, so a missing CURRENCY_CODE
            // leaves the bare price.
            holder.txtPrice.text = preferences.getString("CURRENCY_CODE", "") + price
            holder.txtDays.text = model.companyName
            // An empty rating string shows zero stars instead of being parsed.
            holder.ratingbar.rating = if (model.rating.isEmpty()) 0f else model.rating.stringToFloat()
            holder.imgTour.loadImage(this@DayCruise, model.image)
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtName: TextView = itemView.findViewById(R.id.txtName)
            var txtDescription: TextView = itemView.findViewById(R.id.txtDescription)
            var txtPrice: TextView = itemView.findViewById(R.id.txtPrice)
            var txtDays: TextView = itemView.findViewById(R.id.txtDays)
            var ratingbar: RatingBar = itemView.findViewById(R.id.ratingbar)
            var imgTour: ImageView = itemView.findViewById(R.id.imgTour)

            init {
                // The click listener is attached once, when the holder is created, not on each
                // bind.
                itemView.setSafeOnClickListener {
                    // layoutPosition is read at click time, so the tap resolves to the row
                    // currently shown in that holder, even after recycling.
                    openDetails(list[layoutPosition])
                }
            }
        }
    }
}
