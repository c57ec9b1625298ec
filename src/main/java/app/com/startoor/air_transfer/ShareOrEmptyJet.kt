/*
 * Collects the details of a private aviation transfer and sends them to AviationRepo, either as a
 * quote request or as an availability search. onCreate inflates the layout and sets the title from
 * the intent, then findViews localizes labels and wires every control. City choices come back from
 * SelectCityActivity through onActivityResult and are stored in this class's fields. Passenger
 * counts live in local variables captured by the click listeners. Both repo listeners are attached
 * before either button can fire, and their callbacks move on to Dashboard, FlightListActivity or
 * RoundTripAvailability, or show a snackbar.
 */
package app.com.startoor.air_transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RadioGroup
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
import kotlinx.android.synthetic.main.activity_share_or_empty_jet.*

class ShareOrEmptyJet : DrawerActivity() {
    // City ids and names stay empty until onActivityResult fills them; the ids are sent with every
    // quote and availability request, so an unchanged empty value goes out as is.
    var fromCityId = ""
    var fromCityName = ""
    var toCityId = ""
    var toCityName = ""
    val TAG = "ShareOrEmptyJet"

    // Intent extra keys used to launch this screen: titleKey and aviationTypeKey are read with !!,
    // so a launch without them throws, titleKey in onCreate and aviationTypeKey when a request is
    // built.
    companion object {
        const val titleKey = "titleKey"
        const val aviationImageKey = "aviationImageKey"
        const val aviationTypeKey = "aviationTypeKey"
    }

    // setContentView must run before findViews, because the synthetic view properties used there
    // resolve against the inflated layout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_or_empty_jet)
        useBackButton()
        setTitleOnly(intent.getStringExtra(titleKey)!!)
        findViews()
    }

    private fun findViews() {
        setLanguageValues()
        Log.e(TAG, "image :  " + intent.getStringExtra(aviationImageKey))

        // Glide loads the background image asynchronously, so the screen is usable before the
        // image arrives.
        Glide.with(this).load(intent.getStringExtra(aviationImageKey)).into(imgBack)

        // Each pair holds a numeric id and a localized label; the choice is read back through
        // getSelectedItem, and an empty choice blocks both buttons.
        val typesAdapterList = ArrayList<Pair<Int, String>>()
        typesAdapterList.add(Pair(1, getLanguageValue("Lear Jet")))
        typesAdapterList.add(Pair(2, getLanguageValue("Helicopter")))
        typesAdapterList.add(Pair(3, getLanguageValue("Charter Plane")))
        typesAdapterList.add(Pair(4, getLanguageValue("Sea Plane")))

        recyclerVehicles.adapter = AviationTypeAdapter(this, typesAdapterList, true)

        // Date flexibility options around the departure date
        val daysList = ArrayList<Pair<Int, String>>()
        // Only the label carries the localized word; the number in each pair is the size of the
        // window in days, 7 or 15.
        daysList.add(Pair(7, "-/+ 7 " + getLanguageValue("days")))
        daysList.add(Pair(15, "-/+ 15 " + getLanguageValue("days")))

        recyclerDays.adapter = AviationTypeAdapter(this, daysList, true)

        // The pickers fill these views; requests later read each view's tag, not its text, for the
        // date and time values.
        txtDepartureTime.setSafeOnClickListener {
            showTimePicker(this, txtDepartureTime)
        }

        txtDepartureDate.setSafeOnClickListener {
            showDatePicker(this, txtDepartureDate)
        }

        txtReturnDate.setSafeOnClickListener {
            showDatePicker(this, txtReturnDate)
        }

        txtReturnTime.setSafeOnClickListener {
            showTimePicker(this, txtReturnTime)
        }

        // Both city fields open the same SelectCityActivity; only the request code, REQUEST_PICK
        // or REQUEST_DROP, tells onActivityResult which field and id to fill.
        txtFromCity.setSafeOnClickListener {
            startActivityForResult(
                Intent(
                    this@ShareOrEmptyJet,
                    SelectCityActivity::class.java
                ), REQUEST_PICK
            )
        }

        txtToCity.setSafeOnClickListener {
            startActivityForResult(
                Intent(
                    this@ShareOrEmptyJet,
                    SelectCityActivity::class.java
                ), REQUEST_DROP
            )
        }


        // Single trip hides the return date and time group and round trip shows it; validation
        // also asks for return values only when round trip is checked.
        rdbGrpTripType.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                if (group!!.checkedRadioButtonId == com.tnt.user.R.id.rdbSingleTrip) groupRoundTrip.visibility =
                    View.GONE
                else if (group.checkedRadioButtonId == com.tnt.user.R.id.rdbRoundTrip) groupRoundTrip.visibility =
                    View.VISIBLE
            }
        })
        // These counters are locals captured by the click listeners and the request handlers, so
        // they are not kept in the activity's saved state; adults start at 1 and children at 0.
        var noOfAdult = 1
        var noOfChild = 0
        btnAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                noOfAdult++
                txtAdultCount.text = noOfAdult.toString()
            }
        })

        btnMinus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Adults cannot drop below 1: at 1, pressing minus leaves the count at 1 and just
                // rewrites "1" into the label.
                if (noOfAdult > 1) noOfAdult--
                txtAdultCount.text = noOfAdult.toString()
            }
        })

        btnAddChild.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                noOfChild++
                txtChildCount.text = noOfChild.toString()
            }
        })
        btnMinusChild.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The >= 1 check keeps children at zero or above; at 0, pressing minus leaves the
                // count at 0.
                if (noOfChild >= 1) noOfChild--
                txtChildCount.text = noOfChild.toString()
            }
        })
        // The repo is built from the stored user id and login token, and each falls back to an
        // empty string when the preference is absent.
        val repo =
            AviationRepo(this, preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!)

        repo.quoteListener = (object : AviationRepo.QuoteListener {
            override fun onReceiveQuoteList(
                quoteList: ArrayList<FlightAvailabilityModel>,
                totalReplyCount: Int
            ) {

            }

            override fun onFailure(errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }

            // On success, the server's message text is shown as a toast before navigation.
            override fun onQuoteSuccess(message: String) {
                showToast(this@ShareOrEmptyJet, message)
                startActivity(
                    Intent(
                        this@ShareOrEmptyJet,
                        Dashboard::class.java
                    )
                )
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from Dashboard does not return to the filled form.
                finishAffinity()
            }
        })

        repo.flightListener = (object : AviationRepo.FlightListener {
            // A one-way result opens the list screen with whatever list arrives, even an empty
            // one, unlike the round-trip case below.
            override fun onReceiveFlightList(flightList: ArrayList<FlightAvailabilityModel>) {
                startActivity(
                    Intent(this@ShareOrEmptyJet, FlightListActivity::class.java).putParcelableArrayListExtra("flightListKey", flightList)
                )
            }

            override fun onReceiveRoundTrip(
                flightList: ArrayList<FlightAvailabilityModel>,
                returnFlightList: ArrayList<FlightAvailabilityModel>
            ) {
                Log.e(TAG, "flightList sized " + flightList.size + " return flightList sized " + returnFlightList.size)
                // Both legs must have flights: for example, 3 outbound and 0 return flights give
                // the "Flights not available" snackbar instead of opening RoundTripAvailability.
                if(flightList.isNotEmpty() && returnFlightList.isNotEmpty()) {
                    startActivity(
                        Intent(this@ShareOrEmptyJet, RoundTripAvailability::class.java)
                            .putParcelableArrayListExtra("flightListKey", flightList)
                            .putParcelableArrayListExtra("returnFlightListKey", returnFlightList)
                    )
                } else {
                    showSnakbar(relContainer, "Flights not available")
                }
            }

            override fun onFailure(errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }
        })

        btnGetQuote.setSafeOnClickListener {
            // The checks run top to bottom and only the first failure shows a message; if all
            // pass, the quote request sends the trip type, city names, date and time tags, return
            // tags or "" when unset, counts as strings, the selected days and aircraft, the notify
            // flag as "1" or "0", the aviation type extra and both city ids.
            when {
                validateEmpty(txtFromCity) -> showSnakbar(relContainer, getLanguageValue("Please select departure city"))
                validateEmpty(txtToCity) -> showSnakbar(relContainer, getLanguageValue("Please select arrival city"))
                validateEmpty(txtDepartureDate) -> showSnakbar(relContainer, getLanguageValue("Please select departure date"))
                validateEmpty(txtDepartureTime) -> showSnakbar(relContainer, getLanguageValue("Please select departure time"))
                (rdbGrpTripType.checkedRadioButtonId == com.tnt.user.R.id.rdbRoundTrip) && (validateEmpty(txtReturnDate)) -> showSnakbar(relContainer, getLanguageValue("Please select return date"))
                (rdbGrpTripType.checkedRadioButtonId == com.tnt.user.R.id.rdbRoundTrip) && (validateEmpty(txtReturnTime)) -> showSnakbar(relContainer, getLanguageValue("Please select return time"))
                noOfAdult == 0 -> showSnakbar(relContainer, getLanguageValue("Please select at least 1 adult"))
                (recyclerVehicles.adapter as AviationTypeAdapter).getSelectedItem().isEmpty() -> showSnakbar(relContainer, getLanguageValue("Select_Aircraft_Type"))
                else -> repo.getQuote(
                    if (rdbGrpTripType.checkedRadioButtonId == com.tnt.user.R.id.rdbSingleTrip) "single" else "round",
                    txtFromCity.text.toString(),
                    txtToCity.text.toString(),
                    txtDepartureDate.tag.toString(),
                    txtDepartureTime.tag.toString(),
                    if(txtReturnDate.tag == null) "" else txtReturnDate.tag.toString(),
                    if(txtReturnTime.tag == null) "" else txtReturnTime.tag.toString(),
                    noOfAdult.toString(),
                    noOfChild.toString(),
                    (recyclerDays.adapter as AviationTypeAdapter).getSelectedItem(),
                    (recyclerVehicles.adapter as AviationTypeAdapter).getSelectedItem(),
                    if (chkNotify.isChecked) "1" else "0",
                    intent.getStringExtra(aviationTypeKey)!!,
                    fromCityId,
                    toCityId
                )
            }
        }

        btnCheckAvail.setSafeOnClickListener {
            // The validation chain matches the quote button. Round trips go to getRoundTrips,
            // whose results arrive in onReceiveRoundTrip, and single trips go to
            // checkAvailability. Here the counts are passed as Int, while the quote path passes
            // strings.
            when {
                validateEmpty(txtFromCity) -> showSnakbar(relContainer, getLanguageValue("Please select departure city"))
                validateEmpty(txtToCity) -> showSnakbar(relContainer, getLanguageValue("Please select arrival city"))
                validateEmpty(txtDepartureDate) -> showSnakbar(relContainer, getLanguageValue("Please select departure date"))
                validateEmpty(txtDepartureTime) -> showSnakbar(relContainer, getLanguageValue("Please select departure time"))
                (rdbGrpTripType.checkedRadioButtonId == com.tnt.user.R.id.rdbRoundTrip) && (validateEmpty(txtReturnDate)) -> showSnakbar(relContainer, getLanguageValue("Please select return date"))
                (rdbGrpTripType.checkedRadioButtonId == com.tnt.user.R.id.rdbRoundTrip) && (validateEmpty(txtReturnTime)) -> showSnakbar(relContainer, getLanguageValue("Please select return time"))
                noOfAdult == 0 -> showSnakbar(relContainer, getLanguageValue("Please select at least 1 adult"))
                (recyclerVehicles.adapter as AviationTypeAdapter).getSelectedItem().isEmpty() -> showSnakbar(relContainer, getLanguageValue("Select_Aircraft_Type"))
                else -> {
                    if(rdbGrpTripType.checkedRadioButtonId == rdbRoundTrip.id) {
                        repo.getRoundTrips(
                            if (rdbGrpTripType.checkedRadioButtonId == com.tnt.user.R.id.rdbSingleTrip) "single" else "round",
                            txtFromCity.text.toString(),
                            txtToCity.text.toString(),
                            txtDepartureDate.tag.toString(),
                            txtDepartureTime.tag.toString(),
                            if(txtReturnDate.tag == null) "" else txtReturnDate.tag.toString(),
                            if(txtReturnTime.tag == null) "" else txtReturnTime.tag.toString(),
                            noOfAdult,
                            noOfChild,
                            (recyclerDays.adapter as AviationTypeAdapter).getSelectedItem(),
                            (recyclerVehicles.adapter as AviationTypeAdapter).getSelectedItem(),
                            if (chkNotify.isChecked) "1" else "0",
                            intent.getStringExtra(aviationTypeKey)!!,
                            fromCityId,
                            toCityId
                        )
                    } else {
                        repo.checkAvailability(
                            if (rdbGrpTripType.checkedRadioButtonId == com.tnt.user.R.id.rdbSingleTrip) "single" else "round",
                            txtFromCity.text.toString(),
                            txtToCity.text.toString(),
                            txtDepartureDate.tag.toString(),
                            txtDepartureTime.tag.toString(),
                            if(txtReturnDate.tag == null) "" else txtReturnDate.tag.toString(),
                            if(txtReturnTime.tag == null) "" else txtReturnTime.tag.toString(),
                            noOfAdult,
                            noOfChild,
                            (recyclerDays.adapter as AviationTypeAdapter).getSelectedItem(),
                            (recyclerVehicles.adapter as AviationTypeAdapter).getSelectedItem(),
                            if (chkNotify.isChecked) "1" else "0",
                            intent.getStringExtra(aviationTypeKey)!!,
                            fromCityId,
                            toCityId
                        )
                    }
                }
            }
        }
    }

    // Each label's layout text is used as the key for getLanguageValue and then replaced by the
    // result, so a second call would look up text that is already translated.
    private fun setLanguageValues() {
        rdbSingleTrip.text = getLanguageValue(rdbSingleTrip.text.toString())
        rdbRoundTrip.text = getLanguageValue(rdbRoundTrip.text.toString())
        from.text = getLanguageValue(from.text.toString())
        to.text = getLanguageValue(to.text.toString())
        departureDate.text = getLanguageValue(departureDate.text.toString())
        departureTime.text = getLanguageValue(departureTime.text.toString())
        travellers.text = getLanguageValue(travellers.text.toString())
        child.text = getLanguageValue(child.text.toString())
        adult.text = getLanguageValue(adult.text.toString())
        days.text = getLanguageValue(days.text.toString())
        tranferType.text = getLanguageValue(tranferType.text.toString())
        btnGetQuote.text = getLanguageValue(btnGetQuote.text.toString())
        btnCheckAvail.text = getLanguageValue(btnCheckAvail.text.toString())
        // The age ranges join fixed numbers to the localized word for years, so only the unit is
        // translated.
        adultRange.text = "+12 " + getLanguageValue("Years")
        ChildRange.text = "2 - 12 " + getLanguageValue("Years")
        chkNotify.text = getLanguageValue(chkNotify.text.toString())
    }

    // Only RESULT_OK results are used, so a cancelled picker keeps the earlier city; on success
    // the picker's "city" and "cityId" extras are read with !!, which throws if either is missing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            txtFromCity.text = data?.getStringExtra("city")
            fromCityId = data?.getStringExtra("cityId")!!
            fromCityName = data?.getStringExtra("city")!!
        } else if (requestCode == REQUEST_DROP && resultCode == Activity.RESULT_OK) {
            txtToCity.text = data?.getStringExtra("city")
            toCityId = data?.getStringExtra("cityId")!!
            toCityName = data?.getStringExtra("city")!!
        }
    }
}
