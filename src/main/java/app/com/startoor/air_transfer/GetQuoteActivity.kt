/*
 * Collects a private aviation quote request (trip type, cities, dates and times, passenger counts,
 * aircraft type and date flexibility) and sends it through AviationRepo.getQuote. findViews runs
 * once from onCreate and wires every view. City choices come back through onActivityResult, which
 * sets the city TextViews and the id fields that the submit handler reads later. Passenger counts
 * live in local variables captured by the click lambdas. A successful quote opens Dashboard and
 * clears the task; any failure shows a snackbar on relContainer.
 */
package app.com.startoor.air_transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.adapter.AviationTypeAdapter
import app.com.startoor.common.Dashboard
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.SelectCityActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.REQUEST_DROP
import app.com.startoor.extras.REQUEST_PICK
import app.com.startoor.extras.showDatePicker
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showTimePicker
import app.com.startoor.extras.showToast
import app.com.startoor.extras.validateEmpty
import app.com.startoor.models.FlightAvailabilityModel
import app.com.startoor.repo.AviationRepo

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

class GetQuoteActivity : DrawerActivity() {
    /**
     * Set only in onActivityResult from the "cityId" extra and sent as the last two getQuote
     * arguments; it stays "" until a city has been picked.
     */
    var fromCityId: String = ""
    var fromCityName = ""
    var toCityId: String = ""
    var toCityName = ""
    /**
     * setContentView must run before findViews, since every step there looks views up with
     * findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_quote)
        setTitleOnly(getLanguageValue("HIRE A JET REQUEST"))
        useBackButton()
        findViews()
    }

    /**
     * Holds all listener wiring. The passenger counters and the repo are locals here, so the
     * lambdas below share them for as long as the activity lives.
     */
    private fun findViews() {
        // Runs first so the layout labels are swapped for translated text before any listener
        // reads or changes them.
        setLanguageValues()

        // The background image address comes from imagePreferences under "AVIATION_GET_QUOTE" and
        // is shown with a center crop and a cross-fade.
        Glide.with(this).load(imagePreferences
            .getString("AVIATION_GET_QUOTE", "")).apply(RequestOptions().centerCrop()).transition(
            DrawableTransitionOptions.withCrossFade()).into(findViewById<ImageView>(R.id.imgBack))
        // Four aircraft types with ids 1 to 4 and translated labels. On submit, an empty
        // getSelectedItem() from this adapter blocks the request.
        val list: ArrayList<Pair<Int, String>> = ArrayList()
        list.add(Pair(1, getLanguageValue("Lear Jet")))
        list.add(Pair(2, getLanguageValue("Helicopter")))
        list.add(Pair(3, getLanguageValue("Charter Plane")))
        list.add(Pair(4, getLanguageValue("Sea Plane")))
        findViewById<RecyclerView>(R.id.recyclerVehicles).adapter =
            AviationTypeAdapter(this, list, true)

        // Date flexibility choices of 7 or 15 days. They are labelled like "-/+ 7 days" and passed
        // to getQuote with no check that one was chosen.
        val listDays: ArrayList<Pair<Int, String>> = ArrayList()
        listDays.add(Pair(7, "-/+ 7 " + getLanguageValue("days")))
        listDays.add(Pair(15, "-/+ 15 " + getLanguageValue("days")))

        findViewById<RecyclerView>(R.id.recyclerDays).adapter =
            AviationTypeAdapter(this, listDays, true)
        findViewById<TextView>(R.id.txtDepartureTime).setSafeOnClickListener {
            showTimePicker(this, findViewById<TextView>(R.id.txtDepartureTime))
        }
        // Both city fields open the same picker. The request code (REQUEST_PICK or REQUEST_DROP)
        // tells onActivityResult which side to fill.
        findViewById<TextView>(R.id.txtFromCity).setSafeOnClickListener {
            startActivityForResult(Intent(this, SelectCityActivity::class.java), REQUEST_PICK)
        }
        findViewById<TextView>(R.id.txtToCity).setSafeOnClickListener {
            startActivityForResult(Intent(this, SelectCityActivity::class.java), REQUEST_DROP)
        }

        findViewById<TextView>(R.id.txtDepartureDate).setSafeOnClickListener {
            showDatePicker(this, findViewById<TextView>(R.id.txtDepartureDate))
        }
        findViewById<TextView>(R.id.txtReturnDate).setSafeOnClickListener {
            showDatePicker(this, findViewById<TextView>(R.id.txtReturnDate))
        }
        findViewById<TextView>(R.id.txtReturnTime).setSafeOnClickListener {
            showTimePicker(this, findViewById<TextView>(R.id.txtReturnTime))
        }
        // Adults start at 1 and children at 0, matching the initial counts the request sends if
        // the buttons are never touched.
        var noOfAdult = 1
        var noOfChild = 0
        // No upper bound. Each tap pre-increments and writes the new value, for example 1 becomes
        // 2 and shows "2".
        findViewById<ImageView>(R.id.btnAdd).setOnClickListener {
            findViewById<TextView>(R.id.txtAdultCount).text = (++noOfAdult).toString()
        }
        // The floor is 1. At 1 the count is left unchanged and "1" is written again.
        findViewById<ImageView>(R.id.btnMinus).setOnClickListener {
            if (noOfAdult > 1) noOfAdult -= 1
            findViewById<TextView>(R.id.txtAdultCount).text = (noOfAdult).toString()
        }
        findViewById<ImageView>(R.id.btnAddChild).setOnClickListener {
            findViewById<TextView>(R.id.txtChildCount).text = (++noOfChild).toString()
        }
        findViewById<ImageView>(R.id.btnMinusChild).setOnClickListener {
            // The floor is 0, so at 0 a tap rewrites "0" and the count never goes negative.
            if (noOfChild >= 1) noOfChild -= 1
            findViewById<TextView>(R.id.txtChildCount).text = (noOfChild).toString()
        }
        // The checked id is compared against com.tnt.user.R ids. Single trip hides the return
        // date/time group, round trip shows it, and any other id leaves visibility as it is.
        findViewById<RadioGroup>(R.id.rdbGrpTripType)
            .setOnCheckedChangeListener { group, checkedId ->
                when {
                    group.checkedRadioButtonId == com.tnt.user.R.id.rdbSingleTrip -> findViewById<Group>(R.id.groupRoundTrip).visibility =
                        View.GONE
                    group.checkedRadioButtonId == com.tnt.user.R.id.rdbRoundTrip -> findViewById<Group>(R.id.groupRoundTrip).visibility =
                        View.VISIBLE
                }
            }
        // One repo instance serves every submit. User id and login token are read from
        // preferences, defaulting to "" when absent.
        val repo = AviationRepo(
            this, preferences.getString(
                "USER_ID", ""
            )!!, preferences
                .getString("USER_LOGIN_TOKEN", "")!!
        )
        repo.quoteListener = (object : AviationRepo.QuoteListener {
            // The request form has no quote list to show, so this callback is left empty.
            override fun onReceiveQuoteList(
                quoteList: ArrayList<FlightAvailabilityModel>,
                totalReplyCount: Int
            ) {
            }

            override fun onQuoteSuccess(message: String) {
                showToast(this@GetQuoteActivity, message)
                startActivity(Intent(this@GetQuoteActivity, Dashboard::class.java))
                // Dashboard is started first, then finishAffinity finishes this and the activities
                // below it in the task, so Back does not lead back to the submitted form.
                finishAffinity()
            }

            override fun onFailure(error: String) {
                relContainer.showSnakbar(error)
            }
        })
        // The checks run top to bottom and only the first true one shows its message. For example,
        // with a from city set but no to city, only "Please select arrival city" appears and
        // nothing is sent.
        findViewById<Button>(R.id.btnGetQuote).setSafeOnClickListener {
            when {
                findViewById<TextView>(R.id.txtFromCity).validateEmpty() -> relContainer.showSnakbar(
                    getLanguageValue("Please select departure city")
                )
                findViewById<TextView>(R.id.txtToCity).validateEmpty() -> relContainer.showSnakbar(
                    getLanguageValue("Please select arrival city")
                )
                findViewById<TextView>(R.id.txtDepartureDate).validateEmpty() -> relContainer.showSnakbar(
                    getLanguageValue("Please select departure date")
                )
                findViewById<TextView>(R.id.txtDepartureTime).validateEmpty() -> relContainer.showSnakbar(
                    getLanguageValue("Please select departure time")
                )
                // Return date and time are required only when the round-trip button is checked. A
                // single trip skips both checks.
                findViewById<RadioGroup>(R.id.rdbGrpTripType).checkedRadioButtonId == com.tnt.user.R.id.rdbRoundTrip && findViewById<TextView>(
                        R.id.txtReturnDate
                    ).validateEmpty() -> relContainer.showSnakbar(
                    getLanguageValue("Please select return date")
                )
                findViewById<RadioGroup>(R.id.rdbGrpTripType).checkedRadioButtonId == com.tnt.user.R.id.rdbRoundTrip && findViewById<TextView>(
                        R.id.txtReturnTime
                    ).validateEmpty() -> relContainer.showSnakbar(
                    getLanguageValue("Please select return time")
                )
                noOfAdult == 0 -> {
                    relContainer.showSnakbar(getLanguageValue("Please select at least 1 adult"))
                }
                ((findViewById<RecyclerView>(R.id.recyclerVehicles).adapter as AviationTypeAdapter).getSelectedItem()
                    .isEmpty()) -> {
                    // The aircraft type is the last check, so it is reported only after every
                    // field above has passed.
                    relContainer.showSnakbar(getLanguageValue("Select_Aircraft_Type"))
                }
                else -> {
                    // tripType is true for a single trip. It picks "single" or "round" and blanks
                    // both return values. The cities are sent as their displayed text alongside
                    // fromCityId and toCityId, and "0" and "private" are always sent as fixed
                    // values.
                    val tripType =
                        findViewById<RadioGroup>(R.id.rdbGrpTripType).checkedRadioButtonId == com.tnt.user.R.id.rdbSingleTrip

                    // Dates and times are read from each view's tag rather than its text, so the
                    // pickers must store the value to send in the tag. Return date and time are ""
                    // on a single trip, or when their tag was never set.
                    repo.getQuote(
                        if (tripType) "single" else "round",
                        findViewById<TextView>(R.id.txtFromCity).text.toString(),
                        findViewById<TextView>(R.id.txtToCity).text.toString(),
                        findViewById<TextView>(R.id.txtDepartureDate).tag.toString(),
                        findViewById<TextView>(R.id.txtDepartureTime).tag.toString(),
                        if (tripType || (findViewById<TextView>(R.id.txtReturnDate).tag == null)) "" else findViewById<TextView>(
                            R.id.txtReturnDate).tag
                            .toString(),
                        if (tripType || (findViewById<TextView>(R.id.txtReturnTime).tag == null)) "" else findViewById<TextView>(
                            R.id.txtReturnTime).tag
                            .toString(),
                        noOfAdult.toString(),
                        noOfChild.toString(),
                        (findViewById<RecyclerView>(R.id.recyclerDays).adapter as AviationTypeAdapter)
                            .getSelectedItem(),
                        (findViewById<RecyclerView>(R.id.recyclerVehicles).adapter as AviationTypeAdapter).getSelectedItem(),
                        "0",
                        "private",
                        fromCityId,
                        toCityId
                    )
                }
            }
        }

    }

    /**
     * Each label's current layout text is used as the translation key and replaced with the
     * result. Running this a second time would look up already translated text.
     */
    private fun setLanguageValues() {
        findViewById<RadioButton>(R.id.rdbSingleTrip).text =
            getLanguageValue(findViewById<RadioButton>(R.id.rdbSingleTrip).text.toString())
        findViewById<RadioButton>(R.id.rdbRoundTrip).text =
            getLanguageValue(findViewById<RadioButton>(R.id.rdbRoundTrip).text.toString())
        findViewById<TextView>(R.id.from).text =
            getLanguageValue(findViewById<TextView>(R.id.from).text.toString())
        findViewById<TextView>(R.id.to).text =
            getLanguageValue(findViewById<TextView>(R.id.to).text.toString())
        findViewById<TextView>(R.id.departureDate).text =
            getLanguageValue(findViewById<TextView>(R.id.departureDate).text.toString())
        findViewById<TextView>(R.id.departureTime).text =
            getLanguageValue(findViewById<TextView>(R.id.departureTime).text.toString())
        findViewById<TextView>(R.id.travellers).text =
            getLanguageValue(findViewById<TextView>(R.id.travellers).text.toString())
        findViewById<TextView>(R.id.child).text =
            getLanguageValue(findViewById<TextView>(R.id.child).text.toString())
        findViewById<TextView>(R.id.adult).text =
            getLanguageValue(findViewById<TextView>(R.id.adult).text.toString())
        findViewById<TextView>(R.id.days).text =
            getLanguageValue(findViewById<TextView>(R.id.days).text.toString())
        findViewById<TextView>(R.id.adultRange).text =
            "+12 " + getLanguageValue("years")
        findViewById<TextView>(R.id.ChildRange).text =
            "2 - 12 " + getLanguageValue("years")
        findViewById<TextView>(R.id.tranferType).text =
            getLanguageValue(findViewById<TextView>(R.id.tranferType).text.toString())
        findViewById<Button>(R.id.btnGetQuote).text =
            getLanguageValue(findViewById<Button>(R.id.btnGetQuote).text.toString())
        findViewById<TextView>(R.id.adultRange).text =
            getLanguageValue(findViewById<TextView>(R.id.adultRange).text.toString())
        findViewById<TextView>(R.id.ChildRange).text =
            getLanguageValue(findViewById<TextView>(R.id.ChildRange).text.toString())
    }

    /**
     * Only RESULT_OK for the two city request codes is handled. A cancelled picker leaves the
     * previous city, id and text as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            findViewById<TextView>(R.id.txtFromCity).text = data?.getStringExtra("city")
            // The result intent must carry both "city" and "cityId". If data or either extra is
            // null, the !! throws a NullPointerException.
            fromCityId = data?.getStringExtra("cityId")!!
            fromCityName = data!!.getStringExtra("city")!!
        } else if (requestCode == REQUEST_DROP && resultCode == Activity.RESULT_OK) {
            // Mirrors the departure branch for the arrival city, filling txtToCity, toCityId and
            // toCityName from the same two extras.
            findViewById<TextView>(R.id.txtToCity).text = data?.getStringExtra("city")
            toCityId = data?.getStringExtra("cityId")!!
            toCityName = data!!.getStringExtra("city")!!
        }
    }
}
