/*
 * Shows the details of one tour, picked by the id and type in the launching intent, and leads into
 * booking it. onResume loads the tour through getPackageDetails, whose success callback builds
 * tourModel, fills the time, pickup and drop-off spinners and the other views, and enables the
 * book button only when available dates came back. Every click handler bound in findViews waits
 * for tourModel to be non-null. Booking writes the spinner choices into tourModel, asks TourRepo
 * for availability by time and opens TourAvailableDates for a result; onActivityResult then opens
 * the passenger dialog, which leads to ConfirmBooking.
 */
package app.com.startoor.booktour

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import app.com.startoor.R
import app.com.startoor.adapter.FacilityAdapter
import app.com.startoor.common.ConfirmBooking
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.FragmentImageSlider
import app.com.startoor.common.FragmentReview
import app.com.startoor.common.WebViewActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.cruise.DialogAdultChildPassenger
import app.com.startoor.extras.REQUEST_CODE_AVAILABILITY_FOODWINE
import app.com.startoor.extras.openDescriptionDialog
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.stringToFloat
import app.com.startoor.extras.timeAmPm
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.extras.toNonNull
import app.com.startoor.extras.utcDateToLocalDate
import app.com.startoor.models.CruiseRoomModel
import app.com.startoor.models.FacilityModel
import app.com.startoor.models.ModelAvailCal
import app.com.startoor.models.ModelAvailability
import app.com.startoor.models.PairModel
import app.com.startoor.models.TourModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.GenericClass
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.repo.TourRepo
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_food_wine_details.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * State lives in fields filled by the details callback and read later by the click handlers and
 * the booking flow.
 */
class FoodWineDetails : DrawerActivity() {

    /**
     * Null until the details reply arrives; every click handler checks it first, and the book
     * handler writes the chosen pickup, drop-off and times into it before it goes to
     * ConfirmBooking.
     */
    var tourModel: TourModel? = null
    var facilityList: MutableList<FacilityModel>? = null
    var imageList: ArrayList<String>? = null
    /**
     * Like state as the server sends it, "1" or "0"; the like button sends the opposite, so "1"
     * sends "0".
     */
    var likePackage = "0"
    /**
     * Rebuilt on each details load; while it is empty the book button stays disabled.
     */
    var availabilityList = ArrayList<ModelAvailCal>()
    /**
     * Set on any return from a started activity, whatever its request code or result.
     */
    var fromActivityResult = false
    val TAG = "FoodWineDetails"
    /**
     * Destination coordinates for the map link; they stay empty until details load and pass
     * through toNonNull.
     */
    var lat = ""
    var lng = ""
    /**
     * Full description for txtDescription and the read-more dialog, set from tr_description.
     */
    var longDescription = ""
    /**
     * Landmark names with empty ids; DialogLandmarks is opened only when this holds at least one.
     */
    var landmarkList = arrayListOf<PairModel>()
    var tourId = ""
    var tourType = ""
    /**
     * Each port list backs its spinner's adapter, so a spinner position indexes the same entry
     * here; both are cleared and refilled on every load.
     */
    val endPortList = arrayListOf<PairModel>()
    val startPortList = arrayListOf<PairModel>()

    /**
     * Intent extra keys the launcher must set; onResume and onNewIntent read them with !!, so a
     * missing extra throws.
     */
    companion object {
        const val keyType = "keyType"
        const val tourIdKey = "tourIdKey"
    }

    /**
     * Fetching is left to onResume so it also runs after onNewIntent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_wine_details)
        setTitleOnly(getLanguageValue("Tour Details"))
        useBackButton()
        findViews()
    }

    override fun onResume() {
        super.onResume()
        // After returning from the availability screen, onActivityResult has set this flag, and
        // the details are not fetched again, so the selected times and locations stay in place.
        // Only a new intent for another tour resets the flag; other later resumes also skip the
        // fetch.
        if (!fromActivityResult) {
            tourId = intent.getStringExtra(tourIdKey)!!
            tourType = intent.getStringExtra(keyType)!!
            getPackageDetails(tourId)
        }
    }

    /**
     * Binds the click handlers and translates labels; it reads no tour data itself, so it runs
     * before details arrive, and onNewIntent calls it again.
     */
    fun findViews() {
        setLanguageValues()
        btnReadMore.setSafeOnClickListener {
            if (tourModel != null)
                openDescriptionDialog(longDescription, getLanguageValue("Description"), this)
        }
        btnViewLandmarks.setSafeOnClickListener {
            if (landmarkList.isNotEmpty())
                DialogLandmarks(this).create(landmarkList)
        }
        imgLike.setSafeOnClickListener {
            if (tourModel != null) {
                // Sends the toggled value; the state changes only when the server's reply sets it
                // in likeUnlikePackage.
                likeUnlikePackage(tourModel!!.id, if (likePackage == "1") "0" else "1")
            }
        }
        btnCancelPolicy.setSafeOnClickListener {
            if (tourModel != null) {
                // The cancellation page URL carries the tour id, the stored login token and user
                // id (empty strings when not stored) and a fixed type of 1.
                val url = ApiClient.CANCEL_TC_TOUR_URL + "?trip_id=" + tourModel!!.id + "&ltoken=" +
                        preferences.getString(USER_LOGIN_TOKEN, "") + "&u_id=" + preferences.getString(USER_ID, "") + "&type=1"
                val i = Intent(this, WebViewActivity::class.java)
                i.putExtra("titleKey", getLanguageValue("Cancellation policy"))
                i.putExtra("urlKey", url)
                startActivity(i)
            }
        }
        imgShare.setSafeOnClickListener {
            // Shares the main image with the name, the price as shown in txtAdultPrice and the
            // description after Html.fromHtml turns its tags into text.
            if (tourModel != null) share(tourModel!!.image, "Tour Name : ${tourModel!!.name}\nPrice : ${txtAdultPrice.text}\n\n${Html.fromHtml(tourModel!!.description)}")
        }
        btnBookNow.text = getLanguageValue(btnBookNow.text.toString())
        txtMap.text = getLanguageValue(txtMap.text.toString())
        // TourRepo reports through this listener: a received list opens TourAvailableDates for a
        // result, handled in onActivityResult under the same request code; a failure shows a
        // snackbar.
        val listener = object : TourRepo.TourListener {
            override fun onReceiveAvailability(list: ArrayList<ModelAvailCal>) {
                startActivityForResult(
                    Intent(this@FoodWineDetails, TourAvailableDates::class.java)
                        .putParcelableArrayListExtra("availabilityKey", list),
                    REQUEST_CODE_AVAILABILITY_FOODWINE
                )
            }

            override fun onFailure(errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }
        }
        // Created once per findViews call and captured by the book handler below.
        val tourRepo = TourRepo(this, listener)
        btnBookNow.setSafeOnClickListener {
            if (tourModel != null) {
                Log.e(TAG, spnrPickUpLocation.selectedItemPosition.toString())
                Log.e(TAG, spnrDropLocation.selectedItemPosition.toString())
                // A spinner with no items reports position -1, so the tour keeps its earlier
                // address; any other position indexes startPortList, the list behind the adapter.
                if (spnrPickUpLocation.selectedItemPosition != -1)
                    tourModel!!.address = startPortList[spnrPickUpLocation.selectedItemPosition].id
                if (spnrDropLocation.selectedItemPosition != -1)
                    tourModel!!.dropaddress = endPortList[spnrDropLocation.selectedItemPosition].id
                val model = spnrTime.selectedItem as PairModel?
                if (model != null) {
                    // the time item id holds "start,end"
                    val time = model.id.split(",")
                    // Example: an id of "09:00,11:00" stores start "09:00" and end "11:00" on
                    // tourModel and sends both to TourRepo; with no time item, empty strings are
                    // sent.
                    tourModel!!.start_time = time[0]
                    tourModel!!.end_time = time[1]
                    tourRepo.getAvailabilityByTime(tourModel!!.id, time[0], time[1])
                } else tourRepo.getAvailabilityByTime(tourModel!!.id, "", "")
            }
        }

        txtMap.setSafeOnClickListener {
            if (tourModel != null) {
                // Hands a maps URL with the destination set to lat,lng to any app that handles
                // ACTION_VIEW.
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr=$lat,$lng")
                )
                startActivity(intent)
            }
        }
    }


    /**
     * Requests the tour with the stored user id and token. CallBack routes the reply into one of
     * four hooks; the server, call and status failures only show a snackbar and leave tourModel
     * and the views as they were.
     */
    private fun getPackageDetails(package_id: String) {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val user_id = preferences.getString(USER_ID, "")!!
        val token = preferences.getString(USER_LOGIN_TOKEN, "")!!
        val call = apiService.packageDetails(package_id, user_id, token)
        call.enqueue(object : CallBack(this) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(root, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                showSnakbar(root, serverError)
                t.printStackTrace()
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // Only the first entry is read, so an empty data list throws here; the list casts
                // below likewise expect each list key to be present.
                val details = data[0] as Map<String, Any?>
                val id = details["id"].toString()
                val name = details["tr_name"].toString()
                val shortDescription = details["tr_short_description"].toString()
                val longDescription = ""
                val image = ApiClient.PACKAGE_IMAGE_URL + details["tr_image"]
                val rating = details["rating"].toString()
                val fromDate = details["tr_date_from"].toString()
                val toDate = details["tr_date_to"].toString()
                // The type comes from the intent, not from the reply.
                val type = tourType
                val like_unlike = details["like_unlike"].toString()
                // adultPrice, rate_per_hour and actualPrice all read rate_per_hour, so the shown
                // adult price and the model's original price hold one value.
                val adultPrice = details["rate_per_hour"].toString()
                val rate_per_hour = details["rate_per_hour"].toString()
                val actualPrice = details["rate_per_hour"].toString()
                val childPrice = details["tr_child_price"].toString()
                val no_of_days = details["tr_no_of_days"].toString()
                val company_name = details["company_name"].toString()
                val v_type_name = details["tr_vtypename"].toString()
                tourModel = TourModel(
                    id,
                    name,
                    shortDescription,
                    longDescription,
                    image,
                    rating,
                    fromDate,
                    toDate,
                    "",
                    "",
                    type,
                    like_unlike,
                    adultPrice,
                    adultPrice = rate_per_hour,
                    noOfDays = no_of_days,
                    originalPrice = actualPrice,
                    childPrice = childPrice,
                    companyName = company_name
                )
                // Each slot becomes a PairModel whose id joins the raw start and end with a comma,
                // split again in the book handler, and whose label formats both ends with
                // timeAmPm.
                val time_list = arrayListOf<PairModel>()
                for (item in details["available_times"] as List<Map<String, String>>)
                    time_list.add(
                        PairModel(
                            item["tour_avl_time"] + "," + item["tour_avl_time_end"],
                            "${timeAmPm(item["tour_avl_time"].toString())} to ${timeAmPm(
                                item["tour_avl_time_end"].toString()
                            )}"
                        )
                    )
                // Cleared before refilling so a reload does not append a second copy of the ports.
                startPortList.clear()
                for (item in details["tour_pickup"] as List<Map<String, String>>)
                    startPortList.add(PairModel(item["id"].toString(), item["pickup_location"].toString()))
                endPortList.clear()
                for (item in details["tour_dropoff"] as List<Map<String, String>>)
                    endPortList.add(PairModel(item["id"].toString(), item["drop_location"].toString()))
                // The adapters wrap these same list objects, which keeps spinner positions and
                // list indexes aligned.
                spnrPickUpLocation.adapter = ArrayAdapter(this@FoodWineDetails, R.layout.row_spinner_item, R.id.text1, startPortList)
                spnrDropLocation.adapter = ArrayAdapter(this@FoodWineDetails, R.layout.row_spinner_item, R.id.text1, endPortList)
                spnrTime.adapter = ArrayAdapter(this@FoodWineDetails, R.layout.row_spinner_item, R.id.text1, time_list)
                txtTime.text = "${getLanguageValue("Select time")} : "
                // The currency code is prepended to the price with no separator.
                txtAdultPrice.text = preferences.getString(CURRENCY_CODE, "") + tourModel!!.adultPrice
                txtChildPrice.text = preferences.getString(CURRENCY_CODE, "") + tourModel!!.childPrice
                txtShortDescription.text = tourModel!!.description
                txtVehicleDetails.text = "${getLanguageValue("Vehicle type")} : ${details["tr_vtypename"]}"
                txtPackageName.text = tourModel!!.name
                // An empty rating shows zero stars.
                ratingbar.rating = if (tourModel!!.rating.isNotEmpty()) stringToFloat(tourModel!!.rating) else 0f
                tourModel?.taxCalAmount = details["cal_amount"].toString()
                tourModel?.taxName = details["tax_name"].toString()
                tourModel?.taxPer = details["tax_val"].toString()

                // With tr_no_of_days "1" the text is "1D"; with "3" nights are 3 - 1 = 2, giving
                // "2N . 3D". Any other value that is not a number throws in toInt, and an empty
                // value leaves the text empty.
                if (details["tr_no_of_days"].toString().isNotEmpty())
                    if (details["tr_no_of_days"].toString() == "1")
                        txtDays.text = "${details["tr_no_of_days"]}D"
                    else {
                        val numofNights = details["tr_no_of_days"].toString().toInt() - 1
                        txtDays.text = "${numofNights}N . ${details["tr_no_of_days"]}D"
                    }
                else txtDays.text = details["tr_no_of_days"].toString()

                // Qualified because the local longDescription declared above shadows the field.
                this@FoodWineDetails.longDescription = details["tr_description"].toString()
                txtDescription.text = this@FoodWineDetails.longDescription
                tourModel!!.maxPerson = details["tr_capacity"].toString()
                // Stored so the next like tap sends the opposite value.
                likePackage = details["like_unlike"].toString()
                likeImageChange(details["like_unlike"].toString())
                lat = details["latitude"].toString().toNonNull()
                lng = details["longitude"].toString().toNonNull()
                // Fresh lists on each load, so entries from an earlier tour are dropped.
                imageList = ArrayList()
                facilityList = ArrayList()
                availabilityList = ArrayList()
                for (i in details["images"] as List<Map<String, String>>)
                    imageList!!.add(ApiClient.PACKAGE_IMAGE_URL + i["tour_images"])
                if (imageList!!.isNotEmpty()) {
                    // commitAllowingStateLoss avoids the exception a plain commit throws when the
                    // reply lands after the activity saved its state; the slider shows only with
                    // at least one image.
                    supportFragmentManager.beginTransaction().replace(R.id.sliderContainer, FragmentImageSlider.newInstance(imageList!!)).commitAllowingStateLoss()
                    sliderContainer.visibility = View.VISIBLE
                } else sliderContainer.visibility = View.GONE
                landmarkList = ArrayList()
                // Landmarks carry only a name; their ids are left empty.
                for (i in details["tour_landmark"] as List<Map<String, String>>)
                    landmarkList.add(PairModel("", i["landmark"].toString()))
                for (i in details["facility_image"] as List<Map<String, String>>)
                    facilityList!!.add(FacilityModel(i["facility_id"].toString(), i["facility_name"].toString(), ApiClient.FACILITIES_IMAGE_URL + i["facility_img"]))
                // With no facilities the header and its divider are hidden.
                if (facilityList?.isEmpty() == true) {
                    viewFacilities.visibility = View.GONE
                    txtFacilities.visibility = View.GONE
                }
                recylerviewFacilites.adapter = FacilityAdapter(this@FoodWineDetails, facilityList!!)
                // available_dates is a list of maps; each key of each map becomes one
                // ModelAvailCal holding the key as text and its entries, whose start_date goes
                // through utcDateToLocalDate.
                for (i in details["available_dates"] as List<Map<String, Any>>) {
                    for (key in i.keys) {
                        val availabilities = i[key] as List<Map<String, String>>
                        val avl_list = arrayListOf<ModelAvailability>()
                        for (avl in availabilities) {
                            val avl_id = avl["id"].toString()
                            val avl_date = utcDateToLocalDate(avl["start_date"].toString())
                            val avl_capacity = avl["capacity"].toString()
                            avl_list.add(ModelAvailability(avl_id, avl_date, avl_capacity))
                        }
                        availabilityList.add(ModelAvailCal(key.toString(), avl_list))
                    }
                }
                // The review fragment gets the tour id and type and false, and is replaced on
                // every load.
                supportFragmentManager.beginTransaction().replace(R.id.reviewContainer, FragmentReview.newInstance(tourModel!!.id, tourModel!!.type, false)).commitAllowingStateLoss()
                // Booking is possible only when at least one date group was parsed.
                btnBookNow.isEnabled = availabilityList.isNotEmpty()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(root, errorMessage)
            }
        })
    }

    /**
     * "0" shows the unlike icon; any other text, including "null" from a missing value, shows the
     * like icon.
     */
    fun likeImageChange(like: String) {
        if (like == "0")
            Glide.with(this).load(R.drawable.unlike).into(findViewById(R.id.imgLike) as ImageView)
        else
            Glide.with(this).load(R.drawable.like).into(findViewById(R.id.imgLike) as ImageView)
    }


    /**
     * Returns true for every item; only the home button acts, by going back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

    /**
     * Sends the wanted state with the stored user id and token; the parameter shadows the field,
     * hence this@ below. An HTTP error shows the response message, status "1" takes
     * data[0]["type"] as the new state and redraws the icon, other statuses show the body's
     * message, and a failed call shows serverError.
     */
    private fun likeUnlikePackage(packageId: String?, likePackage: String) {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        val user_id = preferences.getString(USER_ID, "")!!
        val token = preferences.getString(USER_LOGIN_TOKEN, "")!!
        val call = apiService.packageLikeUnlike(packageId!!, user_id, likePackage, token)
        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (!response.isSuccessful) {
                    showSnakbar(root, response.message())
                } else {
                    if (response.body()!!.status == "1") {
                        this@FoodWineDetails.likePackage = response.body()!!.data[0]["type"].toString()
                        likeImageChange(this@FoodWineDetails.likePackage)
                    } else showSnakbar(root, response.body()!!.message)

                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                showSnakbar(root, serverError)
            }
        })
    }

    /**
     * Toggles the full description and sets the button to "Read less" while it is visible and
     * "Read more" while hidden.
     */
    fun descriptionVisible() {
        txtDescription.visibility = if (txtDescription.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        btnReadMore.text = if (txtDescription.visibility == View.VISIBLE) getLanguageValue("Read less") else getLanguageValue("Read more")
    }

    /**
     * The flag is set before the checks, so even a cancelled pick keeps onResume from reloading;
     * only an OK result from the availability screen with data and a loaded tour goes on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fromActivityResult = true
        if (requestCode == REQUEST_CODE_AVAILABILITY_FOODWINE && resultCode == Activity.RESULT_OK && data != null && tourModel != null) {
            Log.e(TAG, "address : ${tourModel!!.address}")
            Log.e(TAG, "dropaddress : ${tourModel!!.dropaddress}")
            // The chosen slot arrives under the key "aavailability"; !! throws if it is absent.
            val availability = data.getParcelableExtra<ModelAvailability>("aavailability")!!
            // The room model carries the slot id, the slot capacity and the tour's adult and child
            // prices; its other fields stay empty.
            val room = CruiseRoomModel(availability.id, "", "", availability.capacity, "", tourModel!!.adultPrice, tourModel!!.childPrice, "", "", "", "", "")

            // The passenger dialog returns a filled room model; each confirm starts ConfirmBooking
            // with it, tourModel with the pickup, drop-off and times set in the book handler, tour
            // type "1" and the slot.
            DialogAdultChildPassenger(this, object : DialogAdultChildPassenger.ClickListener {
                override fun onClicked(roomModel: CruiseRoomModel) {
                    Log.e(TAG, "address : ${tourModel!!.address}")
                    Log.e(TAG, "dropaddress : ${tourModel!!.dropaddress}")
                    startActivity(
                        Intent(this@FoodWineDetails, ConfirmBooking::class.java)
                            .putExtra(ConfirmBooking.roomModelKey, roomModel)
                            .putExtra(ConfirmBooking.tourModelKey, tourModel)
                            .putExtra(ConfirmBooking.tourTypeKey, "1")
                            .putExtra(ConfirmBooking.availabilityModelKey, availability)
                    )
                }
            }).create(room)
        }
    }

    /**
     * Each label's current text is turned into a key by toLanguageKey and replaced by
     * getLanguageValue's result for that key.
     */
    fun setLanguageValues() {
        txtFacilities.text = getLanguageValue(txtFacilities.text.toString().toLanguageKey())
        btnReadMore.text = getLanguageValue(btnReadMore.text.toString().toLanguageKey())
        btnViewLandmarks.text = getLanguageValue(btnViewLandmarks.text.toString().toLanguageKey())
        txtMap.text = getLanguageValue(txtMap.text.toString().toLanguageKey())
        btnCancelPolicy.text = getLanguageValue(btnCancelPolicy.text.toString().toLanguageKey())
        adultPrice.text = getLanguageValue(adultPrice.text.toString().toLanguageKey())
        childPrice.text = getLanguageValue(childPrice.text.toString().toLanguageKey())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // onResume fetches the tour of this new intent
        setIntent(intent)
        // Reload state when the id or the type differs from the current ones. An intent without a
        // tour id throws.
        if (intent?.getStringExtra(tourIdKey)!! != tourId || intent.getStringExtra(keyType) != tourType) {
            tourId = intent.getStringExtra(tourIdKey)!!
            tourType = intent.getStringExtra(keyType)!!
            // a slot picked for the old tour no longer holds back the fetch in onResume
            fromActivityResult = false
            Log.e(TAG, "id $tourId key $tourType")
            // This re-binds listeners only.
            findViews()
        }

    }

}
