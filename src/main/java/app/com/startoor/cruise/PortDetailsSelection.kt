/*
 * Lets the user pick embarkation and disembarkation times and start and end ports for a boat
 * availability slot, then opens the booking confirmation screen. onCreate translates the static
 * labels, then setDetails reads the tour, availability and port lists from the launching Intent,
 * fills the screen and wires the clicks. Each time field opens showTimePicker, which first fetches
 * server time into mcurrentTime and then shows a dialog that accepts only times inside the tour's
 * start_time to end_time. An accepted time is stored in the field's tag as hour:minute:00. Book
 * Now checks those tags against mcurrentTime and each other, asks for a passenger count and starts
 * ConfirmBooking.
 */
package app.com.startoor.cruise

import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.TimePicker
import app.com.startoor.R
import app.com.startoor.common.ConfirmBooking
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.*
import app.com.startoor.models.ModelAvailability
import app.com.startoor.models.PairModel
import app.com.startoor.models.TourModel
import app.com.startoor.repo.ServerTimeRepo
import common.DialogSelectPassenger
import kotlinx.android.synthetic.main.activity_port_details_selection.*
import java.util.Calendar

class PortDetailsSelection : DrawerActivity() {

    /**
     * Intent extra keys read in setDetails. A launcher must supply the tour model, the
     * availability model and both port lists, since each is dereferenced without a null fallback.
     */
    companion object {
        const val tourModelKey = "tourModelKey"
        const val modelAvailabilityKey = "modelAvailabilityKey"
        const val startPortListKey = "startPortListKey"
        const val endPortListKey = "endPortListKey"
    }

    /**
     * Local date-time built from the server time fetched the last time a picker was opened. It
     * stays empty until a picker opens, and Book Now uses it without refreshing, so it can be
     * older than the moment of booking.
     */
    var mcurrentTime = ""
     /**
      * Choices for the two spinners; the selected spinner positions index straight into these
      * lists when the booking is built.
      */
     var startPortList: ArrayList<PairModel>? = null
     var endPortList: ArrayList<PairModel>? = null
    var modelAvailability: ModelAvailability? = null

    /**
     * setLanguageValues must run before setDetails, because setDetails then overwrites the
     * startTime and endTime labels with its own translated text.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_port_details_selection)
        useBackButton()

        setLanguageValues()

        setDetails()
    }

    private fun setLanguageValues() {
        // Each label's layout text is passed to getLanguageValue and replaced with the result.
        startDate.text = getLanguageValue(startDate.text.toString())
        endDate.text = getLanguageValue(endDate.text.toString())
        startPort.text = getLanguageValue(startPort.text.toString())
        endPort.text = getLanguageValue(endPort.text.toString())
        startTime.text = getLanguageValue(startTime.text.toString())
        endTime.text = getLanguageValue(endTime.text.toString())
        btnCancel.text = getLanguageValue(btnCancel.text.toString())
        btnBookNow.text = getLanguageValue(btnBookNow.text.toString())
    }



    /**
     * The dialog opens only after the server-time request answers; on failure a snackbar shows and
     * no dialog appears. startTime and endTime are the allowed bounds, and txtTime receives the
     * accepted pick.
     */
    fun showTimePicker(txtTime: TextView,startTime:String,endTime:String) {
        ServerTimeRepo(this).getServerDateTime(object : ServerTimeRepo.ServerTimeListener {
            override fun onReceiveTime(dateTime: String) {
                mcurrentTime = utcDateTimeToLocalDateTime(dateTime)

                // Bounds are compared by hour and minute only, so the allowed window is the same
                // whatever day is booked.
                val startHour = timeToH(startTime).toInt()
                val startMin = timeToMin(startTime).toInt()
                val endHour = timeToH(endTime).toInt()
                val endMin = timeToMin(endTime).toInt()

                val calendar = Calendar.getInstance()
                // The dialog starts at the device clock, not the fetched server time, unless the
                // field already holds a pick in its tag.
                var hour = calendar.get(java.util.Calendar.HOUR_OF_DAY)
                var minute = calendar.get(java.util.Calendar.MINUTE)

                if(txtTime.tag!=null) {
                    hour = timeToH(txtTime.tag.toString()).toInt()
                    minute = timeToMin(txtTime.tag.toString()).toInt()
                }

                val mTimePicker =
                    TimePickerDialog(
                        this@PortDetailsSelection,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        object : TimePickerDialog.OnTimeSetListener {
                            override fun onTimeSet(
                                timePicker: TimePicker,
                                selectedHour: Int,
                                selectedMinute: Int
                            ) {
                                // Both bounds are inclusive. With a 09:30 to 18:00 window, 09:30
                                // and 18:00 are accepted, 09:29 fails the first test and 18:01
                                // fails the second. A rejected pick leaves the tag and text as
                                // they were.
                                var isAvailable = 1
                                if(selectedHour < startHour || (selectedHour==startHour&&selectedMinute < startMin)) {
                                    showToast(this@PortDetailsSelection,"Can not select less than start time")
                                    isAvailable = 0
                                }
                                if(selectedHour > endHour || (selectedHour==endHour&&selectedMinute > endMin)) {
                                    showToast(this@PortDetailsSelection,"Can not select greater than end time")
                                    isAvailable = 0
                                }
                                if(isAvailable==1){
                                    // The tag is the value Book Now checks and sends. Hour and
                                    // minute are not zero-padded, so a pick of 9:05 is stored as
                                    // 9:5:00.
                                    txtTime.tag = "$selectedHour:$selectedMinute:00"

                                    txtTime.text = timeAmPm(txtTime.tag.toString())
                                }

                            }
                        },
                        hour,
                        minute,
                        false
                    )

                mTimePicker.setTitle("Select Time")
                mTimePicker.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
                mTimePicker.show()


            }

            override fun onFailure(errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }
        })
    }

    /**
     * tourModel is captured by the click handlers below, so the passenger and port choices are
     * written into this same instance before it is sent on.
     */
    private fun setDetails() {

        var tourModel:TourModel
        tourModel = intent.getParcelableExtra(PortDetailsSelection.tourModelKey)
        modelAvailability = intent.getParcelableExtra(PortDetailsSelection.modelAvailabilityKey)
        endPortList = intent.getParcelableArrayListExtra(PortDetailsSelection.endPortListKey)
        startPortList = intent.getParcelableArrayListExtra(PortDetailsSelection.startPortListKey)

        modelAvailability!!.totalDays

        // If the preference is missing, the empty default puts nothing before the price.
        var currency_code  = preferences!!.getString("CURRENCY_CODE","")


        // Both sentences quote the same originalPrice; a non-zero skipper charge only adds the
        // note that it is included.
        if(tourModel.skipperCharge.convertToDouble()!=0.0){
            txtPriceInfo.text = "If you book this boat for ${modelAvailability!!.totalDays} day(s) the total price will be $currency_code${(tourModel.originalPrice).toRoundedDouble()}, including skipper charge."
        } else{
            txtPriceInfo.text = "If you book this boat for ${modelAvailability!!.totalDays} day(s) the total price will be $currency_code${(tourModel.originalPrice).toRoundedDouble()}."
        }

        // This text shows the window from the availability dates, while the pickers enforce
        // tourModel.start_time and end_time instead.
        timeLimit.text =  "Boat is available from ${timeAmPm(modelAvailability!!.startDate.DateTimetoHms())} to ${timeAmPm(modelAvailability!!.endDate.DateTimetoHms())}"

        startTime.text = getLanguageValue("Desired Embarkation Time")
        endTime.text = getLanguageValue("Desired Disembarkation Time")



        edtDate.text = modelAvailability!!.startDate.DateTimetoYMD().ymdToDMMY()
        edtEndDate.text = modelAvailability!!.endDate.DateTimetoYMD().ymdToDMMY()

        // ArrayAdapter renders each PairModel through its toString in simple_list_item_1.
        spnrSelectPort.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, startPortList!!)
        spnrEndPort.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, endPortList!!)


        // Both fields share the tour's bounds, so the end time is not kept after the start time
        // here; Book Now checks that later.
        txtStartTime.setSafeOnClickListener {
            showTimePicker(txtStartTime,tourModel.start_time,tourModel.end_time)
        }
        txtEndTime.setSafeOnClickListener {
            showTimePicker(txtEndTime,tourModel.start_time,tourModel.end_time)
        }


        btnCancel.setSafeOnClickListener {
            onBackPressed()
        }

        // Checks run in order and stop at the first failure. The tag null checks come first so
        // that the later toString calls on the tags always have a value.
        btnBookNow.setSafeOnClickListener {

            Log.e("test", "mcurrentTime : $mcurrentTime")
            Log.e("test", "txtStartTime.tag : ${txtStartTime.tag}")


            if(txtStartTime.tag != null) {
                Log.e("test", "diff : ${getTimeDiffInMin(mcurrentTime.DateTimetoHms(), txtStartTime.tag.toString()) < 60}")
            }

            if(txtStartTime.tag == null) {
                showSnakbar(relContainer, getLanguageValue("Please select desired embarkation time"))

            } else if(txtEndTime.tag == null) {
                showSnakbar(relContainer, getLanguageValue("Please select desired disembarkation time"))

            }
            else if(modelAvailability!!.startDate.DateTimetoYMD() == mcurrentTime.DateTimetoYMD() &&
                getTimeDiffInMin(mcurrentTime.DateTimetoHms(), txtStartTime.tag.toString()) < 60) {
                // Reached when the availability starts on the current server date and
                // getTimeDiffInMin between mcurrentTime's time and the picked start is under 60.
                showSnakbar(relContainer, getLanguageValue("You can book cruise after 1 hour from now."))

            }
            else if(modelAvailability!!.startDate.DateTimetoYMD() == modelAvailability!!.endDate.DateTimetoYMD()&&
                getTimeDiffInMin(txtStartTime.tag.toString(),txtEndTime.tag.toString()) < 60) {
                // Only a single-day availability requires the end to be at least 60 minutes after
                // the start. On multi-day slots, the end time may fall earlier in the day than the
                // start.
                showSnakbar(relContainer, getLanguageValue("End time must be 1 hour greater than start time"))

            }
            else if(tourModel.maxPerson.toInt()<=0){
                // maxPerson is passed to the passenger dialog, so a value of zero or less stops
                // here before the dialog is built.
                showSnakbar(relContainer, getLanguageValue("Not available"))
            }
            else {

                // The booking continues only inside this callback, after a passenger count is
                // chosen.
                DialogSelectPassenger(this).create(tourModel.maxPerson.toInt(),object:DialogSelectPassenger.PassengerClickListener{
                    override fun onReceivePassengerCount(passengers: Int) {
                            tourModel.person = passengers.toString()

                            // INVALID_POSITION, for example on an empty list, leaves address or
                            // dropaddress as the tour already had it.
                            if(spnrSelectPort.selectedItemPosition!=AdapterView.INVALID_POSITION) tourModel.address = startPortList!![spnrSelectPort.selectedItemPosition].id
                            if(spnrEndPort.selectedItemPosition!=AdapterView.INVALID_POSITION) tourModel.dropaddress= endPortList!![spnrEndPort.selectedItemPosition].id
                            // The booking gets a copy with UTC values built from the
                            // availability's own local date plus the picked local time; the
                            // screen's dates stay local, so a second confirm converts them once.
                            val bookingAvailability = modelAvailability!!.copy(
                                startDate = localDateTimeToUtcDateTime("${modelAvailability!!.startDate.DateTimetoYMD()} ${txtStartTime.tag}"),
                                endDate = localDateTimeToUtcDateTime("${modelAvailability!!.endDate.DateTimetoYMD()} ${txtEndTime.tag}"))

                            // ConfirmBooking receives the updated tourModel and the UTC copy,
                            // never modelAvailability itself.
                            startActivity(Intent(this@PortDetailsSelection, ConfirmBooking::class.java)
                                .putExtra(ConfirmBooking.tourModelKey, tourModel)
                                .putExtra(ConfirmBooking.tourTypeKey, "type_personal_cruise")
                                .putExtra(ConfirmBooking.availabilityModelKey, bookingAvailability))


                    }
                })

            }
        }
    }
}
