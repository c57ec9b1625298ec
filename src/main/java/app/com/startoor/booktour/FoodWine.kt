/*
 * Shows the tours of the type given in the launching intent, for a city taken from preferences or
 * chosen in a picker screen. Any change to date, time, guide or city calls getFoodWine, which
 * empties the list, shows a shimmer placeholder and asks the server again. On success it builds a
 * fresh adapter and reapplies the current search text. Search typing never reaches the server; it
 * only filters the adapter already in place. The toolbar carries a notification badge whose count
 * is read from preferences.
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

import app.com.startoor.R
import app.com.startoor.adapter.TourAdapter
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.Notification
import app.com.startoor.common.SelectCityActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.REQUEST_PICK
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showDatePicker
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showTimePicker
import app.com.startoor.models.TourModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import kotlinx.android.synthetic.main.activity_food_wine.*

import java.util.ArrayList

import kotlin.math.min

class FoodWine : DrawerActivity() {

    /**
     * Set in onCreateOptionsMenu; onUpdateNotificationCount dereferences it with !!, so that
     * method must only run after the menu has been created.
     */
    var txtNotification: TextView? = null

    /**
     * Null until the first successful response and replaced after every one, so search filtering
     * before then does nothing.
     */
    var adapter: TourAdapter? = null
    var tourlist: MutableList<TourModel>? = null
    /**
     * Sent to the server as the string "1" when chkGuide is checked and "0" otherwise.
     */
    var guide = "0"
    /**
     * date and time hold the tag values of txtDate and txtTime, not their visible text, and are
     * empty when the view is empty or has no tag.
     */
    var date = ""
    var time = ""

    /**
     * Start from preferences and are replaced by the picker result; both are sent with every
     * request.
     */
    var cityId = ""
    var cityName = ""

    var TAG = "FoodWine"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_wine)

        setTitleOnly(intent.getStringExtra(keyTitle))
        useBackButton()
        setLanguageValues()
        findViews()
    }

    private fun findViews() {
        // A key that was never stored gives an empty string here.
        cityId = preferences.getString("currentCityID", "")!!
        cityName = preferences.getString("currentCityName", "")!!
        txtCityName.text = cityName

        searchview.findViewById<View>(R.id.search_plate)
            .setBackgroundColor(Color.WHITE)
        searchview.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                adapter?.filter?.filter(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                adapter?.filter?.filter(query)
                return false
            }
        })

        // Clearing the texts fires the watchers at once, which set date and time to "" before
        // getFoodWine reads them, so the reload is filtered only by guide; the checkbox itself is
        // not reset.
        btnReset.setSafeOnClickListener {
            txtDate.text = ""
            txtTime.text = ""
            txtDate.tag = null
            txtTime.tag = null
            searchview.setQuery("", false)
            searchview.clearFocus()
            getFoodWine(date, time, guide)

        }

        // Returning true tells SearchView the close is handled, so its default clear-and-collapse
        // does not run.
        searchview.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                adapter?.filter?.filter("")
                return true
            }
        })


        btnChangeCity.setSafeOnClickListener {
            // The chosen city comes back in onActivityResult under REQUEST_PICK.
            startActivityForResult(Intent(this, SelectCityActivity::class.java), REQUEST_PICK)
        }

        cardDate.setSafeOnClickListener {
            // The txtDate watcher reads the tag, so the picker must set both text and tag for a
            // request to be sent.
            showDatePicker(this, txtDate)
        }


        cardTime.setSafeOnClickListener {
            showTimePicker(this, txtTime)
        }

        txtDate.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text set without a tag, or cleared text, only resets date and sends no request.
                if (s == null || s.isEmpty() || txtDate.tag == null) {
                    date = ""
                    return
                }
                date = txtDate.tag.toString()
                getFoodWine(date, time, guide)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        txtTime.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty() || txtTime.tag == null) {
                    time = ""
                    return
                }
                time = txtTime.tag.toString()
                getFoodWine(date, time, guide)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })



        // Both lambda parameters are ignored; the value is read from chkGuide.isChecked.
        chkGuide.setOnCheckedChangeListener { compoundButton, b ->
            guide = if (chkGuide.isChecked) {
                "1"
            } else {
                "0"
            }
            getFoodWine(date, time, guide)
        }

        getFoodWine(date, time, guide)
    }

    private fun setLanguageValues() {
        txtDate.hint = getLanguageValue("Date")
        txtTime.hint = getLanguageValue("Time")

        // The current label text serves as the translation key.
        chkGuide.text = getLanguageValue(chkGuide.text.toString())
        cityIn.text = "${getLanguageValue("Tour list in")} : "
        btnChangeCity.text = getLanguageValue(btnChangeCity.text.toString())
        btnReset.text = getLanguageValue(btnReset.text.toString())
        searchview.queryHint = getLanguageValue("Search tour name")

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result counts; the extras "cityId" and "city" must both be present, or the !!
        // throws.
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            cityId = data?.getStringExtra("cityId")!!
            cityName = data.getStringExtra("city")!!
            txtCityName.text = cityName
            getFoodWine(date, time, guide)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_tour, menu)

        // A custom action view does not trigger onOptionsItemSelected by itself, so its click is
        // forwarded there by hand.
        val item = menu!!.findItem(R.id.action_notification)
        MenuItemCompat.getActionView(item).also {
            txtNotification = it.findViewById(R.id.cart_badge)
            onUpdateNotificationCount()
            it.setSafeOnClickListener { onOptionsItemSelected(item) }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onUpdateNotificationCount() {
        super.onUpdateNotificationCount()
        notificationBadge = preferences.getInt("NOTIFICATION_COUNT_USER", 0)
        Log.e(TAG, "onUpdateNotificationCount : ${notificationBadge}")
        if (notificationBadge == 0) {
            txtNotification!!.visibility = View.GONE
        } else {
            // The badge is capped, for example a count of 150 is shown as "99".
            txtNotification!!.text = min(notificationBadge, 99).toString()
            txtNotification!!.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_notification -> {
                startActivity(Intent(this, Notification::class.java))
            }
            android.R.id.home -> onBackPressed()
        }
        // Returns true for every item, including ones with no branch here.
        return true
    }


    internal fun getFoodWine(date: String, time: String, guide: String) {
        // An empty adapter removes the old results while the request is in flight.
        shimmer_view_container.visibility = View.VISIBLE
        shimmer_view_container.startShimmer()
        recyclerview.adapter = TourAdapter(this, ArrayList<TourModel>())
        // Arguments are positional, with empty strings where this screen supplies nothing; keyType
        // must be present in the intent or the !! throws.
        ServiceGenerator.createService(ApiClient::class.java).getPackageList(
            "",
            intent.getStringExtra(keyType)!!,
            date,
            guide,
            preferences.getString("USER_ID", "")!!,
            "",
            time,
            "",
            "",
            cityName,
            cityId,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        ).enqueue(object : CallBack(this, false) {

            // On a network failure the list stays empty; only the snackbar tells the user.
            override fun onCallFailure(t: Throwable) {
                root.showSnakbar(serverError)
                t.printStackTrace()
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
            }

            // Only this path hides recyclerview; the other failures leave its visibility
            // unchanged.
            override fun onStatusFailure(status: String, errorMessage: String) {
                root.showSnakbar(errorMessage)
                recyclerview.visibility = View.GONE
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
            }

            override fun onServerFailure(errorMessage: String) {
                root.showSnakbar(errorMessage)
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
            }

            override fun onStatusSuccess(
                data: List<Map<*, *>>,
                errorMessage: String

            ) {
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
                // A new list is built on each success, and map is used only for its side effect of
                // filling it. A missing key becomes the text "null" through toString, and price,
                // total_price and originalPrice all come from rate_per_hour.
                tourlist = mutableListOf<TourModel>()
                data.map { it ->
                    tourlist?.also { list ->
                        list.add(TourModel(id = it["id"].toString(), name = it["tr_name"].toString(),
                                description = it["tr_short_description"].toString(), price = it["rate_per_hour"].toString(),
                                image = ApiClient.PACKAGE_IMAGE_URL + it["tr_image"], rating = it["rating"].toString(),
                                date = it["tr_date_from"].toString(), toDate = it["tr_date_to"].toString(),
                                start_time = it["tr_boading_time"].toString(), "", type = intent.getStringExtra(keyType),
                                likeUnlike = it["like_unlike"].toString(), total_price = it["rate_per_hour"].toString(), originalPrice = it["rate_per_hour"].toString(),noOfDays = it["tr_no_of_days"].toString(),
                                companyName = it["company_name"].toString()))
                    } }
                    // Shown again in case an earlier status failure had hidden it.
                    recyclerview.visibility = View.VISIBLE
                // The search view filters through this adapter, so typed text only takes effect
                // once a response has arrived. A new response is filtered by the query shown.
                adapter = TourAdapter(this@FoodWine, tourlist!!)
                    recyclerview.adapter = adapter
                adapter?.filter?.filter(searchview.query)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Only the animation is restarted; visibility is unchanged, so a hidden placeholder stays
        // hidden.
        shimmer_view_container.startShimmer()
    }

    override fun onPause() {
        // The animation stops before the superclass pauses the activity.
        shimmer_view_container.stopShimmer()
        super.onPause()
    }

    companion object {
        /**
         * Intent extra keys: keyTitle names the screen, and keyType selects the tour type sent
         * with each request and stored in each TourModel.
         */
        const val keyTitle = "keyTitle"
        const val keyType = "keyType"
    }
}
