/*
 * Shows a scrolling list of long-hold cruise packages, where each row has title, provider, price,
 * rating, route, ports, dates, description and an optional image pager. The data comes from the
 * launching intent's "list" extra when it is non-empty. Otherwise findViews asks CruiseRepo for
 * packages with five empty arguments and fills the list from a listener callback. The inner
 * adapter binds each TourModel to a row. Its view holder wires the row's buttons to the itinerary,
 * plans, reviews and cancellation-policy screens, always using the item at the holder's current
 * layoutPosition.
 */
package app.com.startoor.cruise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.com.startoor.R
import app.com.startoor.adapter.ViewPagerImageAdapter
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.FragmentImageSlider
import app.com.startoor.common.WebViewActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.dateTimeToDMMYTime
import app.com.startoor.extras.setDescriptionText
import app.com.startoor.extras.showSnakbar
import app.com.startoor.models.IternityModel
import app.com.startoor.models.PairModel
import app.com.startoor.models.TourModel
import app.com.startoor.network.ApiClient
import com.google.gson.Gson
import com.shuhart.bubblepagerindicator.BubblePageIndicator
import kotlinx.android.synthetic.main.activity_long_hold_package_list.*

class LongHoldPackageList : DrawerActivity() {

    // The new intent's extras are not read: an empty list is passed, so findViews always takes the
    // server-fetch branch and the current list is replaced by whatever the server returns.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        findViews(ArrayList())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_long_hold_package_list)
        setTitleOnly(getLanguageValue("Long Hold Cruise"))
        useBackButton()
        // A "list" extra is shown as passed. If that list is empty, findViews still falls through
        // to a server fetch.
        if (intent.hasExtra("list")){
            val cruiseList = intent.getParcelableArrayListExtra<TourModel>("list")
            findViews(cruiseList)
        }else{
            findViews(ArrayList())
        }
    }

    // Sets up the layout manager and divider, then picks a data source. A non-empty cruiseList
    // becomes the adapter at once. An empty one starts CruiseRepo.getLongHoldPackageList, whose
    // listener installs the adapter or shows "Data not available".
    fun findViews(cruiseList: ArrayList<TourModel>) {
        recyclerLongHoldDetails.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        var dividerItemDecoration = DividerItemDecoration(
            recyclerLongHoldDetails.context,
            DividerItemDecoration.VERTICAL
        )
        var drawable = ContextCompat.getDrawable(
            recyclerLongHoldDetails.context,
            R.drawable.divider
        )
        // The !! throws a NullPointerException if ContextCompat.getDrawable returns null for
        // R.drawable.divider.
        dividerItemDecoration.setDrawable(drawable!!)
        // findViews runs again on a new intent: the divider is added once
        if (recyclerLongHoldDetails.itemDecorationCount == 0) recyclerLongHoldDetails.addItemDecoration(dividerItemDecoration)
        if (cruiseList.isNotEmpty()){
            recyclerLongHoldDetails.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            recyclerLongHoldDetails.adapter = LongHoldPackageAdapter(cruiseList, this)
        }else{
            // Nothing was passed in, so fetch the packages from the server
            CruiseRepo(this).apply {
                // apply assigns the listener before getLongHoldPackageList is called on the same
                // CruiseRepo, so every result of that call reaches this object.
                longHoldListener = (object : CruiseRepo.LongHoldListener{
                    override fun onReceivePackageList(longHoldList: ArrayList<TourModel>) {
                        if (longHoldList.isNotEmpty()) {
                            recyclerLongHoldDetails.adapter = LongHoldPackageAdapter(longHoldList, this@LongHoldPackageList)
                        }else{
                            showSnakbar(relContainer, getLanguageValue("Data not available"))
                        }
                    }

                    // This screen offers no filters, so the option lists delivered here are
                    // dropped.
                    override fun onReceiveParameters(
                        destinationList: ArrayList<PairModel>,
                        departurePortList: ArrayList<PairModel>,
                        monthList: ArrayList<PairModel>,
                        lengthList: ArrayList<PairModel>,
                        lineList: ArrayList<PairModel>
                    ) {
                    }

                    // The repository's error text is shown as is in a snackbar anchored to
                    // relContainer.
                    override fun onFailure(errorMessage: String) {
                        showSnakbar(relContainer, errorMessage)
                    }

                })
            }.getLongHoldPackageList("","","","","")
        }
    }

    // Declared inner so that binding and clicks can use the activity's getLanguageValue,
    // preferences and navigation methods directly.
    inner class LongHoldPackageAdapter(
        var list: ArrayList<TourModel>,
        var context: Context
    ) : RecyclerView.Adapter<LongHoldPackageAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.row_long_cruise_package,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val cruiseModel = list[position]
            holder.txtCruiseTitle.text = cruiseModel.name
            holder.txtLabelRating.text = "${getLanguageValue("Customer Ratings")}: "
            holder.txtCruiseName.text = "${getLanguageValue("Service Provided By")}: ${cruiseModel.companyName}"
            // The currency code is joined to the price with no separator. For example, code "USD"
            // and total_price 1200 show "USD1200", and a missing code shows just "1200".
            holder.txtPrice.text = "${preferences.getString("CURRENCY_CODE", "")!!}${cruiseModel.total_price}"
            // An empty rating string gives zero stars. Any other string goes through toFloat,
            // which throws NumberFormatException on text that is not a number.
            holder.ratingBar.rating = if (cruiseModel.rating.isNotEmpty()) cruiseModel.rating.toFloat() else 0f
            // Landmarks are joined with bare commas, so ["Nassau","Miami"] shows as
            // "Nassau,Miami".
            holder.txtShipRoute.text = "${getLanguageValue("Ports/landmarks")} : ${cruiseModel.landmarks.joinToString(",")}"
            holder.txtShipName.text = cruiseModel.shipName
            // Html.fromHtml turns the description's markup into styled text instead of showing the
            // tags.
            holder.txtDescription.text = Html.fromHtml(cruiseModel.description)
            holder.txtEmbarkPort.text = cruiseModel.address
            holder.txtDisembarkPort.text = cruiseModel.dropaddress
            holder.txtStartDate.text = cruiseModel.date.dateTimeToDMMYTime()
            holder.txtEndDate.text = cruiseModel.toDate.dateTimeToDMMYTime()
            // Logs the row's image list as JSON at error level on every bind, including rebinds
            // while scrolling.
            Log.e("Cruise", "images at pos ${position} ${Gson().toJson(cruiseModel.imageList)}")
            // Rows are recycled, so both branches set visibility. Otherwise a row without images
            // could keep the pager and indicator made visible for an earlier item.
            if (cruiseModel.imageList.isEmpty()){
                holder.viewPager.visibility = View.GONE
                holder.tab_layout.visibility = View.GONE
            }else{
                holder.viewPager.visibility = View.VISIBLE
                holder.tab_layout.visibility = View.VISIBLE
                // The indicator is attached to the pager only after the pager has its new adapter,
                // so it counts this item's images.
                holder.viewPager.adapter = ViewPagerImageAdapter(this@LongHoldPackageList, cruiseModel.imageList as ArrayList<Any>)
                holder.tab_layout.setViewPager(holder.viewPager)
                holder.tab_layout.setOnSurfaceCount(3)
                holder.tab_layout.setRisingCount(2)
            }

            // Both branches are set for the same recycling reason: the itinerary link is hidden
            // only when the item has no itinerary entries.
            if(cruiseModel.iternityModelList.isEmpty()){
                holder.txtViewItinerary.visibility = View.GONE
            }else{
                holder.txtViewItinerary.visibility = View.VISIBLE
            }
        }

        /**
         * Looks up every row view once and fills the fixed, translated labels. Click listeners are
         * set once per holder, not on every bind.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtCruiseTitle: TextView
            var txtCruiseName: TextView
            var txtPrice: TextView
            var ratingBar: RatingBar
            var txtReviews: TextView
            var txtShipRoute: TextView
            var txtViewItinerary: TextView
            var embarkPort: TextView
            var txtEmbarkPort: TextView
            var txtDisembarkPort: TextView
            var txtStartDate: TextView
            var txtEndDate: TextView
            var shipName: TextView
            var txtShipName: TextView
            var disembarkPort: TextView
            var startDate: TextView
            var endDate: TextView
            var btnCancelPolicy: TextView
            var txtDescription: TextView
            var btnAvailableCruise: TextView
            var txtLabelRating: TextView
            var txtReadMore: TextView
            var txtReadLess: TextView
            var viewPager : ViewPager
            var tab_layout : BubblePageIndicator

            init {
                txtCruiseTitle = itemView.findViewById(R.id.txtCruiseTitle)
                txtCruiseName = itemView.findViewById(R.id.txtCruiseName)
                txtPrice = itemView.findViewById(R.id.txtPrice)
                ratingBar = itemView.findViewById(R.id.ratingBar)
                txtReviews = itemView.findViewById(R.id.txtReviews)
                txtShipRoute = itemView.findViewById(R.id.txtShipRoute)
                txtViewItinerary = itemView.findViewById(R.id.txtViewItinerary)
                embarkPort = itemView.findViewById(R.id.embarkPort)
                txtEmbarkPort = itemView.findViewById(R.id.txtEmbarkPort)
                txtDisembarkPort = itemView.findViewById(R.id.txtDisembarkPort)
                txtStartDate = itemView.findViewById(R.id.txtStartDate)
                txtEndDate = itemView.findViewById(R.id.txtEndDate)
                shipName = itemView.findViewById(R.id.shipName)
                txtShipName = itemView.findViewById(R.id.txtShipName)
                disembarkPort = itemView.findViewById(R.id.disembarkPort)
                startDate = itemView.findViewById(R.id.startDate)
                endDate = itemView.findViewById(R.id.endDate)
                btnCancelPolicy = itemView.findViewById(R.id.btnCancelPolicy)
                txtDescription = itemView.findViewById(R.id.txtDescription)
                btnAvailableCruise = itemView.findViewById(R.id.btnAvailableCruise)
                txtLabelRating = itemView.findViewById(R.id.txtLabelRating)
                txtReadMore = itemView.findViewById(R.id.txtReadMore)
                txtReadLess = itemView.findViewById(R.id.txtReadLess)
                viewPager=itemView.findViewById(R.id.viewPager)
                tab_layout=itemView.findViewById(R.id.tab_layout)

                // These labels do not depend on the item, so they are set here instead of in
                // onBindViewHolder.
                txtReviews.text = getLanguageValue("View reviews")
                txtViewItinerary.text = getLanguageValue("View Itinerary")
                btnAvailableCruise.text = getLanguageValue("View All Plans")
                embarkPort.text = "${getLanguageValue("Embarkation Port")}:"
                disembarkPort.text = "${getLanguageValue("Disembarkation Port")}:"
                startDate.text = "${getLanguageValue("Starting Date")}:"
                endDate.text = "${getLanguageValue("Ending Date")}:"
                shipName.text = "${getLanguageValue("Ship Name")}:"
                btnCancelPolicy.text = getLanguageValue("Cancellation policy")
                txtReadMore.text = getLanguageValue("Read More")
                txtReadLess.text = getLanguageValue("Read Less")
                // Each listener reads list[layoutPosition] at click time, so it acts on the item
                // the holder shows now, not the one it was created for.
                txtViewItinerary.setSafeOnClickListener {
                    moveToItirnityActivity(list[layoutPosition].iternityModelList, list[layoutPosition].name)
                }
                btnAvailableCruise.setSafeOnClickListener {
                    moveToRoomList(list[layoutPosition])
                }
                txtReviews.setSafeOnClickListener {
                    moveToReviews(list[layoutPosition])
                }
                btnCancelPolicy.setSafeOnClickListener {
                    // Builds the policy URL from the trip id, the stored login token, the stored
                    // user id and type=3. For example, id 42, token "abc" and user "7" give
                    // "?trip_id=42&ltoken=abc&u_id=7&type=3" after CANCEL_TC_TOUR_URL. Missing
                    // preferences become empty values.
                    val url = "${ApiClient.CANCEL_TC_TOUR_URL}?trip_id=${list[layoutPosition].id}&ltoken="+
                            "${preferences.getString("USER_LOGIN_TOKEN", "")}&u_id=${preferences.getString("USER_ID", "")}"+
                            "&type=3"
                    // The translated title and the URL are passed to WebViewActivity under
                    // "titleKey" and "urlKey".
                    startActivity(Intent(this@LongHoldPackageList, WebViewActivity::class.java)
                        .putExtra("titleKey", getLanguageValue("Cancellation policy"))
                        .putExtra("urlKey", url))
                }

                // Read More passes Int.MAX_VALUE as the line limit to show the whole description.
                // Read Less passes 2. Both hand over the two toggle views so setDescriptionText
                // can switch them.
                txtReadMore.setSafeOnClickListener {
                    txtDescription.setDescriptionText(Int.MAX_VALUE, txtReadLess, txtReadMore)
                }

                txtReadLess.setSafeOnClickListener {
                    txtDescription.setDescriptionText(2, txtReadLess, txtReadMore)
                }
            }
        }
    }

    // Sends the cruise name and the itinerary list under "cruiseNameKey" and "listKey". This is
    // reached only from rows whose link is visible, which means a non-empty list.
    fun moveToItirnityActivity(iternityModelList: ArrayList<IternityModel>, cruiseName: String) {
        startActivity(
            Intent(this, IternityActivity::class.java)
                .putExtra("cruiseNameKey", cruiseName)
                .putParcelableArrayListExtra("listKey", iternityModelList)
        )
    }

    // The whole TourModel is put into the intent under "cruiseModelKey". It is parcelable, as the
    // "list" extra read in onCreate shows.
    fun moveToRoomList(cruiseModel: TourModel) {
        startActivity(
            Intent(this, CruiseRoomList::class.java)
                .putExtra("cruiseModelKey", cruiseModel)
        )
    }

    // Uses the same "cruiseModelKey" extra as moveToRoomList, so both screens receive the full
    // package model.
    fun moveToReviews(cruiseModel: TourModel) {
        startActivity(
            Intent(this, LongHoldReviews::class.java)
                .putExtra("cruiseModelKey", cruiseModel)
        )
    }

    // The home/up arrow acts as back. True is returned for every item, so any menu selection
    // counts as handled here.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> onBackPressed()
        }
        return true
    }
    // Replaces whatever the fragment manager holds in the container with imgBackground's id with a
    // FragmentImageSlider built from imageList. The container needs a valid id. commit runs the
    // change asynchronously, not at once.
    fun loadFragment(imgBackground: FrameLayout, imageList: ArrayList<String>) {
        Log.e("loadFragment", "loadFragment : ${imageList.size}")
        val slider = FragmentImageSlider.newInstance(imageList)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(imgBackground.id, slider)
        transaction.commit()
    }

}
