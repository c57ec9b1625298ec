/*
 * Shows the details of one day cruise and lets the user go on to book it. Every onResume, and
 * every onNewIntent, reads the cruise id, cruise type and booking type from the intent and calls
 * findViews. findViews starts an asynchronous details request and then sets up labels, price rows
 * and click handlers. The success callback turns the first record of the response into lists of
 * facilities, availability groups, landmarks and images, builds a TourModel, stores it in
 * tourModel and fills the views from it. The handlers read that field, so they act only after a
 * response with data; Book now hands the model and its availability to TourAvailableDates.
 */
package app.com.startoor.cruise

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import app.com.startoor.R
import app.com.startoor.adapter.FacilityAdapter
import app.com.startoor.booktour.DialogLandmarks
import app.com.startoor.booktour.TourAvailableDates
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.FragmentImageSlider
import app.com.startoor.common.FragmentReview
import app.com.startoor.common.WebViewActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.serverError
import app.com.startoor.extras.setDescriptionText
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.stringToFloat
import app.com.startoor.extras.timeAmPm
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.extras.toNonNull
import app.com.startoor.extras.utcDateToLocalDate
import app.com.startoor.models.FacilityModel
import app.com.startoor.models.ImageModel
import app.com.startoor.models.ModelAvailCal
import app.com.startoor.models.ModelAvailability
import app.com.startoor.models.PairModel
import app.com.startoor.models.TourModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_day_cruise_package_details.*

class DayCruisePackageDetails: DrawerActivity() {

    // Extra names read from the launching intent; cruiseTypeKey and dayCruiseBookTypeKey are also
    // the names under which Book now forwards the same values to TourAvailableDates.
    companion object {
        const val cruiseIdKey = "cruiseIdKey"
        const val cruiseTypeKey = "cruiseTypeKey"
        const val dayCruiseBookTypeKey = "dayCruiseBookTypeKey"

    }

    val TAG: String = this::class.java.simpleName
    // Null until a success response with at least one record arrives; each later fetch on resume
    // replaces it with a newly built model.
    var tourModel: TourModel? = null
    // Each of these three is the empty string when its extra is missing; an empty cruiseId is
    // still sent to the server as the package id.
    var cruiseId = ""
    var cruiseType = ""
    // "2" selects whole-cruise pricing; any other value, empty included, selects separate adult
    // and child prices.
    var dayCruiseBookType = ""

    // Stores the new intent so that the onResume that follows reads the same extras; findViews
    // runs there again, so the details request is sent from both methods.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        cruiseId = intent?.getStringExtra(cruiseIdKey) ?: ""
        cruiseType = intent?.getStringExtra(cruiseTypeKey) ?: ""
        dayCruiseBookType = intent?.getStringExtra(dayCruiseBookTypeKey) ?: ""
        findViews()
    }

    override fun onResume() {
        super.onResume()
        // The activity's own intent is re-read on every resume, so a detail screen brought back to
        // front refetches and redraws; onNewIntent sets the new intent, so this reads its extras.
        cruiseId = intent.getStringExtra(cruiseIdKey) ?: ""
        cruiseType = intent.getStringExtra(cruiseTypeKey) ?: ""
        dayCruiseBookType = intent.getStringExtra(dayCruiseBookTypeKey) ?: ""
        findViews()
    }

    // Only inflates the layout and sets the title and back button; loading waits for onResume,
    // which has the extras.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_day_cruise_package_details)
        setTitleOnly(getLanguageValue("Cruise Details"))
        useBackButton()
    }

    // Returns true for every item, so all menu selections count as handled; only the home item
    // acts, as back.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home->{
                onBackPressed()
            }
        }
        return true
    }

    // The request is only enqueued here and answered after this method returns, so the visibility
    // and listeners set below are in place before the response fills the texts.
    private fun findViews(){
        getPackageDetails(cruiseId)
        setLanguageKeys()
        // Booking type "2" shows only the whole-cruise price label and value; any other value,
        // such as "1" or "", shows the adult and child rows and hides the cruise price.
        if(dayCruiseBookType=="2"){
            txtAdultPrice.visibility = View.GONE
            txtChildPrice.visibility = View.GONE
            adultPrice.visibility = View.GONE
            childPrice.visibility = View.GONE
            cruisePrice.visibility = View.VISIBLE
            txtCruisePrice.visibility = View.VISIBLE
        }else{
            txtAdultPrice.visibility = View.VISIBLE
            txtChildPrice.visibility = View.VISIBLE
            adultPrice.visibility = View.VISIBLE
            childPrice.visibility = View.VISIBLE
            cruisePrice.visibility = View.GONE
            txtCruisePrice.visibility = View.GONE
        }
        // Nothing else here sets txtDate visible, so it stays hidden on this screen.
        txtDate.visibility = View.GONE
        // The handlers below that read tourModel do nothing on a tap before the details response
        // has filled it.
        btnCancelPolicy.setSafeOnClickListener {
            if (tourModel == null) return@setSafeOnClickListener
            // Query values are appended as they are: the model id as trip_id, then the stored
            // login token and user id (empty strings when unset), then type=3; e.g. id 12 gives
            // "...?trip_id=12&ltoken=<token>&u_id=<user>&type=3".
            val url = ApiClient.CANCEL_TC_TOUR_URL+ "?trip_id=" + tourModel!!.id + "&ltoken=" + preferences.getString("USER_LOGIN_TOKEN", "") + "&u_id=" + preferences.getString("USER_ID", "") + "&type=3"
            startActivity(Intent(this, WebViewActivity::class.java).putExtra("titleKey", getLanguageValue("Cancellation policy")).putExtra("urlKey", url))
        }
        btnReadMore.setSafeOnClickListener {
            // The first argument is the line count handed to setDescriptionText: Integer.MAX_VALUE
            // here and 2 for read-less, the same two-line threshold the delayed check in
            // getPackageDetails uses to decide whether read-more appears at all.
            txtDescription.setDescriptionText(Integer.MAX_VALUE, btnReadLess, btnReadMore)
        }
        btnReadLess.setSafeOnClickListener {
            txtDescription.setDescriptionText(2, btnReadLess, btnReadMore)
        }
        btnBookNow.setSafeOnClickListener {
            if (tourModel == null) return@setSafeOnClickListener
            // Logs the whole availability list as JSON at error level on every Book now tap.
            Log.e(TAG, "list : " + Gson().toJson(tourModel!!.availList))
            // Passes the full model, a dayCruise flag of true, both cruise extras under their own
            // key names and the availability groups as a parcelable list.
            startActivity(Intent(this@DayCruisePackageDetails,
                TourAvailableDates::class.java).putExtra("tourModel", tourModel!!).putExtra("dayCruise", true).putExtra(cruiseTypeKey, cruiseType).putExtra(dayCruiseBookTypeKey, dayCruiseBookType).putParcelableArrayListExtra("availabilityKey", tourModel!!.availList))
        }
        txtMap.setSafeOnClickListener {
            if (tourModel == null) return@setSafeOnClickListener
            // The destination is "latitude,longitude"; e.g. 25.2 and 55.3 give daddr=25.2,55.3,
            // and ACTION_VIEW lets the system choose which app opens it.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + tourModel!!.latitude +
                    "," + tourModel!!.longitude))
            startActivity(intent)
        }
        btnViewLandmarks.setSafeOnClickListener {
            // Comparing with true covers a null model, a null list and an empty list at once, so
            // the dialog opens only with at least one landmark.
            if(tourModel?.landmarks?.isNotEmpty() == true) {
                val landmarks = DialogLandmarks(this@DayCruisePackageDetails)
                landmarks.create(tourModel!!.landmarks)
            }
        }
    }

    // Each label's current text is turned into a language key, and the label is replaced with the
    // value looked up for that key.
    private fun setLanguageKeys() {
        btnBookNow.text = getLanguageValue(btnBookNow.text.toLanguageKey())
        txtMap.text = getLanguageValue(txtMap.text.toLanguageKey())
        adultPrice.text = getLanguageValue(adultPrice.text.toLanguageKey())
        childPrice.text = getLanguageValue(childPrice.text.toLanguageKey())
        txtFacilities.text = getLanguageValue(txtFacilities.text.toLanguageKey())
        btnViewLandmarks.text = getLanguageValue(btnViewLandmarks.text.toLanguageKey())
        btnReadMore.text = getLanguageValue(btnReadMore.text.toLanguageKey())
        btnCancelPolicy.text = getLanguageValue(btnCancelPolicy.text.toLanguageKey())
    }

    // A success with an empty data list only shows errorMessage in a snackbar on relContainer and
    // leaves tourModel as it was. With data, only data[0] is read, and it must hold
    // cruise_amenities, cruise_avalibility, cruise_landmark and cruise_img as lists, because a
    // missing key or a value of another type makes the cast throw.
    private fun getPackageDetails(package_id: String) {
        ServiceGenerator.createService(ApiClient::class.java).cruiseDetails(package_id, preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!).enqueue(object : CallBack(this) {
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                if (data.isNotEmpty()) {
                    val cruiseData = data[0]
                    val calendarList: ArrayList<ModelAvailCal> = ArrayList()
                    val facilitiesList: ArrayList<FacilityModel> = ArrayList()
                    var facilityModel: FacilityModel
                    val facilitiesListHashMap = cruiseData["cruise_amenities"] as List<Map<*, *>>
                    for (index in facilitiesListHashMap.indices) {
                        // toString on a missing map value gives the text "null", so absent scalar
                        // fields here and below become "null" strings, not empty ones.
                        val facilityId = facilitiesListHashMap[index]["facility_id"].toString()
                        val facilityName = facilitiesListHashMap[index]["facility_name"].toString()
                        val image = ApiClient.FACILITIES_IMAGE_URL + facilitiesListHashMap[index]["facility_img"].toString()
                        facilityModel = FacilityModel(facilityId, facilityName, image)
                        facilitiesList.add(facilityModel)
                    }
                    // Each element is a map, and each key of it becomes one ModelAvailCal holding
                    // that key's dates, converted with utcDateToLocalDate; e.g.
                    // [{"a":[d1,d2]},{"b":[d3]}] yields two groups, with 2 and 1 dates.
                    val cruisePriceAvailabilityList = cruiseData["cruise_avalibility"] as List<Map<*, *>>
                    for (cruisePriceAvailability in cruisePriceAvailabilityList) {
                        for (key in cruisePriceAvailability.keys) {
                            val availabilityList = cruisePriceAvailability[key] as List<Map<*, *>>
                            val tourAvailability = ArrayList<ModelAvailability>()
                            var tourAvailableDate: ModelAvailability
                            for (availability in availabilityList) {
                                tourAvailableDate = ModelAvailability(availability["id"].toString(), availability["availabilty_date"].toString().utcDateToLocalDate(), availability["capacity"].toString())
                                tourAvailability.add(tourAvailableDate)
                            }
                            calendarList.add(ModelAvailCal(key.toString(), tourAvailability))
                        }
                    }
                    val landmarksList: ArrayList<PairModel> = ArrayList()
                    var landmarksModel: PairModel
                    // Only the location of each landmark is kept; the first PairModel value is
                    // always empty.
                    val landmarksListHashMap = cruiseData["cruise_landmark"] as List<Map<*, *>>
                    for (landmark in landmarksListHashMap) {
                        val location = landmark["location"].toString()
                        landmarksModel = PairModel("", location)
                        landmarksList.add(landmarksModel)
                    }
                    val imagesList: ArrayList<ImageModel> = ArrayList()
                    var imagesModel: ImageModel
                    val imagesListHashMap = cruiseData["cruise_img"] as List<Map<*, *>>
                    for (imageData in imagesListHashMap) {
                        val imageId = imageData["id"].toString()
                        val image = imageData["imagepath"].toString()
                        imagesModel = ImageModel(imageId, image)
                        imagesList.add(imagesModel)
                    }
                    // The main image is inserted at index 0 so the slider starts with it, followed
                    // by cruise_img entries in response order; a main image plus 3 extras gives 4
                    // slides.
                    val mainImage = cruiseData["imagepath"].toString()
                    imagesModel = ImageModel("", mainImage)
                    imagesList.add(0, imagesModel)
                    val id = cruiseData["id"].toString()
                    val cruiseName = cruiseData["name"].toString()
                    val description = cruiseData["description"].toString()
                    val adultPrice = cruiseData["adult_price"].toString()
                    val tourRating = cruiseData["cruise_rating"].toString()
                    val tourDate = cruiseData["availabilty_date"].toString()
                    val subscription = ""
                    val starttime = cruiseData["starttime"].toString()
                    val endtime = cruiseData["endtime"].toString()
                    // The type is fixed as "4" for every cruise and is passed on with the id to
                    // FragmentReview below.
                    val type = "4"
                    val likeStatus = cruiseData["like_unlike"].toString()
                    val totalPrice = cruiseData["totalprice"].toString()
                    val address = cruiseData["startlocation"].toString()
                    val latitude = cruiseData["latitude"].toString()
                    val longitude = cruiseData["longitude"].toString()
                    val dropaddress = cruiseData["endlocation"].toString()
                    // originalPrice and totalPrice both come from totalprice; for booking type "2"
                    // both are replaced below by entire_price.
                    val originalPrice = cruiseData["totalprice"].toString()
                    val taxCalAmount = cruiseData["cal_amount"].toString()
                    val taxName = cruiseData["tax_name"].toString()
                    val totalCapacity = cruiseData["totalcapacity"].toString()
                    val taxPer = cruiseData["tax_val"].toString()
                    val adultPriceAfterDisc = cruiseData["adult_price"].toString()
                    val childPrice = cruiseData["child_price"].toString()
                    val companyName = cruiseData["company_name"].toString()
                    val entireCruisePrice = cruiseData["entire_price"].toString()
                    // The first thirteen arguments are positional and must stay in TourModel's
                    // parameter order; the rest are named.
                    tourModel = TourModel(id, cruiseName, description, adultPrice, mainImage, tourRating, tourDate, subscription, starttime,
                            endtime, type, likeStatus, totalPrice, address = address, latitude = latitude, longitude = longitude, dropaddress = dropaddress,
                            originalPrice = originalPrice, taxCalAmount = taxCalAmount, taxName = taxName, taxPer = taxPer, imageList = imagesList, maxPerson = totalCapacity,
                            landmarks = landmarksList, availList = calendarList, facilityList = facilitiesList, adultPrice = adultPriceAfterDisc,
                            childPrice = childPrice, companyName = companyName, entireCruisePrice = entireCruisePrice)
                    txtTotalCapacity.text = getLanguageValue("Total capacity") + " : " + tourModel!!.maxPerson
                    // With whole-cruise booking, the price fields of the model that Book now
                    // passes on are set to entire_price instead of totalprice.
                    if(dayCruiseBookType == "2"){
                        tourModel!!.originalPrice = cruiseData["entire_price"].toString()
                        tourModel!!.total_price = cruiseData["entire_price"].toString()
                    }
                    txtPickUpLocation.text = tourModel!!.address
                    txtDropLocation.text = tourModel!!.dropaddress
                    txtPackageName.text = tourModel!!.name
                    // An empty rating shows as 0 stars; any other value goes through
                    // stringToFloat.
                    ratingbar.rating = if(tourModel!!.rating.isNotEmpty()) tourModel!!.rating.stringToFloat() else 0F
                    // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API
                    // 24 (N), so older devices use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        txtDescription.text = Html.fromHtml(tourModel!!.description, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        txtDescription.text = Html.fromHtml(tourModel!!.description)
                    }
                    txtPackageName.text = tourModel!!.name
                    txtTime.text = (getLanguageValue("Cruise Time") + " : " + tourModel!!.start_time.timeAmPm() + " " + getLanguageValue("to") + " " + tourModel!!.end_time.timeAmPm())
                    // The map link is shown only when both coordinates are non-empty, the first
                    // check after trimming whitespace.
                    txtMap.visibility = if (tourModel!!.latitude.toNonNull().trim().isNotEmpty() && tourModel!!.longitude.toNonNull().trim().isNotEmpty()) View.VISIBLE else View.GONE
                    txtMap.visibility = if (tourModel!!.latitude.toNonNull().isNotEmpty() && tourModel!!.longitude.toNonNull().isNotEmpty()) View.VISIBLE else View.GONE
                    txtPackageName.text = tourModel!!.name
                    ratingbar.rating = if (tourModel!!.rating.isNotEmpty()) tourModel!!.rating.stringToFloat() else 0F
                    txtDescription.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(tourModel!!.description, Html.FROM_HTML_MODE_COMPACT) else Html.fromHtml(tourModel!!.description)
                    // Book now is enabled when at least one availability group was parsed, even if
                    // that group holds no dates.
                    btnBookNow.isEnabled = tourModel!!.availList.isNotEmpty()
                    // The tax fields are set again from the same three keys the constructor
                    // already used.
                    tourModel!!.taxCalAmount = cruiseData["cal_amount"].toString()
                    tourModel!!.taxName = cruiseData["tax_name"].toString()
                    tourModel!!.taxPer = cruiseData["tax_val"].toString()
                    if (tourModel!!.imageList.isNotEmpty()) {
                        val list = ArrayList<String>()
                        for (model in tourModel!!.imageList) {
                            list.add(model.image)
                        }
                        val fragmentImageSlider = FragmentImageSlider.newInstance(list)
                        // replace puts the new slider in place of any earlier one, so refetches on
                        // each resume do not stack fragments in the container.
                        supportFragmentManager.beginTransaction().replace(R.id.sliderContainer, fragmentImageSlider).commit()
                    } else
                        sliderContainer.visibility = View.GONE
                    // The currency code is prefixed with no separator, e.g. code "USD" and price
                    // "40" show as "USD40".
                    txtAdultPrice.text = "${preferences.getString("CURRENCY_CODE", "")}${tourModel!!.adultPrice}"
                    txtChildPrice.text = "${preferences.getString("CURRENCY_CODE", "")}${tourModel!!.childPrice}"
                    txtCruisePrice.text = "${preferences.getString("CURRENCY_CODE", "")}${tourModel!!.entireCruisePrice}"

                    // A new adapter is built on every response, so the list always shows the
                    // latest facilities.
                    val cruiseFacilityAdapter = FacilityAdapter(this@DayCruisePackageDetails, tourModel!!.facilityList)
                    recylerviewFacilites.setAdapter(cruiseFacilityAdapter)

                    // The facilities heading, divider and list are hidden together when the cruise
                    // has no amenities.
                    if (tourModel?.facilityList?.isEmpty()!!) {
                        viewFacilities.visibility = View.GONE
                        recylerviewFacilites.visibility = View.GONE
                        txtFacilities.visibility = View.GONE
                    } else {
                        viewFacilities.visibility = View.VISIBLE
                        txtFacilities.visibility = View.VISIBLE
                        recylerviewFacilites.visibility = View.VISIBLE
                    }

                    // Reviews are loaded for this cruise's id and its fixed type, replacing any
                    // earlier review fragment.
                    val fragmentReview = FragmentReview.newInstance(tourModel!!.id, tourModel!!.type)
                    supportFragmentManager.beginTransaction().replace(R.id.reviewContainer, fragmentReview).commit()
                } else showSnakbar(relContainer, errorMessage)
                // Show "read more" only once the laid-out description exceeds two lines
                txtDescription.postDelayed(
                        {
                            // Runs one second after every success status, including the empty-data
                            // branch; a TextView reports 0 lines before it is laid out, so the
                            // delay gives the description time to be measured.
                            Log.e(TAG, "in post : " + txtDescription.lineCount)
                            if (txtDescription.lineCount <= 2) {
                                btnReadMore.visibility = View.GONE
                            } else
                                btnReadMore.visibility = View.VISIBLE
                        }, 1000)
            }

            // Status and server failures only show the message on root; tourModel keeps any
            // earlier value, so the buttons still act on the last loaded cruise.
            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(root, errorMessage)
            }

            override fun onServerFailure(errorMessage: String) {
                showSnakbar(root, errorMessage)
            }

            // A failed call shows the generic serverError text, not the exception message, and
            // prints the stack trace.
            override fun onCallFailure(t: Throwable) {
                showSnakbar(root, serverError)
                t.printStackTrace()
            }
        })
    }
}
