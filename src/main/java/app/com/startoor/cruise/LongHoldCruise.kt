/*
 * Screen for searching long-hold cruises using four spinner filters: destination, departure port,
 * month and length. On start it asks CruiseRepo for the option lists with every filter empty, and
 * each returned list gets a placeholder with an empty id at index 0. A user's touch followed by a
 * selection requests the option lists again with the current choices. The search button requests
 * packages and opens LongHoldPackageList when any come back. The callbacks, spinner listeners and
 * search button share the local lists and the isTouched flag, so list positions must match the
 * adapters built in setAdapters.
 */
package app.com.startoor.cruise

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.showSnakbar
import app.com.startoor.models.PairModel
import app.com.startoor.models.TourModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_long_hold_cruise.*

class LongHoldCruise : DrawerActivity() {

    // Log tag used by the Log.e calls in the repo callback and the selection listener.
    val TAG = "LongHoldCruise"

    // setContentView must run before setListeners and setLanguageValues, because both reach the
    // layout's views through synthetic properties.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_long_hold_cruise)

        setTitleOnly(getLanguageValue("Long Hold"))
        useBackButton()

        setListeners()
        setLanguageValues()
    }

    private fun setLanguageValues() {
        // The text currently in the layout is used as the lookup key, so running this again would
        // look up the already translated text.
        txtSelectDestination.text = getLanguageValue(txtSelectDestination.text.toString())
        txtDeparture.text = getLanguageValue(txtDeparture.text.toString())
        txtMonth.text = getLanguageValue(txtMonth.text.toString())
        txtLength.text = getLanguageValue(txtLength.text.toString())
        txtLabel.text = getLanguageValue(txtLabel.text.toString())
        btnSearch.text = getLanguageValue(btnSearch.text.toString())
    }

    private fun setListeners() {
        // Replaced wholesale on each onReceiveParameters call; the spinner listener and search
        // button index into these by selected position.
        var destinationList: ArrayList<PairModel> = arrayListOf()
        var departurePortList: ArrayList<PairModel> = arrayListOf()
        var monthList: ArrayList<PairModel> = arrayListOf()
        var lengthList: ArrayList<PairModel> = arrayListOf()
        var lineList: ArrayList<PairModel> = arrayListOf()

        val cruiseRepo = CruiseRepo(this)
        // The listener is assigned before the first getLongHoldData call below, so the first
        // response has a receiver.
        cruiseRepo.longHoldListener = (object : CruiseRepo.LongHoldListener {
            override fun onReceiveParameters(
                _destinationList: java.util.ArrayList<PairModel>,
                _departurePortList: java.util.ArrayList<PairModel>,
                _monthList: java.util.ArrayList<PairModel>,
                _lengthList: java.util.ArrayList<PairModel>,
                _lineList: java.util.ArrayList<PairModel>
            ) {
                // Index 0 is a placeholder with an empty id, so a spinner left on it contributes
                // "" to any request; the repo's items shift up by one.
                _destinationList.add(
                    0, PairModel("", getLanguageValue("Select destination"))
                )
                _departurePortList.add(
                    0, PairModel("", getLanguageValue("Select departure port"))
                )
                _monthList.add(0, PairModel("", getLanguageValue("Select month")))
                _lengthList.add(0, PairModel("", getLanguageValue("Select length")))
                _lineList.add(0, PairModel("", getLanguageValue("Select line")))

                // Reassigning the captured vars makes later position lookups use the same lists
                // that setAdapters gives to the spinners.
                destinationList = _destinationList
                departurePortList = _departurePortList
                monthList = _monthList
                lengthList = _lengthList
                lineList = _lineList

                setAdapters(
                    destinationList = destinationList,
                    departurePortList = departurePortList,
                    monthList = monthList,
                    lengthList = lengthList,
                    lineList = lineList
                )
            }

            override fun onReceivePackageList(longHoldList: ArrayList<TourModel>) {
                // An empty result opens nothing and shows no message.
                if (longHoldList.isNotEmpty()) {
                    Log.e(TAG, "onReceivePackageList ${Gson().toJson(longHoldList)}")
                    // putParcelableArrayListExtra requires TourModel to be Parcelable; the next
                    // screen reads the list under the key "list".
                    startActivity(
                        Intent(
                            this@LongHoldCruise,
                            LongHoldPackageList::class.java
                        ).putParcelableArrayListExtra("list", longHoldList)
                    )
                }
            }

            override fun onFailure(errorMessage: String) {
                // Repo errors from either request surface as a snackbar on relContainer.
                relContainer.showSnakbar(errorMessage)
            }

        })
        // Initial load with all filters empty; its result arrives in onReceiveParameters.
        cruiseRepo.getLongHoldData("", "", "", "", "")

        // Only user-initiated selections (after a touch) trigger a reload
        var isTouched = false

        // One listener serves all four spinners. A Spinner also fires this when an adapter or
        // selection is set in code, which setAdapters does after each load, so the touch flag
        // keeps those events from starting another request.
        val itemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Log.e(TAG, "onItemSelected (${parent == null})")

                if (isTouched) {
                    // Cleared before the request so the programmatic selections made when the new
                    // lists arrive are ignored.
                    isTouched = false

                    // INVALID_POSITION (no items) maps to ""; otherwise the id at that position is
                    // used, e.g. position 2 gives destinationList[2].id, the repo's second
                    // destination.
                    val destination =
                        if (spinnerDestination.selectedItemPosition != AdapterView.INVALID_POSITION) destinationList[spinnerDestination.selectedItemPosition].id else ""
                    val departure =
                        if (spinnerDeparture.selectedItemPosition != AdapterView.INVALID_POSITION) departurePortList[spinnerDeparture.selectedItemPosition].id else ""
                    val month =
                        if (spinnerMonth.selectedItemPosition != AdapterView.INVALID_POSITION) monthList[spinnerMonth.selectedItemPosition].id else ""
                    val length =
                        if (spinnerLength.selectedItemPosition != AdapterView.INVALID_POSITION) lengthList[spinnerLength.selectedItemPosition].id else ""

                    // Reloads the option lists with the current choices; the response goes back
                    // through onReceiveParameters and setAdapters.
                    cruiseRepo.getLongHoldData(destination, departure, month, length, "")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        val onTouchListener = object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown.
                isTouched = true
                return false
            }

        }

        spinnerDestination.onItemSelectedListener = itemSelectedListener
        spinnerDeparture.onItemSelectedListener = itemSelectedListener
        spinnerMonth.onItemSelectedListener = itemSelectedListener
        spinnerLength.onItemSelectedListener = itemSelectedListener

        spinnerDestination.setOnTouchListener(onTouchListener)
        spinnerDeparture.setOnTouchListener(onTouchListener)
        spinnerMonth.setOnTouchListener(onTouchListener)
        spinnerLength.setOnTouchListener(onTouchListener)

        btnSearch.setSafeOnClickListener {
            val destination =
                if (spinnerDestination.selectedItemPosition != AdapterView.INVALID_POSITION) destinationList[spinnerDestination.selectedItemPosition].id else ""
            val departure =
                if (spinnerDeparture.selectedItemPosition != AdapterView.INVALID_POSITION) departurePortList[spinnerDeparture.selectedItemPosition].id else ""
            val month =
                if (spinnerMonth.selectedItemPosition != AdapterView.INVALID_POSITION) monthList[spinnerMonth.selectedItemPosition].id else ""
            val length =
                if (spinnerLength.selectedItemPosition != AdapterView.INVALID_POSITION) lengthList[spinnerLength.selectedItemPosition].id else ""

            // If all four spinners sit on their placeholders (all ids ""), the user gets a
            // snackbar and no request is made.
            if (destination.isEmpty() && departure.isEmpty() && month.isEmpty() && length.isEmpty()) {
                relContainer.showSnakbar(getLanguageValue("Please select at least one filter value."))
                return@setSafeOnClickListener
            }

            // The result arrives in onReceivePackageList, which starts the list screen.
            cruiseRepo.getLongHoldPackageList(destination, departure, month, length, "")
        }
    }

    // Gives each spinner a new ArrayAdapter over its list and selects the first entry flagged
    // selected. ArrayAdapter shows each PairModel's toString() in the platform dropdown layout.
    // For example [placeholder, A, B(selected)] selects index 2. If nothing is flagged, no
    // selection is set here.
    fun setAdapters(
        destinationList: ArrayList<PairModel>,
        departurePortList: ArrayList<PairModel>,
        monthList: ArrayList<PairModel>,
        lengthList: ArrayList<PairModel>,
        lineList: ArrayList<PairModel>
    ) {
        spinnerDestination.adapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                android.R.id.text1,
                destinationList
            )

        // Set selected destination if exists
        destinationList.filter { it.selected }.let {
            // indexOf returns the first element equal to the flagged entry, which is that entry
            // unless an earlier element compares equal to it.
            if (it.isNotEmpty()) spinnerDestination.setSelection(
                destinationList.indexOf(it[0])
            )
        }

        // Same pattern for departure ports; the placeholder is at index 0 as for every list.
        spinnerDeparture.adapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                android.R.id.text1,
                departurePortList
            )

        // Set selected departure port if exists
        departurePortList.filter { it.selected }.let {
            if (it.isNotEmpty()) spinnerDeparture.setSelection(
                departurePortList.indexOf(it[0])
            )
        }

        // Same pattern for months.
        spinnerMonth.adapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                android.R.id.text1,
                monthList
            )

        // Set selected month if exists
        monthList.filter { it.selected }.let {
            if (it.isNotEmpty()) spinnerMonth.setSelection(
                monthList.indexOf(it[0])
            )
        }

        // Same pattern for lengths; these selections fire onItemSelected, which does nothing while
        // isTouched is false.
        spinnerLength.adapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                android.R.id.text1,
                lengthList
            )

        // Set selected length if exists
        lengthList.filter { it.selected }.let {
            if (it.isNotEmpty()) spinnerLength.setSelection(
                lengthList.indexOf(it[0])
            )
        }
    }
}
