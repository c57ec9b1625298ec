/*
 * Lists sightseeing tours for the city stored in preferences, with the list narrowed by date,
 * time, a guide checkbox and a text search. Every filter change, a city pick from
 * SelectCityActivity, or Reset funnels into getTourList, which fetches fresh data from the server
 * and rebuilds the image slider and the list adapter. The fields date, time, guide, cityId and
 * cityName hold the current filter state that each fetch reads. The search text is applied locally
 * through the adapter's filter rather than sent to the server, so it is reapplied after every
 * fetch.
 */
package app.com.startoor.booktour

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager

import app.com.startoor.R
import app.com.startoor.adapter.TourAdapter
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.FragmentImageSlider
import app.com.startoor.common.Notification
import app.com.startoor.common.SelectCityActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.REQUEST_PICK
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showDatePicker
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showTimePicker
import app.com.startoor.extras.utcDateToLocalDate
import app.com.startoor.models.TourModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import kotlinx.android.synthetic.main.activity_sight_seeing.*

import kotlin.math.min

class SightSeeing : DrawerActivity() {
    var adapter: TourAdapter? = null
    var txtNotification: TextView? = null
    /**
     * Sent to the server as "1" when the guide box is checked and "0" otherwise.
     */
    var guide = "0"
    /**
     * An empty string means no date filter; it is filled from the date view's tag, not its shown
     * text.
     */
    var date = ""
    var time = ""
    /**
     * Replaced with a new list on every successful fetch, so the adapter from an earlier fetch
     * keeps its own old list.
     */
    var tourlist: MutableList<TourModel> = ArrayList()
    var imageList: ArrayList<String> = arrayListOf()
    var cityId = ""
    var cityName = ""
    val TAG = "SightSeeing"

    /**
     * Labels are translated before findViews runs, and findViews also starts the first fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sight_seeing)
        setTitleOnly(getLanguageValue("Sightseeing Tour"))
        useBackButton()
        setLanguageValues()
        findViews()
    }

    private fun setLanguageValues() {

        // The text already in the layout is used as the translation key, so calling this twice
        // would look up an already translated string.
        this.btnChangeCity.text = getLanguageValue(btnChangeCity.text.toString())
        this.cityIn.text = getLanguageValue("Tour list in") + " : "
        this.txtDate.hint = getLanguageValue("Date")
        this.txtTime.hint = getLanguageValue("Time")
        this.chkGuide.text = getLanguageValue(chkGuide.text.toString())
        this.btnReset.text = getLanguageValue(btnReset.text.toString())
        this.searchview.queryHint = getLanguageValue("Search tour name")

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_notification -> startActivity(Intent(this, Notification::class.java))
        }
        // Every item, including unknown ones, is reported as handled.
        return true
    }

    private fun findViews() {
        // The city starts from preferences and is replaced only by a successful pick in
        // onActivityResult.
        cityId = preferences.getString("currentCityID", "")!!
        cityName = preferences.getString("currentCityName", "")!!
        txtCityName.text = cityName

        searchview.findViewById<View>(R.id.search_plate).setBackgroundColor(Color.WHITE)
        searchview.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                adapter?.getFilter()?.filter(query)
                // Returning false leaves the SearchView's default submit handling in place.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                adapter?.getFilter()?.filter(newText)
                return false
            }
        })

        searchview.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                adapter?.getFilter()?.filter("")
                // Returning true consumes the close event, so the view's default
                // clear-and-collapse is skipped after the filter is reset.
                return true
            }
        })

        btnChangeCity.setSafeOnClickListener {
            startActivityForResult(
                Intent(this@SightSeeing, SelectCityActivity::class.java), REQUEST_PICK
            )
        }

        // First fetch, with no date or time and guide "0".
        getTourList(date, time, guide)

        cardDate.setSafeOnClickListener {
            showDatePicker(this@SightSeeing, txtDate)
        }

        cardTime.setSafeOnClickListener {
            showTimePicker(this@SightSeeing, txtTime)
        }

        txtDate.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Only a non-empty text with a tag set triggers a refetch; clearing the text just
                // blanks the date without fetching again.
                if (null != s && s.isNotEmpty()) {
                    if (null != txtDate.tag) {
                        date = txtDate.tag.toString()
                        getTourList(date, time, guide)
                    } else {
                        date = ""
                    }
                } else {
                    date = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        txtTime.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // Same rule as the date watcher: refetch only when both text and tag are present.
                if (null != s && s.isNotEmpty()) {
                    if (null != txtTime.tag) {
                        time = txtTime.tag.toString()
                        getTourList(date, time, guide)
                    } else {
                        time = ""
                    }
                } else {
                    time = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        chkGuide.setOnCheckedChangeListener { buttonView, isChecked ->
            if (chkGuide.isChecked) {
                guide = "1"
            } else {
                guide = "0"
            }
            getTourList(date, time, guide)
        }

        btnReset.setSafeOnClickListener {
            // Clearing the text first fires both watchers, which blank date and time, so the fetch
            // below runs with empty date and time while the guide choice is kept.
            txtDate.text = ""
            txtTime.text = ""
            // With the tags gone, text typed or set later without a new tag will not trigger a
            // fetch.
            txtDate.tag = null
            txtTime.tag = null
            searchview.setQuery("", false)
            searchview.clearFocus()
            getTourList(date, time, guide)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            // Both extras must be present on a successful pick; a null intent or a missing extra
            // throws here.
            cityId = data?.getStringExtra("cityId")!!
            cityName = data.getStringExtra("city")!!
            txtCityName.text = cityName
            getTourList(date, time, guide)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_tour, menu)
        val itemNotify = menu!!.findItem(R.id.action_notification)
        val view = MenuItemCompat.getActionView(itemNotify)
        // The badge view lives inside the menu item's custom action view, so it exists only after
        // the menu is created.
        txtNotification = view.findViewById(R.id.cart_badge) as TextView
        onUpdateNotificationCount()

        // A custom action view does not route taps to the menu item by itself, so the tap is
        // forwarded to onOptionsItemSelected by hand.
        view.setSafeOnClickListener {
            onOptionsItemSelected(itemNotify)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onUpdateNotificationCount() {
        super.onUpdateNotificationCount()
        notificationBadge = preferences.getInt("NOTIFICATION_COUNT_USER", 0)
        Log.e(TAG, "onUpdateNotificationCount : " + notificationBadge)
        // A count of 0 hides the badge; larger counts are capped for display, so 150 shows as 99.
        if (notificationBadge == 0) {
            txtNotification!!.visibility = View.GONE
        } else {
            txtNotification!!.text = min(notificationBadge, 99).toString()
            txtNotification!!.visibility = View.VISIBLE
        }
    }

    /**
     * The parameters shadow the fields of the same names; callers pass the current field values.
     */
    private fun getTourList(date: String, time: String, guide: String) {

        shimmer_view_container.visibility = View.VISIBLE
        shimmer_view_container.startShimmer()

        // An empty adapter clears the old rows while the shimmer placeholder is shown.
        recyclerview.adapter = TourAdapter(this, mutableListOf())

        val service = ServiceGenerator.createService(ApiClient::class.java)

        val userId = preferences.getString("USER_ID", "")!!
        val cityName = this.cityName
        val cityId = this.cityId
        val token = preferences.getString("USER_LOGIN_TOKEN", "")!!

        // Arguments are positional; the same "3" passed here is also stored in each TourModel
        // built from the reply.
        val call = service.getPackageList(
            "", "3", date, guide,
            userId, "", time, "", "", cityName, cityId, token
        )

        call.enqueue(object : CallBack(this, false) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(root, errorMessage)
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(root, serverError)
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
                // Both lists are rebuilt from scratch, so tours from an earlier city or filter do
                // not carry over.
                tourlist = ArrayList()
                imageList = ArrayList()
                for (model in data) {
                    tourlist.add(TourModel("${model["id"]}", "${model["tr_name"]}","${model["tr_short_description"]}", "${model["rate_per_hour"]}",
                        ApiClient.PACKAGE_IMAGE_URL + model["tr_image"],"${model["rating"]}", utcDateToLocalDate("${model["tr_date_from"]}"), utcDateToLocalDate("${model["tr_date_to"]}"), "${model["tr_boading_time"]}","","3",
                        "${model["like_unlike"]}", "${model["rate_per_hour"]}", "", "", "", "", "", "", "", "", "", "",
                        "${model["rate_per_hour"]}", "", "", "", arrayListOf(), "", "", "", arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), "${model["tr_no_of_days"]}", "", "",
                        "","${model["company_name"]}"))
                    // The elvis operator turns a missing or null image into an empty string, so
                    // such a tour adds no slide while still getting a list row.
                    if ("${model["tr_image"] ?: ""}".isNotEmpty()){
                        imageList.add(ApiClient.PACKAGE_IMAGE_URL + model["tr_image"])
                    }
                }

                // The slider fragment is replaced on each fetch, and the whole slider is hidden
                // when no tour has an image.
                if (imageList.isNotEmpty()) {
                   val fragment = FragmentImageSlider.newInstance(
                       imageList
                   )
                    val fragmentTransection =supportFragmentManager.beginTransaction()
                    fragmentTransection.replace(com.tnt.user.R.id.sliderContainer,fragment)
                    // The reply can arrive after the activity's state has been saved, which a
                    // plain commit would reject.
                    fragmentTransection.commitAllowingStateLoss()
                    sliderContainer.visibility = View.VISIBLE
               }else{
                    sliderContainer.visibility = View.GONE
                }

                recyclerview.visibility = View.VISIBLE
                // A fresh adapter holding the new list replaces the empty one set at the start of
                // the fetch.
                recyclerview.layoutManager = LinearLayoutManager(this@SightSeeing)
                adapter = TourAdapter(this@SightSeeing, tourlist)
                recyclerview.adapter = adapter
                // the search box's query still applies to the new list
                adapter!!.getFilter().filter(searchview.query)
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                // Only the list is hidden; the slider keeps whatever the last successful fetch
                // left in it.
                recyclerview.visibility = View.GONE
                showSnakbar(root, errorMessage)
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Resumes the shimmer animation stopped in onPause; the container's visibility is not
        // changed, so after a finished load it stays hidden.
        shimmer_view_container.startShimmer()
    }

    override fun onPause() {
        // Stopped before super.onPause so the animation does not run while the activity is paused.
        shimmer_view_container.stopShimmer()
        super.onPause()
    }
}
