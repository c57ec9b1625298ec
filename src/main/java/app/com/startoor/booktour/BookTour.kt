/*
 * Shows the popular tour packages for the current city and opens the screens for each kind of
 * tour. On create, the stored city name and id are read from preferences and used for the first
 * fetch, then the fixed labels are swapped for localized text. getTourList shows a shimmer
 * placeholder and empties the list, then queues the request. Each of its four callbacks stops and
 * hides the shimmer, and a success fills both the tour list and the image slider. Picking a new
 * city through SelectCityActivity runs the same fetch again and updates the header.
 */
package app.com.startoor.booktour

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager

import app.com.startoor.R
import app.com.startoor.adapter.TourAdapter
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.FragmentImageSlider
import app.com.startoor.common.Notification
import app.com.startoor.common.SelectCityActivity
import app.com.startoor.extras.REQUEST_PICK
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.models.TourModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import kotlinx.android.synthetic.main.activity_book_tour.*

class BookTour : DrawerActivity() {

    // Badge inside the notification action view. It is null until onCreateOptionsMenu sets it, and
    // onUpdateNotificationCount dereferences it with !!.
    var txtNotification: TextView?=null
    val TAG = "BookTour"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_tour)
        findViews()
        setLanguageValues()
    }

    // Each label's layout text is turned into a key with toLanguageKey and replaced by the
    // localized value. The button's text is passed as it is, without that conversion.
    fun  setLanguageValues() {

        txtPersonalTour.text = getLanguageValue(txtPersonalTour.text.toLanguageKey())
        txtSightseeing.text = getLanguageValue(txtSightseeing.text.toLanguageKey())
        txtFoodWine.text = getLanguageValue(txtFoodWine.text.toLanguageKey())
        btnChangeCity.text = getLanguageValue(btnChangeCity.text.toString())
        // The header joins the localized "Most Popular" with the stored city name, which is an
        // empty string if none is stored.
        txtMostPopular.text = "${getLanguageValue("Most Popular")} : ${preferences.getString("currentCityName", "")!!}"
    }

    // Besides wiring the click handlers, this starts the first fetch. Missing preferences give
    // empty strings for the name and id.
    private fun findViews() {
        val cityName = preferences.getString("currentCityName", "")!!
        val cityId = preferences.getString("currentCityID", "")!!
        getTourList(cityName,cityId)

        btnChangeCity.setOnClickListener {
            startActivityForResult(Intent(this,SelectCityActivity::class.java), REQUEST_PICK)
        }
        // "Yes" opens scheduling for a private tour. "No" opens FoodWine with keyType "6" and a
        // walking-tour title, while the food button below uses keyType "1".
        txtPersonalTour.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(getLanguageValue("Confirmation"))
                .setMessage(getLanguageValue("Do you want to book private tour with vehicle?"))
                .setPositiveButton(getLanguageValue("Yes")) { _, _ ->
                    startActivity(Intent(this@BookTour, SchedulePersonalTour::class.java))
                }
                .setNegativeButton(getLanguageValue("No")) { _, _ ->
                    startActivity(Intent(this@BookTour, FoodWine::class.java).putExtra("keyType","6").putExtra("keyTitle",getLanguageValue("Walking tour")))

                }
                .show()
        }
        txtSightseeing.setOnClickListener {
            startActivity(Intent(this, SightSeeing::class.java))
        }
        txtFoodWine.setOnClickListener {
            startActivity(Intent(this,FoodWine::class.java).putExtra("keyType","1").putExtra("keyTitle",getLanguageValue("Wine&Food Tour")))
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the city picker are handled here. A cancelled pick leaves the current
        // list and header as they are.
        if (requestCode == REQUEST_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK, a missing "city" or "cityId" extra throws because of !!.
                val cityName = data!!.getStringExtra("city")!!
                val cityId = data!!.getStringExtra("cityId")!!
                getTourList(cityName,cityId)

                // The header takes the name returned by the picker, while setLanguageValues reads
                // the name stored in preferences.
                txtMostPopular.text = "${getLanguageValue("Most Popular")} : $cityName"

            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_tour, menu)
        val item = menu!!.findItem(R.id.action_notification)
        val actionView = MenuItemCompat.getActionView(item)
        txtNotification = actionView.findViewById(R.id.cart_badge) as TextView?
        onUpdateNotificationCount()
        // A custom action view does not raise the menu item's click itself, so its click is passed
        // on to onOptionsItemSelected.
        actionView.setOnClickListener {
            onOptionsItemSelected(item)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onUpdateNotificationCount() {
        super.onUpdateNotificationCount()
        notificationBadge = preferences.getInt("NOTIFICATION_COUNT_USER", 0)
        Log.e(TAG, "onUpdateNotificationCount : $notificationBadge")
        // A count of 0 hides the badge. Any other count shows at most 99, so a count of 150 shows
        // "99".
        if (notificationBadge == 0)
            txtNotification!!.visibility = View.GONE
        else {
            txtNotification!!.text = Math.min(notificationBadge, 99).toString()
            txtNotification!!.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {

            R.id.action_notification -> startActivity(Intent(this, Notification::class.java))
        }
        // Returns true for every item, so each item counts as handled.
        return true
    }

    private fun getTourList(cityName: String, cityId: String) {
        shimmer_view_container.visibility= View.VISIBLE
        shimmer_view_container.startShimmer()
        // An empty adapter is set first, so the previous city's tours are not shown while loading.
        recyclerview.adapter = TourAdapter(this,ArrayList())
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // The token comes from preferences and is an empty string when none is saved.
        val token = preferences.getString("USER_LOGIN_TOKEN","")!!
        apiService.popularPackages(cityName,cityId,token).enqueue(object : CallBack(this,false){
            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(root, serverError)
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility= View.GONE
            }

            override fun onServerFailure(errorMessage: String) {
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility= View.GONE
                showSnakbar(root, errorMessage)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility= View.GONE

                val tourlist: ArrayList<TourModel> = arrayListOf()
                val imageList: ArrayList<String> = arrayListOf()
                data.forEach {
                    // Each map entry becomes a TourModel. rate_per_hour fills the rate, a later
                    // positional field and originalPrice. A missing key gives the text "null",
                    // because toString on a null value returns "null".
                    tourlist.add(TourModel(it["id"].toString(), it["tr_name"].toString(), it["tr_short_description"].toString(), it["rate_per_hour"].toString(), ApiClient.PACKAGE_IMAGE_URL+it["tr_image"], it["rating"].toString(),
                        it["tr_date_from"].toString(), it["tr_date_to"].toString(), it["tr_boading_time"].toString(),"", it["tr_type"].toString(), it["like_unlike"].toString(), it["rate_per_hour"].toString(),
                        companyName = it["company_name"].toString(), noOfDays = it["tr_no_of_days"].toString(),originalPrice = it["rate_per_hour"].toString() ))
                    // A missing "tr_image" key counts as no image.
                    if ((it["tr_image"] ?: "").toString().isNotEmpty()){
                        imageList.add(ApiClient.PACKAGE_IMAGE_URL+it["tr_image"])
                    }
                }
                // The slider is shown only when at least one package has a non-empty image,
                // otherwise its container is hidden.
                if (imageList.isNotEmpty()){
                    val fragmentImageSlider = FragmentImageSlider.newInstance(imageList)
                    val fragmentTransaction = supportFragmentManager.beginTransaction()
                    fragmentTransaction.replace(com.tnt.user.R.id.sliderContainer, fragmentImageSlider)
                    // commitAllowingStateLoss lets the replacement go through even if the response
                    // arrives after the activity's state was saved.
                    fragmentTransaction.commitAllowingStateLoss()
                    sliderContainer.visibility= View.VISIBLE
                }
                else{
                    sliderContainer.visibility= View.GONE
                }
                // The layout manager is set here on success. The empty adapters set elsewhere are
                // attached without one.
                recyclerview.layoutManager = LinearLayoutManager(this@BookTour)
                recyclerview.adapter = TourAdapter(this@BookTour,tourlist)
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(root, errorMessage)
                // On a failure status the slider is hidden and the list is emptied, so no earlier
                // results remain visible.
                sliderContainer.visibility= View.GONE
                recyclerview.adapter = TourAdapter(this@BookTour,ArrayList())
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility= View.GONE
            }

        })
    }
    override fun onResume() {
        super.onResume()
        // The shimmer animation restarts on every resume, even while its container is hidden, and
        // stops again in onPause.
        shimmer_view_container.startShimmer()
    }

    override fun onPause() {
        shimmer_view_container.stopShimmer()
        super.onPause()
    }
}
