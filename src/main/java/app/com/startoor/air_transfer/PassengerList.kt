/*
 * Gathers the passengers besides the booking person, one AddPassengers form per tap, and returns
 * them as the "passengerList" extra. Each tap on txtAddPassenger opens the form with the caller's
 * booking date. Each passengerModel that comes back is appended and the whole list is redrawn.
 * btnSave hands the list back only when its size equals the caller's noOfPassengerKey, which is
 * read from the launching intent at every check.
 */
package app.com.startoor.air_transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.com.startoor.R
import app.com.startoor.adapter.PassengerAdapter
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.REQUEST_CODE_PERSON
import app.com.startoor.extras.showSnakbar
import app.com.startoor.models.PassengerModel
import kotlinx.android.synthetic.main.activity_passenger_list.*

/**
 * Collects the passengers other than the booking person, one AddPassengers form each, and returns
 * them under "passengerList" once there is one for every seat asked for.
 */
class PassengerList : DrawerActivity() {

    // Filled only by onActivityResult, in the order the forms come back, and returned unchanged by
    // btnSave.
    val passengerList = ArrayList<PassengerModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passenger_list)
        setTitleOnly(getLanguageValue("Passenger details"))
        useBackButton()

        txtAddPassenger.text = getLanguageValue(txtAddPassenger.text.toString())
        btnSave.text = getLanguageValue(btnSave.text.toString())

        txtAddPassenger.setSafeOnClickListener {
            startActivityForResult(
                Intent(this, AddPassengers::class.java)
                    .putExtra(AddPassengers.bookingDateKey, intent.getStringExtra("bookingDateKey")),
                REQUEST_CODE_PERSON
            )
        }

        btnSave.setSafeOnClickListener {
            // noOfPassengerKey defaults to 0, so with no count given only an empty list passes
            // this check. With a count of 2, a third passenger can never be added, because the add
            // link is hidden at 2.
            if (passengerList.size != intent.getIntExtra("noOfPassengerKey", 0))
                showSnakbar(relContainer, getLanguageValue("Add passenger information"))
            else {
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("passengerList", passengerList))
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PERSON && resultCode == Activity.RESULT_OK) {
            passengerList.add(data!!.getParcelableExtra("passengerModel")!!)
            // A new adapter over the same list redraws every row, the new last one included.
            recyclerviewPassenger.adapter = PassengerAdapter(this, passengerList)
            // No more forms once every seat has its passenger.
            if (passengerList.size == intent.getIntExtra("noOfPassengerKey", 0)) txtAddPassenger.visibility = View.GONE
        }
    }
}
