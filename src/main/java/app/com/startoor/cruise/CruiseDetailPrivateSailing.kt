/*
 * Shows the details of a private sailing cruise and takes the user into booking it. Whenever the
 * activity resumes or gets a new intent, it reads the cruise id from the intent and fetches the
 * details from the backend. From the response it builds a TourModel and lists of starting and
 * ending ports, then fills the screen with them. Booking runs from Book Now, through a dialog
 * asking for one or several days and a date dialog, to a price check in CruiseRepo. That price
 * plus the per-day skipper charge is written into the shared tourModel, which is passed with the
 * port lists to PortDetailsSelection.
 */
package app.com.startoor.cruise

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.com.startoor.R
import app.com.startoor.adapter.FacilityAdapter
import app.com.startoor.booktour.DialogLandmarks
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.FragmentImageSlider
import app.com.startoor.common.FragmentReview
import app.com.startoor.common.WebViewActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.CalToYMD
import app.com.startoor.extras.convertToDouble
import app.com.startoor.extras.setDescriptionText
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.serverError
import app.com.startoor.extras.stringToFloat
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.extras.toNonNull
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.extras.utcDateToLocalDate
import app.com.startoor.extras.ymdToCal
import app.com.startoor.extras.ymdToDMMY
import app.com.startoor.models.FacilityModel
import app.com.startoor.models.ImageModel
import app.com.startoor.models.ModelAvailCal
import app.com.startoor.models.ModelAvailability
import app.com.startoor.models.PairModel
import app.com.startoor.models.TourModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import kotlinx.android.synthetic.main.activity_cruise_details_sailing_private.*
import java.util.Calendar

class CruiseDetailPrivateSailing : DrawerActivity() {

    var menuLike: MenuItem? = null
    /**
     * Holds the like_unlike value of the last details response and stays "0" until a response
     * arrives.
     */
    var likePackage: String = "0"
    /**
     * Stays null until the first successful details response; later handlers check it or unwrap it
     * with !!.
     */
    var tourModel: TourModel? = null
    /**
     * Read from the intent extra under cruiseIdKey, and empty when that extra is missing.
     */
    var cruiseId: String = ""
    /**
     * Per-day skipper charge. It is taken from the response only when the skipper type extra is
     * "1" and the field is not empty, and is 0.0 otherwise. The price check multiplies it by the
     * number of booked days.
     */
    var skipperCharge: Double = 0.0
    /**
     * Rebuilt on each details response from cruise_endport and handed to PortDetailsSelection.
     */
    var endPortList = ArrayList<PairModel>()
    /**
     * Rebuilt on each details response from cruise_port, and also passed into the TourModel.
     */
    var startingPortList = ArrayList<PairModel>()
    var TAG: String = "CruisePackageDetails"

    companion object {
        /**
         * Intent extra key holding the id of the cruise to load.
         */
        const val cruiseIdKey = "cruiseIdKey"
        /**
         * Intent extra key for the skipper type; only the value "1" makes the skipper charge show
         * and count toward prices.
         */
        const val skipperTypeKey = "skipperType"
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent matters because Android calls onResume after onNewIntent, and onResume reads
        // the id from the activity's intent. Without it, onResume would reload the old cruise.
        setIntent(intent)
        cruiseId = intent?.getStringExtra(cruiseIdKey) ?: ""
        getPackageDetails(cruiseId)
        // Calling findViews again rebinds the listeners and re-reads the skipper type from the new
        // intent.
        findViews()
    }

    override fun onResume() {
        super.onResume()
        cruiseId = intent.getStringExtra(cruiseIdKey) ?: ""
        // Fetches on every resume, so tourModel and the prices are rebuilt from the server each
        // time the user returns. This drops any price written by an earlier price check.
        getPackageDetails(cruiseId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content view must be set before findViews, because the synthetic view properties
        // resolve against it.
        setContentView(R.layout.activity_cruise_details_sailing_private)
        setTitleOnly(getLanguageValue("Cruise Details"))
        useBackButton()

        findViews()
    }

    /**
     * Binds all click handlers, translates labels and applies the skipper type from the current
     * intent. It relies only on the layout, not on loaded data.
     */
    private fun findViews() {

        setLanguageKeys()

        btnViewLandmarks.setSafeOnClickListener {
            // tourModel is set only after getPackageDetails succeeds, so a tap before the details
            // load does nothing, as does an empty landmark list.
            if (tourModel?.landmarks?.isNotEmpty() == true) {
                val dialog = DialogLandmarks(this)
                dialog.create(tourModel!!.landmarks)
            }
        }

        btnReadMore.setSafeOnClickListener {
            // Integer.MAX_VALUE lines shows the whole description; Read Less goes back to two
            // lines, the same limit the line-count check uses after loading.
            txtDescription.setDescriptionText(Integer.MAX_VALUE, btnReadLess, btnReadMore)
        }

        btnReadLess.setSafeOnClickListener {
            txtDescription.setDescriptionText(2, btnReadLess, btnReadMore)
        }

        val skipperType = intent.getStringExtra(skipperTypeKey)
        // For type "1" both the charge text and its divider are shown. For any other value only
        // the charge text is hidden, and the divider keeps its layout visibility.
        if (skipperType == "1") {
            txtSkipperCharge.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
        } else {
            txtSkipperCharge.visibility = View.GONE
        }

        btnCancelPolicy.setSafeOnClickListener {
            // Nothing to show until the details have loaded
            if (tourModel == null) return@setSafeOnClickListener

            // The query carries the trip id, the stored login token, the user id and type=3. A
            // missing preference falls back to an empty string, which leaves that parameter empty.
            var url = ApiClient.CANCEL_TC_TOUR_URL + "?trip_id=" + tourModel!!.id + "&ltoken=" + preferences.getString(
                "USER_LOGIN_TOKEN",
                ""
            ) + "&u_id=" + preferences.getString("USER_ID", "") + "&type=3"

            // WebViewActivity reads the title and the address from the titleKey and urlKey extras.
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("titleKey", getLanguageValue("Cancellation policy"))
            intent.putExtra("urlKey", url)
            startActivity(intent)
        }

        btnBookNow.setSafeOnClickListener {
            // This handler does not look at tourModel itself. Book Now is enabled or disabled
            // after loading, based on the availability list.
            showPersonDialog()
        }

        txtMap.setSafeOnClickListener {
            // The map link is shown only when the loaded model has both latitude and longitude,
            // but this guard also covers taps made before loading.
            if (tourModel == null) return@setSafeOnClickListener
            // Create a Uri from an intent string. Use the result to create an Intent.
            val gmmIntentUri =
                Uri.parse("http://maps.google.com/maps?daddr=" + tourModel!!.latitude + "," + tourModel!!.longitude)

            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)

            // Any app that handles the maps address can take this view intent and route to the
            // cruise coordinates.
            startActivity(mapIntent)
        }
    }

    /**
     * Asks whether the booking is for one day or several, then opens the date dialog in the
     * matching mode.
     */
    private fun showPersonDialog() {
        val dialog = Dialog(
            this,
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )

        // Not cancelable, so back presses and outside taps are ignored; only Cancel or Ok closes
        // it.
        dialog.setCancelable(false)

        dialog.setContentView(R.layout.dialog_sailing_person)

        // Each cast throws if the dialog layout lacks the id, so these ids must stay in
        // dialog_sailing_person.
        val txtTitle = dialog.findViewById(R.id.txtTitle) as TextView
        val rgDays = dialog.findViewById(R.id.rgDays) as RadioGroup
        val rbOneDay = dialog.findViewById(R.id.rbOneDay) as RadioButton
        rbOneDay.text = getLanguageValue("One day only")
        val rbMultiDay = dialog.findViewById(R.id.rbMultiDay) as RadioButton
        rbMultiDay.text = getLanguageValue("Multiple days")
        val btnCancelDialog = dialog.findViewById(R.id.btnCancel) as Button
        btnCancelDialog.text = getLanguageValue("Cancel")
        val btnOkDialog = dialog.findViewById(R.id.btnOk) as Button
        btnOkDialog.text = getLanguageValue("Ok")

        txtTitle.text = getLanguageValue("Book for how many days?")

        // This looks up the same view as btnCancelDialog, so the translated text set above stays.
        val btnCancel = dialog.findViewById(R.id.btnCancel) as Button
        btnCancel.setSafeOnClickListener {
            dialog.dismiss()
        }

        val btnOk = dialog.findViewById(R.id.btnOk) as Button
        btnOk.setSafeOnClickListener {
            dialog.dismiss()

            // checkedRadioButtonId is -1 when nothing is checked, so only an explicit one-day
            // choice passes true; multi-day or no choice both open the two-date form.
            showDialogCheckPrice(rgDays.checkedRadioButtonId == R.id.rbOneDay)
        }

        dialog.show()
    }

    /**
     * Collects the start date and, for multi-day bookings, the end date, then checks the price.
     * Each date field keeps the machine date string from CalToYMD in its tag and shows the
     * ymdToDMMY form as its text; the tags are what get validated and sent.
     */
    private fun showDialogCheckPrice(isSingle: Boolean) {

        val dialog = Dialog(
            this,
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )

        dialog.setCancelable(true)

        dialog.setContentView(R.layout.layout_sailing_date)

        val edtDate = dialog.findViewById(R.id.edtDate) as TextView
        val edtDropDate = dialog.findViewById(R.id.edtDropDate) as TextView
        val txtSelectDropDate = dialog.findViewById(R.id.txtSelectDropDate) as TextView
        val view = dialog.findViewById(R.id.view3) as View
        val btnCheckPrice = dialog.findViewById(R.id.btnCheckPrice) as Button

        val txtTitle = dialog.findViewById(R.id.txtTitle) as TextView
        txtTitle.text = getLanguageValue("Select dates for your cruise")

        val txtSelectDate = dialog.findViewById(R.id.txtSelectDate) as TextView
        txtSelectDate.text = getLanguageValue("Select start date")

        txtSelectDropDate.text = getLanguageValue("Select end date")
        btnCheckPrice.text = getLanguageValue("Check price")

        // Opens a date picker that writes into txtDate, starting at cal. With isStartDate true,
        // the earliest date is today and the end field is preset; otherwise the range follows the
        // chosen start.
        fun showDatePicker(
            context: Context,
            txtDate: TextView,
            cal: Calendar,
            isStartDate: Boolean = false
        ) {
            var date: String? = null
            // Starts at the current moment, and the listener overwrites only year, month and day,
            // so the time of day is left at when the picker opened.
            val calendar = Calendar.getInstance()
            val dateSetListener = DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                date = calendar.CalToYMD()
                // The tag is the value later sent to the price check; the text is only for
                // display.
                txtDate.setTag(date)
                txtDate.text = date!!.ymdToDMMY()

                // Picking a start date also presets the end date
                if (isStartDate) {
                    // In one-day mode the end field is hidden, so this preset is the only way the
                    // end tag gets set, and both dates are the same.
                    edtDropDate.setTag(date)
                    edtDropDate.text = date!!.ymdToDMMY()
                }
            }

            val datePickerDialog = DatePickerDialog(
                context,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                dateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            )
            // Back presses and outside taps do not close the picker.
            datePickerDialog.setCancelable(false)

            val datePicker = datePickerDialog.datePicker
            if (isStartDate) {

                // calendar still holds the current time here, because the listener runs only after
                // a pick, so no start date before now can be chosen.
                datePicker.minDate = calendar.timeInMillis
            } else {

                // End date is limited to 30 days after the start date
                if (edtDate.getTag() != null) {

                    // With a start date set, the end date can run from the start to 30 days after
                    // it. For example, a start on the 10th of a 31-day month allows ends up to the
                    // 9th of the next month. With no start yet, the end picker has no limits.
                    datePicker.minDate = edtDate.getTag().toString().ymdToCal().timeInMillis

                    val maxCal = edtDate.getTag().toString().ymdToCal()
                    maxCal.add(Calendar.DAY_OF_MONTH, 30)
                    datePicker.maxDate = maxCal.timeInMillis
                }
            }
            datePickerDialog.setTitle(getLanguageValue("Select Date"))
            datePickerDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            datePickerDialog.show()
        }

        btnCheckPrice.setSafeOnClickListener {

            // Both tags are needed; in one-day mode the start pick supplies the end tag too.
            if (edtDate.getTag() != null && edtDropDate.getTag() != null) {
                dialog.dismiss()

                CruiseRepo(this).apply {
                    // The listener is attached before checkSailingCruisePrice is called, so the
                    // result reaches this object.
                    sailingPriceListener = (object : CruiseRepo.SailingPriceListener {
                        override fun onReceivePrice(price: String, totalDays: String) {

                            // The server price is the base, and one skipper charge is added per
                            // day. For example, price "100", totalDays "3" and skipperCharge 20
                            // give 100 + 20 × 3 = 160.0.
                            val newPrice =
                                price.toDouble() + (skipperCharge * totalDays.convertToDouble())

                            // The three price fields of the shared tourModel get the new total
                            // before it goes into the intent; the next onResume reloads them from
                            // the server.
                            tourModel!!.apply {
                                originalPrice = newPrice.toString()
                                this.price = newPrice.toString()
                                total_price = newPrice.toString()
                            }

                            // Each selected date gets the tour's start or end time added, so the
                            // availability carries a full date and time for both ends.
                            var mStartDate = edtDate.getTag().toString() + " " + tourModel!!.start_time
                            var mDropDate = edtDropDate.getTag().toString() + " " + tourModel!!.end_time

                            // Carries the two date-time strings and the day count from the price
                            // check, with the other two fields left empty.
                            val modelAvailability = ModelAvailability(
                                "",
                                mStartDate,
                                "",
                                mDropDate,
                                totalDays
                            )
                            // PortDetailsSelection reads the tour, the availability and both port
                            // lists under these extra keys.
                            startActivity(
                                Intent(this@CruiseDetailPrivateSailing, PortDetailsSelection::class.java)
                                    .putExtra("tourModelKey", tourModel)
                                    .putExtra("modelAvailabilityKey", modelAvailability)
                                    .putExtra("startPortListKey", this@CruiseDetailPrivateSailing.startingPortList)
                                    .putExtra("endPortListKey", this@CruiseDetailPrivateSailing.endPortList)
                            )
                        }

                        override fun onFailure(errorMessage: String) {
                            showSnakbar(relContainer, errorMessage)
                        }
                    })
                    // Sends the tour id, both tag dates and the stored user id and login token; a
                    // missing preference becomes an empty string.
                    checkSailingCruisePrice(
                        tourModel!!.id,
                        edtDate.getTag().toString(),
                        edtDropDate.getTag().toString(),
                        preferences.getString("USER_ID", "")!!,
                        preferences.getString("USER_LOGIN_TOKEN", "")!!
                    )
                }
            } else {
                this@CruiseDetailPrivateSailing.showToast(getLanguageValue("Please select dates"))
            }
        }

        edtDate.setSafeOnClickListener {
            // Reopening the picker starts from the earlier choice; on first use it starts from
            // today.
            val cal = if (edtDate.getTag() == null) Calendar.getInstance()
            else edtDate.getTag().toString().ymdToCal()

            showDatePicker(this, edtDate, cal, true)
        }

        // Only multi-day bookings show the end date row and picker; one-day bookings hide it and
        // rely on the preset from the start pick.
        if (!isSingle) {

            txtSelectDropDate.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
            edtDropDate.visibility = View.VISIBLE
            edtDropDate.setSafeOnClickListener {
                val cal = if (edtDropDate.getTag() == null) Calendar.getInstance()
                else edtDropDate.getTag().toString().ymdToCal()

                showDatePicker(this, edtDropDate, cal)
            }
        } else {
            txtSelectDropDate.visibility = View.GONE
            view.visibility = View.GONE
            edtDropDate.visibility = View.GONE
        }

        // Cancelable, unlike the person dialog, so back or an outside tap drops the selection.
        dialog.show()
    }

    private fun setLanguageKeys() {
        // Turns the layout's current text into a lookup key with toLanguageKey and replaces it
        // with the translated value.
        btnBookNow.text = getLanguageValue(btnBookNow.text.toLanguageKey())
        txtFacilities.text = getLanguageValue(txtFacilities.text.toLanguageKey())
        txtPerDay.text = "( " + getLanguageValue("1 day price") + " )"
        txtMap.text = getLanguageValue(txtMap.text.toLanguageKey())
    }

    //Api call for show the details of tour
    private fun getPackageDetails(package_id: String) {

        // Builds the API service for each call, and reads the user id and login token from
        // preferences, with empty strings as the fallback.
        var backendService = ServiceGenerator.createService(ApiClient::class.java)

        val uid = preferences.getString("USER_ID", "")!!
        val ltoken = preferences.getString("USER_LOGIN_TOKEN", "")!!

        // The callback runs in this activity. Server failures, call failures and status failures
        // each show a snackbar on root; only onStatusSuccess fills the screen.
        backendService.cruiseDetails(package_id, uid, ltoken)
            .enqueue(object : CallBack(this@CruiseDetailPrivateSailing) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    showSnakbar(root, serverError)
                    t.printStackTrace()
                }

                override fun onStatusSuccess(
                    data: List<Map<*, *>>,
                    errorMessage: String
                ) {
                    // Only the first record of the returned list is read.
                    val finalData = data[0]

                    val availCalList = ArrayList<ModelAvailCal>()
                    val facilitiesList = ArrayList<FacilityModel>()

                    val listFacilities =
                        finalData["cruise_amenities"] as List<Map<*, *>>

                    // Each amenity becomes a FacilityModel whose image address is
                    // FACILITIES_IMAGE_URL followed by facility_img.
                    repeat(listFacilities.size) { index ->
                        val facilityItem = listFacilities[index]

                        val facilityId = facilityItem["facility_id"].toString()
                        val facilityName = facilityItem["facility_name"].toString()
                        val facilityImage =
                            ApiClient.FACILITIES_IMAGE_URL + facilityItem["facility_img"].toString()

                        facilitiesList.add(FacilityModel(facilityId, facilityName, facilityImage))
                    }

                    val availListItem: List<Map<*, *>> =
                        finalData["cruise_avalibility"] as List<Map<*, *>>

                    // cruise_avalibility is a list of maps keyed by month, each holding a list of
                    // day entries. One ModelAvailCal is added per month key, in map iteration
                    // order, with its dates changed from UTC to local.
                    for (monthMap in availListItem) {
                        for (key in monthMap.keys) {
                            val avail = monthMap[key] as List<Map<*, *>>

                            val availModelList = ArrayList<ModelAvailability>()
                            for (availItem in avail) {
                                val id = availItem["id"].toString()
                                val availDate =
                                    availItem["availabilty_date"].toString().utcDateToLocalDate()
                                val capacity = availItem["capacity"].toString()

                                availModelList.add(
                                    ModelAvailability(
                                        id,
                                        availDate,
                                        capacity
                                    )
                                )
                            }

                            val month = key.toString()

                            availCalList.add(
                                ModelAvailCal(
                                    month,
                                    availModelList
                                )
                            )
                        }
                    }

                    var totalPrice: String
                    // With a skipper charge and skipper type "1", the shown price is totalprice
                    // plus one day of charge; for example, 100 and 20 give "120.0". Otherwise the
                    // base price is used and the charge is reset to 0.0, so a value from an
                    // earlier response is not kept.
                    if (finalData["skipper_charge"].toString().isNotEmpty() && intent.getStringExtra(
                            skipperTypeKey
                        ) == "1"
                    ) {
                        skipperCharge = finalData["skipper_charge"].toString().toDouble()
                        totalPrice =
                            (finalData["totalprice"].toString().toDouble() + skipperCharge).toString()
                    } else {
                        totalPrice = finalData["totalprice"].toString()
                        skipperCharge = 0.0
                    }

                    // Gallery images from cruise_img; the main image is put at index 0 below, so
                    // the slider opens on it.
                    val imagesList = ArrayList<ImageModel>()
                    val listImages =
                        finalData["cruise_img"] as List<Map<*, *>>

                    repeat(listImages.size) { index ->
                        val imageItem = listImages[index]

                        val id = imageItem["id"].toString()
                        val imagePath =
                            imageItem["imagepath"].toString()

                        imagesList.add(ImageModel(id, imagePath))
                    }

                    // New lists replace the old ones instead of being added to, so repeated loads
                    // on resume do not pile up duplicate ports.
                    startingPortList = arrayListOf()
                    endPortList = arrayListOf()
                    repeat(
                        (finalData["cruise_port"] as List<Map<*, *>>).size
                    ) { index ->
                        startingPortList.add(
                            PairModel(
                                (finalData["cruise_port"] as List<Map<*, *>>)[index]["id"].toString(),
                                (finalData["cruise_port"] as List<Map<*, *>>)[index]["pickuplocation"].toString()
                            )
                        )
                    }
                    repeat((finalData["cruise_endport"] as List<Map<*, *>>).size) { index ->
                        endPortList.add(
                            PairModel(
                                (finalData["cruise_endport"] as List<Map<*, *>>)[index]["id"].toString(),
                                (finalData["cruise_endport"] as List<Map<*, *>>)[index]["droplocation"].toString()
                            )
                        )
                    }

                    val mainImage = finalData["imagepath"].toString()
                    // Inserting at index 0 puts the main imagepath before the gallery images.
                    imagesList.add(0, ImageModel("", mainImage))


                    // Built from response fields by position. The computed totalPrice fills three
                    // price positions, skipperCharge is rounded through its string form, and the
                    // port, availability, facility and image lists collected above are passed in.
                    tourModel =
                        TourModel(
                            finalData["id"].toString(),
                            finalData["name"].toString(),
                            finalData["description"].toString(),
                            totalPrice.toRoundedDouble(),
                            finalData["imagepath"].toString(),
                            finalData["cruise_rating"].toString(),
                            finalData["tr_date_from"].toString(),
                            finalData["tr_date_to"].toString(),
                            finalData["starttime"].toString(),
                            finalData["endtime"].toString(),
                            "4",
                            finalData["like_unlike"].toString(),
                            totalPrice.toRoundedDouble(),
                            "0.0", "",
                            finalData["startlocation"].toString(),
                            finalData["latitude"].toString(),
                            finalData["longitude"].toString(),
                            finalData["endlocation"].toString(),
                            "", "", "", "",
                            totalPrice.toRoundedDouble(),
                            finalData["cal_amount"].toString(),
                            finalData["tax_name"].toString(),
                            finalData["tax_val"].toString(),
                            imagesList,
                            finalData["totalcapacity"].toString(), "", "", startingPortList, arrayListOf(),
                            availCalList,
                            facilitiesList,
                            "",
                            skipperCharge.toString().toRoundedDouble(),
                            "",
                            "",
                            finalData["company_name"].toString(),
                            ""
                        )

                    // Shows the currency code, the rounded per-day skipper charge and the
                    // translated per-day suffix.
                    txtSkipperCharge.text =
                        getLanguageValue("Including skipper charge") + ": ${preferences.getString(
                            "CURRENCY_CODE",
                            ""
                        )}${tourModel!!.skipperCharge} ${getLanguageValue("/ per day")}"

                    // bind data here with UI
                    txtPrice.text = preferences.getString("CURRENCY_CODE", "") +
                            tourModel!!.price.toRoundedDouble()

                    // The map link is shown only when both coordinates are non-empty after
                    // toNonNull.
                    if ((tourModel!!.latitude.toNonNull().isNotEmpty()
                                && tourModel!!.longitude.toNonNull().isNotEmpty())
                    ) {
                        txtMap.visibility = View.VISIBLE
                    } else {
                        txtMap.visibility = View.GONE
                    }

                    txtPackageName.text = tourModel!!.name
                    txtTotalCapacity.text =
                        getLanguageValue("Total capacity") + " : " + tourModel!!.maxPerson

                    // An empty rating shows as zero stars instead of being parsed.
                    ratingbar.rating = if (tourModel!!.rating.isNotEmpty()) {
                        tourModel!!.rating.stringToFloat()
                    } else {
                        0f
                    }

                    // FROM_HTML_MODE_COMPACT is used from Android N on; older versions use the
                    // single-argument call.
                    txtDescription.text =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(tourModel!!.description, Html.FROM_HTML_MODE_COMPACT)
                        } else {
                            Html.fromHtml(tourModel!!.description)
                        }

                    likePackage = finalData["like_unlike"].toString()

                    // Booking is enabled only when the model's availability list has entries.
                    btnBookNow.isEnabled = tourModel!!.availList.isNotEmpty()

                    tourModel!!.taxCalAmount = finalData["cal_amount"].toString()
                    tourModel!!.taxName = finalData["tax_name"].toString()
                    tourModel!!.taxPer = finalData["tax_val"].toString()

                    // The slider gets the image addresses in list order, main image first.
                    if (tourModel!!.imageList.isNotEmpty()) {

                        // Setup for the image slider
                        val imageListSlider = ArrayList<String>()

                        for (item in tourModel!!.imageList) {
                            imageListSlider.add(item.image)
                        }

                        val imageSlider = FragmentImageSlider.newInstance(imageListSlider)
                        // replace swaps out the slider from an earlier load instead of adding
                        // another one.
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.sliderContainer, imageSlider)
                            .commit()
                    } else {
                        sliderContainer.visibility = View.GONE
                    }

                    // A new adapter is set on each load, so the facility list always matches the
                    // latest response.
                    recylerviewFacilites.adapter =
                        FacilityAdapter(
                            this@CruiseDetailPrivateSailing,
                            tourModel!!.facilityList
                        )

                    // setup for the facilities view
                    if (tourModel!!.facilityList.isEmpty()) {
                        viewFacilities.visibility = View.GONE
                        recylerviewFacilites.visibility = View.GONE
                        txtFacilities.visibility = View.GONE
                    } else {
                        viewFacilities.visibility = View.VISIBLE
                        txtFacilities.visibility = View.VISIBLE
                        recylerviewFacilites.visibility = View.VISIBLE
                    }

                    // Add the Review Fragment
                    val fragmentReview =
                        FragmentReview.newInstance(tourModel!!.id, tourModel!!.type)
                    // Like the slider, the review fragment replaces any earlier one in
                    // reviewContainer.
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.reviewContainer, fragmentReview)
                        .commit()

                    // To get the total lines of the textview
                    txtDescription.postDelayed({
                        Log.e(TAG, "in post : ${txtDescription.lineCount}")

                        // lineCount is valid only after layout, which the one-second delay waits
                        // for. Two lines or fewer hides Read More, matching the two-line collapsed
                        // view.
                        if (txtDescription.lineCount <= 2) {
                            btnReadMore.visibility = View.GONE
                        } else {
                            btnReadMore.visibility = View.VISIBLE
                        }
                    }, 1000)
                }

                // The server answered but reported a failed status, and its message is shown.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }
            })
    }


}
