/*
 * Shows one booking, whose id arrives as the intent extra keyed by TAG, and lets the user review
 * it, cancel it, or pay for an approved private tour. onCreate builds the screen through
 * findViews, which translates the static labels, wires the buttons and starts getBookingDetails.
 * That request's success callback fills every view and sets the status badge. It also stores the
 * package name, image, type code, landmarks, description and payment model that the click handlers
 * read later. A submitted review, and either cancel call on success or on a failed call, runs
 * getBookingDetails again, so the change appears by redrawing from a fresh server answer.
 */
package app.com.startoor.my_bookings

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import app.com.startoor.R
import app.com.startoor.adapter.FacilityAdapter
import app.com.startoor.booktour.DialogLandmarks
import app.com.startoor.booktour.PrivateTourBookConfirm
import app.com.startoor.common.ContactUs
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.FragmentImageSlider
import app.com.startoor.common.FragmentReview
import app.com.startoor.extras.*
import app.com.startoor.models.FacilityModel
import app.com.startoor.models.PairModel
import app.com.startoor.models.PrivateTourModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_my_booking_details.*

class MyBookingDetails : DrawerActivity() {
    // Used in two ways: as the log tag, and as the intent extra key for the booking id. That id is
    // read for the title, the details request and addReview.
    val TAG = "MyBookingDetails"
    // Amenities of the last loaded booking. Replaced with a new list on each details response and
    // handed to FacilityAdapter.
    var facilityList: MutableList<FacilityModel> = ArrayList()
    // Landmark locations of the last loaded booking, each wrapped as a PairModel with an empty
    // first value. It is empty until the first response arrives, so the landmarks button does
    // nothing before then.
    var landmarkList = ArrayList<PairModel>()
    // Display label for the booking's tour type, shown in the review dialog. It is chosen from the
    // tr_type code in the details callback; codes with no branch there leave it at its earlier
    // value, which starts empty.
    var tr_type: String = ""
    // Raw tr_type code as text. It is sent with a new review and passed to FragmentReview, so it
    // must be set before getReviews runs.
    var type: String = ""
    var driver_name: String = ""
    // Name and image shown in the review dialog. For tr_type "2" the details callback fills them
    // with the company's first name and profile image instead of the tour's.
    var package_name = ""
    var package_image = ""
    var driver_image = ""
    // Raw description from the server. The Read More dialog shows it in full, while txtDescription
    // is clipped to two lines.
    var description = ""
    // Stays null unless the booking is a tr_type "2" tour with booking_status "2" and pay_flag
    // "yes". The pay button does nothing while it is null.
    var privateTourModel: PrivateTourModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_booking_details)
        // The title shows the booking id passed in the intent, so the activity expects that extra
        // to be present.
        setTitleOnly("ID  #" + intent.getStringExtra(TAG))
        useBackButton()
        // sharedElementReenterTransition exists only from API 21, hence the version check before
        // setting the 500 ms duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.sharedElementReenterTransition.duration = 500
        }
        findViews()
    }

    // Home goes back and help opens ContactUs. Every item is reported as handled, including ids
    // that neither branch matches.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_help -> startActivity(Intent(this, ContactUs::class.java))
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_help, menu)
        // The help item's title from the menu resource is turned into a key, and the item's title
        // is replaced with getLanguageValue's result for it.
        menu?.findItem(R.id.action_help)?.run {
            title = getLanguageValue(menu.findItem(R.id.action_help)?.title?.toLanguageKey()!!)
        }
        return super.onCreateOptionsMenu(menu)
    }

    // Called once, from onCreate. btnPay's background must be a GradientDrawable, because it is
    // cast to one in order to recolor it.
    private fun findViews() {
        // Each label's current layout text is used as its key. This must therefore run once,
        // before anything else writes to these views; a second run would use already translated
        // text as the key.
        setLanguageValues()
        (btnPay.background as GradientDrawable).setColor(Color.parseColor("#00C52F"))
        // This only starts the request. The fields that the click handlers below read stay at
        // their empty defaults until the request succeeds.
        getBookingDetails()

        btnViewLandmarks.setOnClickListener {
            if (landmarkList.isNotEmpty()) {
                DialogLandmarks(this).create(landmarkList)
            }
        }

        txtAddReview.setOnClickListener {
            // Uses the name, type label and image stored by the last successful details response;
            // before that response they are empty strings.
            showAddReviewDialog(package_name, tr_type, package_image)
        }
        // The listener gets this activity. The details callback sets btnCancelTrip.tag per status
        // to "1", "2" or "11".
        btnCancelTrip.setOnClickListener(CancelTripClickListener(this))

        // The description is clipped to two lines here; btnViewMore opens the full text kept in
        // the description field.
        txtDescription.run {
            maxLines = 2
        }
        btnViewMore.setOnClickListener {
            openDescriptionDialog(
                description,
                getLanguageValue("Description"),
                this
            )
        }


        btnPay.setOnClickListener {
            // privateTourModel is set only for an approved, payable private tour, so a click at
            // any other time does nothing.
            if (privateTourModel != null) {
                startActivity(
                    Intent(this, PrivateTourBookConfirm::class.java)
                        .putExtra("model", privateTourModel)
                )
            }
        }


    }

    // Most labels take their key from their layout text through toLanguageKey. Amenities, Read
    // More, View landmarks and Total use fixed keys instead. The details callback overwrites
    // tourFare, txtGST and paymentType again later.
    private fun setLanguageValues() {
        customTextView.text = getLanguageValue(customTextView.text.toLanguageKey())
        txtFacilities.text = getLanguageValue("Amenities")
        tourFare.text = getLanguageValue(tourFare.text.toLanguageKey())
        txtGST.text = getLanguageValue(txtGST.text.toLanguageKey())
        paymentType.text = getLanguageValue(paymentType.text.toLanguageKey())
        reviews.text = getLanguageValue(reviews.text.toLanguageKey())
        txtAddReview.text = getLanguageValue(txtAddReview.text.toLanguageKey())
        btnViewMore.text = getLanguageValue("Read More")
        btnViewLandmarks.text = getLanguageValue("View landmarks")
        btnCancelTrip.text = getLanguageValue(btnCancelTrip.text.toLanguageKey())
        btnPay.text = getLanguageValue(btnPay.text.toLanguageKey())
        txtPersonalTourInfo.text = getLanguageValue(txtPersonalTourInfo.text.toLanguageKey())
        total.text = getLanguageValue("Total")
        txtCashback.text = getLanguageValue(txtCashback.text.toLanguageKey())
        cancelationCharge.text = getLanguageValue(cancelationCharge.text.toLanguageKey())
    }


    // Builds and shows a fresh dialog on each call, filled with the passed name, type label and
    // image. Its labels are translated in the same way as the screen's. Submitting it runs
    // addReview.
    private fun showAddReviewDialog(
        packageName: String,
        packageType: String,
        packageImage: String
    ) {
        val dialog = Dialog(
            this,
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_review_driver)
        // Back presses do not close it; the Add button dismisses it only after a nonzero rating is
        // sent.
        dialog.setCancelable(false)

        // The primary colour fills the round image until packageImage loads.
        Glide.with(this)
            .load(packageImage)
            .placeholder(R.color.colorPrimary)
            .into(dialog.findViewById<CircleImageView>(R.id.imgReview))
        dialog.findViewById<TextView>(R.id.txtPackageNameReview).text = packageName
        // Title, both buttons and the review hint each use their layout text as the translation
        // key.
        dialog.findViewById<TextView>(R.id.txtAddReviewTitle).text =
            getLanguageValue(dialog.findViewById<TextView>(R.id.txtAddReviewTitle).text.toLanguageKey())
        dialog.findViewById<TextView>(R.id.btnCancel).text =
            getLanguageValue(dialog.findViewById<TextView>(R.id.btnCancel).text.toLanguageKey())
        dialog.findViewById<TextView>(R.id.btnAddReview).text =
            getLanguageValue(dialog.findViewById<TextView>(R.id.btnAddReview).text.toLanguageKey())
        dialog.findViewById<EditText>(R.id.edtReview).hint =
            getLanguageValue(dialog.findViewById<EditText>(R.id.edtReview).hint.toLanguageKey())


        dialog.findViewById<TextView>(R.id.txtTypeReview).text = packageType


        dialog.findViewById<TextView>(R.id.btnCancel).setOnClickListener(
            DismissClickListener(
                dialog
            )
        )
        dialog.findViewById<TextView>(R.id.btnAddReview).setOnClickListener {
            // A zero rating means no star was picked. The toast blocks submission and the dialog
            // stays open.
            if (dialog.findViewById<RatingBar>(R.id.ratingBarReview).rating == 0f) {
                Toast.makeText(
                    this,
                    getLanguageValue("Please select ratings"),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // The rating is sent as the float's text, so 4 stars goes as "4.0". The dialog
                // closes right after the request is queued, without waiting for the reply.
                addReview(
                    dialog.findViewById<RatingBar>(R.id.ratingBarReview).rating.toString(),
                    dialog.findViewById<EditText>(R.id.edtReview).text.toString()
                )
                dialog.dismiss()
            }
        }
        dialog.findViewById<RatingBar>(R.id.ratingBarReview)
            .setOnRatingBarChangeListener(RatingChangeListener(dialog))
        dialog.show()


    }


    // Requests the booking by the intent's id, together with the user id, country and login token
    // stored in preferences. A missing preference value is sent as an empty string. Only the
    // success callback changes the views; both failure paths show a snackbar on root and leave the
    // screen as it was. addReview and the two cancel calls rely on this method to redraw.
    internal fun getBookingDetails() {
        val service: ApiClient = ServiceGenerator.createService(ApiClient::class.java)
        service.getBookingDetails(
            intent.getStringExtra(TAG)!!,
            preferences.getString(USER_ID, "")!!,
            preferences.getString(country, "")!!,
            preferences.getString(USER_LOGIN_TOKEN, "")!!
        )
            .enqueue(object : CallBack(this@MyBookingDetails, true) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    showSnakbar(root, serverError)
                    t.printStackTrace()
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    // Only the first row is read, so a success reply must hold at least one.
                    val model = data[0]
                    // Hidden first. It reappears only when cancel_flag is "yes", and the status
                    // "2" payment case can hide it again after that.
                    btnCancelTrip.visibility = View.GONE

                    val landmarks = model["landmarks"] as List<Map<*, *>>
                    // A new list is made, so a reload replaces the landmarks instead of appending
                    // to them.
                    landmarkList = ArrayList()
                    for (landmark in landmarks) {
                        landmarkList.add(
                            PairModel(
                                "",
                                landmark["location"].toString()
                            )
                        )
                    }

                    if (landmarkList.isEmpty()) {
                        btnViewLandmarks.visibility = View.GONE
                    } else {
                        btnViewLandmarks.visibility = View.VISIBLE
                    }

                    // The text is set for every booking, but the line is shown only for tr_type
                    // "1", "3" and "6" by the type branch further down.
                    txtVehicleDetails.text =
                        getLanguageValue("Vehicle type") + " : " + model["tr_vtypename"]
                    txtArrivalDate.visibility = View.VISIBLE
                    txtRoomType.visibility = View.GONE

                    // For example, tr_no_of_days "1" shows "1D", and "3" shows "2N . 3D", one
                    // night fewer than days. An empty value hides the line.
                    if (model["tr_no_of_days"].toString().isNotEmpty()) {
                        txtDays.visibility = View.VISIBLE
                        if (model["tr_no_of_days"].toString() == "1") {
                            txtDays.text = "${model["tr_no_of_days"]}D"
                        }

                        else {
                            txtDays.text =
                                "${(model["tr_no_of_days"].toString().toInt() - 1)}N . ${model["tr_no_of_days"]}D"
                        }
                    } else {
                        txtDays.visibility = View.GONE
                    }

                    txtCompanyName.text = getLanguageValue("Service provided by") + ": " + model["comp_fname"] + " " + model["comp_lname"]

                    var starttime: String
                    var endtime: String
                    var serverTime: String
                    // serverTime is the server's own time converted to local. Every "has it started /
                    // has it finished" check below compares against serverTime, not the device clock.
                    serverTime =
                        utcDateTimeToLocalDateTime(model["serverdatetime"].toString())!!
                    // The branches are tried in order, and tour_type is tested before tr_type, so
                    // a "long day cruise" takes the first branch whatever its tr_type. The first
                    // three branches convert the server's UTC start and end times. The last builds
                    // them from avl_date and a time of day with no conversion. starttime and
                    // endtime feed the review check and the Completed-or-Confirmed choice below.
                    if (model["tour_type"].toString() == "long day cruise") {
                        starttime =
                            utcDateTimeToLocalDateTime(model["trip_star_date_time"].toString())!!
                        txtBookingDate.text =
                            getLanguageValue("Booked for") + " : " + dateTimeToDMMYTime(starttime)
                        endtime =
                            utcDateTimeToLocalDateTime(model["trip_end_date_time"].toString())!!
                        txtArrivalDate.text =
                            getLanguageValue("Arrival date time") + " : " + dateTimeToDMMYTime(endtime)
                        txtRoomType.text =
                            getLanguageValue("Room type") + " : " + model["room_type"]
                        txtRoomType.visibility = View.VISIBLE
                    } else if (model["tr_type"].toString() == "2") {
                        starttime =
                            utcDateTimeToLocalDateTime(model["trip_star_date_time"].toString())!!
                        txtBookingDate.text =
                            getLanguageValue("Booked for") + " : " + dateTimeToDMMYTime(
                                utcDateTimeToLocalDateTime(model["trip_star_date_time"].toString())!!
                            )
                        txtArrivalDate.text =
                            getLanguageValue("Arrival date time") + " : " + dateTimeToDMMYTime(
                                utcDateTimeToLocalDateTime(model["trip_end_date_time"].toString())!!
                            )
                        endtime =
                            utcDateTimeToLocalDateTime(model["trip_end_date_time"].toString())!!
                    } else if (model["tour_type"].toString() == "Personal Cruise") {
                        starttime =
                            utcDateTimeToLocalDateTime(model["trip_star_date_time"].toString())!!
                        txtBookingDate.text =
                            getLanguageValue("Booked for") + " : " + dateTimeToDMMYTime(
                                utcDateTimeToLocalDateTime(model["trip_star_date_time"].toString())!!
                            )
                        txtArrivalDate.text =
                            getLanguageValue("Arrival date time") + " : " + dateTimeToDMMYTime(
                                utcDateTimeToLocalDateTime(model["trip_end_date_time"].toString())!!
                            )
                        txtRoomType.text =
                            getLanguageValue("Departure port") + " : " + model["arrival_place"] + "\n\n" + getLanguageValue(
                                "Arrival port"
                            ) + " : " + model["departure_place"]
                        txtRoomType.visibility = View.VISIBLE
                        constraintAddress.visibility = View.GONE
                        endtime =
                            utcDateTimeToLocalDateTime(model["trip_end_date_time"].toString())!!
                    } else {
                        // The time of day depends on the booking. Group and day cruises use
                        // starttime to endtime. tr_type "1", "3" and "6" use booking_time to
                        // tour_end_time. Other bookings use booking_time alone, so start equals
                        // end. With no booking_time the time is midnight and no "at" text is
                        // added.
                        var timeFrom: String
                        var timeTo: String
                        var bookedAt: String
                        if (model["tour_type"] == "Group Cruise" ||
                            model["tour_type"].toString() == "day cruise"
                        ) {
                            timeFrom = model["starttime"].toString()
                            timeTo = model["endtime"].toString()
                            bookedAt = " at ${timeAmPm(model["starttime"].toString())} ${getLanguageValue("to")} ${timeAmPm(
                                model["endtime"].toString()
                            )}"
                        } else if (model["tr_type"] == "1" || model["tr_type"] == "3" || model["tr_type"] == "6") {
                            timeFrom = model["booking_time"].toString()
                            timeTo = model["tour_end_time"].toString()
                            bookedAt = " at ${timeAmPm(model["booking_time"].toString())} ${getLanguageValue("to")} ${timeAmPm(
                                model["tour_end_time"].toString()
                            )}"
                        } else if (model["booking_time"].toString().isNotEmpty()) {
                            timeFrom = model["booking_time"].toString()
                            timeTo = model["booking_time"].toString()
                            bookedAt = " at ${timeAmPm(model["booking_time"].toString())}"
                        } else {
                            timeFrom = "00:00:00"
                            timeTo = "00:00:00"
                            bookedAt = ""
                        }
                        // For example, avl_date D with timeFrom "10:00:00" gives "D 10:00:00".
                        starttime = "${model["avl_date"]} $timeFrom"
                        endtime = "${model["avl_date"]} $timeTo"
                        txtArrivalDate.visibility = View.GONE
                        txtBookingDate.text =
                            getLanguageValue("Booked for") + " : " + "${ymdToDMMY(model["avl_date"].toString())}$bookedAt"
                    }

                    // The review link shows only when compareDate of serverTime against starttime
                    // is zero or more, user_rating is still "notdone", and the status is not "5",
                    // "7" or "8". A successful review reloads the details, so this check runs
                    // again.
                    if (compareDate(serverTime, starttime) >= 0 && model["user_rating"].toString() == "notdone" &&
                        model["booking_status"].toString() != "5" &&
                        model["booking_status"].toString() != "7" && model["booking_status"].toString() != "8"
                    ) {
                        txtAddReview.visibility = View.VISIBLE
                    } else {
                        txtAddReview.visibility = View.GONE
                    }

                    // Passenger count shown in the package name; 0 leaves it out
                    var passengers: Int
                    // The creation time is converted from UTC, then shown as a date and a 12-hour
                    // time.
                    val createdDate = utcDateTimeToLocalDateTime(model["created_at"].toString())
                    txtDateTime.text =
                        "${ymdToDMMY(DateTimetoYMD(createdDate))} at ${timeAmPm(
                            DateTimetoHms(createdDate)
                        )}"

                    // For example, passenger "3" gives "Name - 3 Person". An empty value counts as
                    // 1, and a tr_type "2" Personal Cruise counts as 0.
                    if ((model["tr_type"].toString() == "2") && (model["tour_type"].toString() == "Personal Cruise")) {
                        passengers = 0

                    } else if (model["passenger"].toString().isNotEmpty()) {
                        passengers = model["passenger"].toString().toInt()
                    } else {
                        passengers = 1
                    }

                    // txtGST shows the tax name here, replacing the label that setLanguageValues
                    // wrote. txtTaxAmount shows t_price with the stored currency code in front.
                    txtGST.text = model["country_tax"].toString()
                    txtTaxAmount.text = preferences.getString("CURRENCY_CODE", "") + toRoundedDouble(
                        model["t_price"].toString()
                    )

                    description = model["tr_description"].toString()

                    // On API 24 and up the two mode flags are combined; below that the
                    // one-argument fromHtml is used. The Read More button shows only when the
                    // parsed text is not empty.
                    txtDescription.text =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                            model["tr_description"].toString(),
                            Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_MODE_LEGACY
                        ) else Html.fromHtml(model["tr_description"].toString())
                    if (txtDescription.text.toString().isNotEmpty()) {
                        btnViewMore.visibility = View.VISIBLE
                    } else {
                        btnViewMore.visibility = View.GONE
                    }


                    // Only Personal Cruise bookings get a note: skippers "1" adds With skipper,
                    // "0" adds Without skipper, and any other value adds nothing.
                    var skipperNote = ""
                    if (model["tour_type"].toString() == "Personal Cruise") {
                        if (model["skippers"].toString() == "1") {
                            skipperNote = " - " + getLanguageValue("With skipper")
                        } else if (model["skippers"].toString() == "0") {
                            skipperNote = " - " + getLanguageValue("Without skipper")
                        }
                    }

                    if (passengers != 0) {
                        txtPackageName.text =
                            "${model["tr_name"]} - $passengers ${getLanguageValue("Person")}${skipperNote}"

                    } else {
                        txtPackageName.text = "${model["tr_name"]}${skipperNote}"
                    }

                    // For tr_type "2" the name line is replaced entirely by car model, number and
                    // seat count, which drops the passenger count and skipper note.
                    if (model["tr_type"] == "2") {
                        txtPackageName.text =
                            "${model["car_model"]} - ${model["car_number"]} - ${model["seater"]} ${getLanguageValue(
                                "Seater"
                            )}"
                    }
                    // Each amount is the currency code from preferences followed by
                    // toRoundedDouble of its field. The fare uses driver_earning, the payment and
                    // total lines both use price, and the cashback line uses d_price.
                    txtTourFare.text =
                        "${preferences.getString("CURRENCY_CODE", "")}${
                            toRoundedDouble(model["driver_earning"].toString())
                        }"
                    txtPaymentType.text =
                        "${preferences.getString("CURRENCY_CODE", "")}${
                            toRoundedDouble(model["price"].toString())
                        }"
                    txtPrice.text =
                        "${preferences.getString("CURRENCY_CODE", "")}${
                            toRoundedDouble(model["price"].toString())
                        }"
                    txtCashbackValue.text =
                        "${preferences.getString("CURRENCY_CODE", "")}${
                            toRoundedDouble(model["d_price"].toString())
                        }"
                    // Cashback shows only for a promo that is neither empty nor "0". Status "6"
                    // reads as credited and any other status as pending. The cancelled branch
                    // below hides it again for "5", "7" and "8".
                    if (model["promo"].toString().isNotEmpty() && model["promo"].toString() != "0") {
                        if (model["booking_status"].toString() == "6") {
                            cashback.text = getLanguageValue("Cashback credited")
                        } else {
                            cashback.text = getLanguageValue("Cashback pending")
                        }
                        groupCashback.visibility = View.VISIBLE
                    } else {
                        groupCashback.visibility = View.GONE
                    }


                    // type is stored here, before getReviews reads it at the end of this callback.
                    type = model["tr_type"].toString()
                    driver_image = model["profile_pic"].toString()

                    // These defaults are reset on every load. The type branch below then hides
                    // payment for tr_type "2" and shows vehicle details for "1", "3" and "6".
                    groupPayment.visibility = View.VISIBLE
                    customTextView.visibility = View.VISIBLE
                    txtVehicleDetails.visibility = View.GONE

                    // Each code picks the label used by the review dialog, and most pick the fare
                    // caption. The empty code means a transfer. Unmatched codes keep the previous
                    // label and the fare caption set by setLanguageValues.
                    if (model["tr_type"].toString() == "1") {
                        tr_type = getLanguageValue(resources.getString(R.string.wine_amp_food_tour))
                        tourFare.text = getLanguageValue("Tour fare")
                        txtVehicleDetails.visibility = View.VISIBLE
                    } else if (model["tr_type"].toString() == "6") {
                        tr_type = getLanguageValue("Walking Tour")
                        tourFare.text = getLanguageValue("Tour fare")
                        txtVehicleDetails.visibility = View.VISIBLE
                    } else if (model["tr_type"].toString() == "2") {
                        groupPayment.visibility = View.GONE
                        customTextView.visibility = View.GONE
                        tr_type = getLanguageValue(resources.getString(R.string.private_tour))
                        tourFare.text = getLanguageValue("Tour fare")
                    } else if (model["tr_type"].toString() == "3") {
                        txtVehicleDetails.visibility = View.VISIBLE
                        tr_type = getLanguageValue(resources.getString(R.string.sightseeing_tour))
                        tourFare.text = getLanguageValue("Tour fare")
                    } else if (model["tr_type"].toString() == "4") {
                        tr_type = getLanguageValue(resources.getString(R.string.cruise))
                        tourFare.text = getLanguageValue("Cruise fare")
                    } else if (model["tr_type"].toString() == "") {
                        tr_type =
                            getLanguageValue(resources.getString(R.string.book_a_transfer))
                    }

                    // The server decides whether cancelling is offered. The status branch below
                    // runs after this, so it can still override it.
                    if (model["cancel_flag"].toString() == "yes") {
                        btnCancelTrip.visibility = View.VISIBLE
                    } else {
                        btnCancelTrip.visibility = View.GONE
                    }


                    // Only "3" (wallet) and "2" (card) change the icon and label. Other values
                    // keep the layout icon and the translated layout text.
                    when (model["mode_of_payment"].toString()) {
                        "3" -> {
                            Glide.with(this@MyBookingDetails)
                                .load(R.drawable.ic_wallet)
                                .into(imgPayType)
                            paymentType.text =
                                getLanguageValue("Paid by") + " " + getLanguageValue("Wallet")
                        }
                        "2" -> {
                            Glide.with(this@MyBookingDetails)
                                .load(R.drawable.credit_debit)
                                .into(imgPayType)
                            paymentType.text =
                                getLanguageValue("Paid by") + " " + getLanguageValue("credit/debit card")
                        }
                    }

                    // The raw status is logged at error level on every load. A status that none of
                    // the branches below matches leaves the badge text and colours as they were.
                    Log.e(TAG, "status : " + model["booking_status"])
                    // Status badge and related actions for each booking status code
                    when (model["booking_status"].toString()) {
                        "2" -> {
                            // Only in the payment case does status "2" hide the cancel button
                            // again. Otherwise the cancel_flag result stands.
                            btnCancelTrip.tag = "2"
                            if (model["tr_type"].toString() == "2") {
                                // pay_flag is lowercased, so "YES" and "Yes" match as well.
                                if (model["pay_flag"].toString().toLowerCase() == "yes") {
                                    txtPersonalTourInfo.visible()
                                    txtPersonalTourInfo.text =
                                        getLanguageValue("Admin approve your request so please pay now")
                                    btnPay.visible()
                                    btnCancelTrip.gone()
                                    // Built from raw fields for PrivateTourBookConfirm. The trip
                                    // times go in exactly as received, without UTC conversion, and
                                    // price fills originalPrice, total_price and finalPrice alike.
                                    privateTourModel =
                                        PrivateTourModel(
                                            id = model["id"].toString(),
                                            logo = ApiClient.COMPANY_IMAGE_URL + model["company_profile"],
                                            name = "${model["comp_fname"]} ${model["comp_lname"]}",
                                            carType = model["car_model"].toString(),
                                            seater = model["seater"].toString(),
                                            originalPrice = model["price"].toString(),
                                            pickLoc = model["arrival_place"].toString(),
                                            pickLat = model["arrival_lat"].toString(),
                                            pickLng = model["arrival_lang"].toString(),
                                            pickDateTime = model["trip_star_date_time"].toString(),
                                            dropLoc = model["departure_place"].toString(),
                                            dropLat = model["departure_lat"].toString(),
                                            dropLng = model["departure_lang"].toString(),
                                            dropDateTime = model["trip_end_date_time"].toString(),
                                            taxAmount = model["t_price"].toString(),
                                            total_price = model["price"].toString(),
                                            finalPrice = model["price"].toString(),
                                            taxCalAmount = model["cal_amount"].toString(),
                                            taxName = model["country_tax"].toString(),
                                            taxPer = model["tax_val"].toString(),
                                            tourId = model["tour_id"].toString(),
                                            description = model["tr_description"].toString()
                                        )
                                } else {
                                    btnPay.gone()
                                }
                            } else {
                                btnPay.gone()
                            }
                            // A tr_type "2" booking with status "2" is always labelled Confirmed.
                            // Other types become Completed once isTourCompleted(serverTime,
                            // endtime, "") returns true.
                            if (isTourCompleted(
                                    serverTime,
                                    endtime,
                                    ""
                                ) && (model["tr_type"].toString() != "2")
                            ) {
                                txtBookingStatus.text = getLanguageValue("Completed")
                                txtBookingStatus.setTextColor(Color.WHITE)
                                txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorCompleted))
                            } else {
                                txtBookingStatus.text = getLanguageValue("Confirmed")
                                txtBookingStatus.setTextColor(Color.WHITE)
                                txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorConfirmed))
                            }
                        }
                        "1" -> {
                            // Statuses "1" and "18" get the same pending badge, black text and
                            // cancel tag "1".
                            txtBookingStatus.text = getLanguageValue("Pending")
                            txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorPending))
                            txtBookingStatus.setTextColor(Color.BLACK)
                            btnCancelTrip.tag = "1"
                        }
                        "3" -> {
                            // Ongoing bookings keep whatever payment, cashback and cancel views
                            // the earlier steps set.
                            txtBookingStatus.text = getLanguageValue("On Going")
                            txtBookingStatus.setTextColor(Color.BLACK)
                            txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorOnGoing))
                        }
                        "4" -> {
                            txtBookingStatus.text = getLanguageValue("Completed")
                            txtBookingStatus.setTextColor(Color.WHITE)
                            txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorCompleted))
                        }
                        "5", "7", "8" -> {
                            // "5", "7" and "8" all show as Cancelled with the cancellation charge
                            // from tour_cancel_net_amt. Only this branch makes that charge group
                            // visible, and it hides both cashback and payment.
                            txtBookingStatus.text = getLanguageValue("Cancelled")
                            txtBookingStatus.setTextColor(Color.WHITE)
                            txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorCancelled))
                            groupCancellationCharge.visible()
                            groupCashback.gone()
                            customTextView.visible()
                            groupPayment.gone()
                            txtCancelationCharge.text =
                                "${preferences.getString("CURRENCY_CODE", "")}${
                                    toRoundedDouble(
                                        model["tour_cancel_net_amt"].toString()
                                    )
                                }"
                        }
                        "6" -> {
                            // Status "6" switches from Confirmed to Completed by the same time
                            // check as status "2", with no exception for tr_type "2".
                            if (isTourCompleted(
                                    serverTime,
                                    endtime,
                                    ""
                                )
                            ) {
                                txtBookingStatus.text = getLanguageValue("Completed")
                                txtBookingStatus.setTextColor(Color.WHITE)
                                txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorCompleted))
                            } else {
                                txtBookingStatus.text = getLanguageValue("Confirmed")
                                txtBookingStatus.setTextColor(Color.WHITE)
                                txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorConfirmed))
                            }
                        }
                        "17" -> {
                            // Also shown as Cancelled, but with no charge, no payment group and no
                            // header above them.
                            txtBookingStatus.text = getLanguageValue("Cancelled")
                            txtBookingStatus.setTextColor(Color.WHITE)
                            txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorCancelled))
                            groupCancellationCharge.gone()
                            customTextView.gone()
                            groupPayment.gone()
                        }
                        "18" -> {
                            txtBookingStatus.text = getLanguageValue("Pending")
                            txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorPending))
                            txtBookingStatus.setTextColor(Color.BLACK)
                            btnCancelTrip.tag = "1"
                        }
                        "11" -> {
                            // Status "11" forces the payment group back on, even for a tr_type "2"
                            // booking where the type branch hid it.
                            btnCancelTrip.tag = "11"
                            groupPayment.visibility = View.VISIBLE
                            customTextView.visible()
                            if (isTourCompleted(
                                    serverTime,
                                    endtime,
                                    ""
                                )
                            ) {
                                txtBookingStatus.text = getLanguageValue("Completed")
                                txtBookingStatus.setTextColor(Color.WHITE)
                                txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorCompleted))
                            } else {
                                txtBookingStatus.text = getLanguageValue("Confirmed")
                                txtBookingStatus.setTextColor(Color.WHITE)
                                txtBookingStatus.setBackgroundColor(resources.getColor(R.color.colorConfirmed))
                            }
                        }
                    }

                    // These overwrite the values the review dialog reads. For tr_type "2", name
                    // and image are replaced again below.
                    package_name = model["tr_name"].toString()
                    driver_name = "${model["first_name"]} ${model["last_name"]}"
                    package_image = ApiClient.PACKAGE_IMAGE_URL + model["tr_image"]

                    // An empty rating shows zero stars.
                    ratingBar.rating = if (model["rating"].toString().isNotEmpty()) {
                        model["rating"].toString().stringToFloat()
                    } else 0f

                    // Reviews are fetched by tour_id, except for tr_type "2", where company_id is
                    // used, so those reviews belong to the company.
                    var id: String = model["tour_id"].toString()
                    var images = ArrayList<String>()

                    // The slider images depend on the type. tr_type "2" shows only the company
                    // profile image. "1", "3" and "6" take multiple_images under
                    // PACKAGE_IMAGE_URL. All others put tr_image first, then multiple_images under
                    // CRUISE_IMAGE_URL.
                    if (model["tr_type"].toString() == "2") {
                        txtPickUpLocation.text = model["arrival_place"].toString()
                        txtDropLocation.text = model["departure_place"].toString()
                        package_name = model["comp_fname"].toString()
                        package_image = ApiClient.COMPANY_IMAGE_URL + model["company_profile"]
                        id = model["company_id"].toString()
                        images.add(ApiClient.COMPANY_IMAGE_URL + model["company_profile"])

                        // The driver block appears only once a driver_id is assigned. The driver
                        // photo is loaded from COMPANY_IMAGE_URL.
                        if (model["driver_id"].toString().isNotEmpty()) {
                            layoutDriver.visibility = View.VISIBLE
                            txtDriverName.text =
                                "${getLanguageValue("Your trip with")} ${model["first_name"]} ${model["last_name"]}"
                            Glide.with(this@MyBookingDetails)
                                .load(ApiClient.COMPANY_IMAGE_URL + model["profile_pic"].toString())
                                .circleCrop()
                                .apply(RequestOptions().placeholder(R.drawable.ic_launcher_round))
                                .into(imgDriver)
                            ratingBarDriver.rating =
                                if (model["driver_rating"].toString().isNotEmpty()) {
                                    model["driver_rating"].toString().stringToFloat()
                                } else 0f
                            // The rating is shown with format(1) and a "/5" suffix.
                            txtRate.text =
                                "${model["driver_rating"].toString().stringToFloat().format(1)}/5"
                        } else {
                            layoutDriver.visibility = View.GONE
                        }
                    } else if (model["tr_type"].toString() == "3" || model["tr_type"].toString() == "1" || model["tr_type"].toString() == "6") {
                        txtPickUpLocation.text = model["arrival_place"].toString()
                        txtDropLocation.text = model["departure_place"].toString()
                        // multiple_images is cast to a list of maps. These types use the same
                        // arrival and departure fields as tr_type "2" for pickup and drop.
                        val multipleImages = model["multiple_images"] as List<Map<*, *>>
                        for (image in multipleImages) {
                            images.add(ApiClient.PACKAGE_IMAGE_URL + image["tour_images"])
                        }
                    } else {
                        // The remaining types take their locations from startlocation and
                        // endlocation instead.
                        txtPickUpLocation.text = model["startlocation"].toString()
                        txtDropLocation.text = model["endlocation"].toString()
                        val multipleImages = model["multiple_images"] as List<Map<*, *>>
                        images.add(ApiClient.PACKAGE_IMAGE_URL + model["tr_image"])
                        for (image in multipleImages) {
                            images.add(ApiClient.CRUISE_IMAGE_URL + image["tour_images"])
                        }
                    }
                    // With no drop location, a single-point icon replaces the pickup-to-drop icon
                    // and the drop line is hidden.
                    if (txtDropLocation.text.isNotEmpty()) {
                        imgPickUpDrop.setImageResource(R.drawable.pick_drop_icon)
                        txtDropLocation.visibility = View.VISIBLE
                    } else {
                        imgPickUpDrop.setImageResource(R.drawable.rectangle_green)
                        txtDropLocation.visibility = View.GONE
                    }
                    // The image slider is replaced rather than added, so a reload swaps it instead
                    // of stacking fragments. With no images, the container is hidden. The answer
                    // can come after the user has left the screen, once its state is saved; a
                    // screen made again asks for the details anew.
                    if (images.isNotEmpty()) {
                        val fragmentImageSlider = FragmentImageSlider.newInstance(images)
                        val fragmentManager = supportFragmentManager
                        val transaction = fragmentManager.beginTransaction()
                        transaction.replace(R.id.imgPackage, fragmentImageSlider)
                        transaction.commitAllowingStateLoss()
                    } else {
                        imgPackage.gone()
                    }
                    // id is tour_id or, for tr_type "2", company_id. type has already been set
                    // above.
                    getReviews(id)

                    // A new list each load, so amenities do not accumulate across reloads.
                    facilityList = ArrayList()

                    val facilities = model["amenity"] as List<Map<*, *>>
                    for (facility in facilities) {
                        facilityList.add(
                            FacilityModel(
                                facility["facility_id"].toString(),
                                facility["facility_name"].toString(),
                                ApiClient.FACILITIES_IMAGE_URL + facility["facility_img"].toString()
                            )
                        )
                    }
                    // The header and list are hidden together when there are no amenities.
                    if (facilityList.isEmpty()) {
                        txtFacilities.visibility = View.GONE
                        recyclerviewFacilities.visibility = View.GONE
                    } else {
                        txtFacilities.visibility = View.VISIBLE
                        recyclerviewFacilities.visibility = View.VISIBLE
                    }
                    // A new adapter is set on every load, even for an empty list.
                    recyclerviewFacilities.adapter = FacilityAdapter(this@MyBookingDetails, facilityList)
                }

                // A non-success status leaves the previously shown details in place and only shows
                // the server's message.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }
            })
    }

    // Replaces the review fragment in reviewContainer with one for tour_id and the stored type
    // code, so it must run after type is set. The final argument is always true here.
    internal fun getReviews(tour_id: String) {
        val fragmentReview = FragmentReview.newInstance(tour_id, type, true)
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.reviewContainer, fragmentReview)
        transaction.commitAllowingStateLoss()
    }

    // Posts the rating and text for the intent's booking id, together with the user id, the stored
    // type code and the login token. The reply data is not read. On success the details reload,
    // which hides the review link once the server no longer reports user_rating as "notdone".
    private fun addReview(rate: String, review: String) {
        val service: ApiClient = ServiceGenerator.createService(ApiClient::class.java)
        service.addReview(
            intent.getStringExtra(TAG)!!,
            preferences.getString(USER_ID, "")!!,
            rate,
            review,
            type,
            preferences.getString(USER_LOGIN_TOKEN, "")!!
        )
            .enqueue(object : CallBack(this@MyBookingDetails, true) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    showSnakbar(root, serverError)
                    t.printStackTrace()
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    // The whole screen is rebuilt from a fresh details response instead of being
                    // updated locally.
                    getBookingDetails()
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(root, errorMessage)
                }
            })
    }


    // Cancels the given trip for the stored user and token. Snackbars here use relContainer rather
    // than root. A success or a failed call reloads the details, so the badge and cancel button
    // reflect the server's state.
    fun cancelBooking(tripId: String) {
        val service: ApiClient = ServiceGenerator.createService(ApiClient::class.java)
        service.cancelBooking(
            tripId,
            preferences.getString(USER_ID, "")!!,
            preferences.getString(USER_LOGIN_TOKEN, "")!!
        )
            .enqueue(object : CallBack(this@MyBookingDetails, true) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(relContainer, errorMessage)
                }

                // Even when the call itself fails, the details reload, since the cancellation may
                // or may not have reached the server.
                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    showSnakbar(relContainer, serverError)
                    getBookingDetails()
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    getBookingDetails()
                }

                // A rejected request shows the message without reloading, so the screen keeps its
                // previous state.
                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(relContainer, errorMessage)
                }
            })
    }

    // Same flow as cancelBooking, but through the cancelPersonalTour endpoint. Both a success and
    // a failed call reload the details, while server and status failures only show a snackbar on
    // relContainer.
    fun cancelPrivateTour(tripId: String) {
        val service: ApiClient = ServiceGenerator.createService(ApiClient::class.java)
        service.cancelPersonalTour(
            tripId,
            preferences.getString(USER_ID, "")!!,
            preferences.getString(USER_LOGIN_TOKEN, "")!!
        )
            .enqueue(object : CallBack(this@MyBookingDetails, true) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(relContainer, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    t.printStackTrace()
                    showSnakbar(relContainer, serverError)
                    getBookingDetails()
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                    getBookingDetails()
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(relContainer, errorMessage)
                }
            })
    }
}
