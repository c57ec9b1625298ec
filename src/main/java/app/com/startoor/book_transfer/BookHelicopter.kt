/*
 * Screen for booking a helicopter or jet trip: it collects pickup and drop places, a date, a time,
 * an aircraft type and optional special requirements, then posts them to the server. On create it
 * translates the labels and fetches the requirement list, which fills a two-column grid of
 * checkboxes. The place fields open the Places autocomplete screen, and onActivityResult writes
 * the chosen address and coordinates back into the view and the four coordinate fields. Submit
 * reads those fields together with the adapter's checked ids and calls book. Checkbox listeners
 * write Model.isChecked, and selectedIds reads it.
 */
package app.com.startoor.book_transfer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.REQUEST_DROP
import app.com.startoor.extras.REQUEST_PICK
import app.com.startoor.extras.autoCompleteActivity
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showDatePicker
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showTimePicker
import app.com.startoor.extras.showToast
import app.com.startoor.extras.validateEmpty
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import com.google.android.libraries.places.widget.Autocomplete

import kotlinx.android.synthetic.main.activity_book_helicopter.*

class BookHelicopter : DrawerActivity() {

    // Home goes back; any other item does nothing, but true is still returned, so every selection
    // is reported as consumed.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    // One requirement row; isChecked is changed by the row's checkbox listener and read by
    // RequirementAdapter.selectedIds.
    data class Model(var id: String, var name: String, var isChecked: Boolean = false)

    companion object {
        /**
         * Used as the log tag when a picked place is logged in onActivityResult.
         */
        const val tag = "BookHelicopter"
        const val type = "type"
    }

    // The layout must be set before findViews, because that method touches the synthetic views at
    // once.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_helicopter)
        setTitleOnly(getLanguageValue("Choose your destination"))
        useBackButton()
        findViews()
    }

    private fun findViews() {
        setLanguageValues()
        getSpecialRequirements()
        // The two request codes tell onActivityResult whether the picked place fills the pickup or
        // the drop fields.
        txtFrom.setSafeOnClickListener { autoCompleteActivity(REQUEST_PICK, this) }
        txtTo.setSafeOnClickListener { autoCompleteActivity(REQUEST_DROP, this) }
        edtDate.setSafeOnClickListener { showDatePicker(edtDate) }
        edtTime.setSafeOnClickListener { showTimePicker(edtTime) }
        btnSubmit.setSafeOnClickListener {
            when {
                // The checks run top to bottom and only the first empty field is reported;
                // coordinates are not checked, so a trip can be sent with empty coordinate
                // strings.
                txtFrom.validateEmpty() -> showSnakbar(
                    relContainer,
                    getLanguageValue("Please Enter pickup location")
                )
                txtTo.validateEmpty() -> showSnakbar(
                    relContainer,
                    getLanguageValue("Please Enter drop location")
                )
                edtDate.validateEmpty() -> showSnakbar(
                    relContainer,
                    getLanguageValue("Please Select Date")
                )
                edtTime.validateEmpty() -> showSnakbar(
                    relContainer,
                    getLanguageValue("Please Select time")
                )
                else -> {
                    // "2" when jet is selected, otherwise "1"
                    val type =
                        if (rgType.checkedRadioButtonId == R.id.rbJet) "2" else "1"
                    // Place names are sent as their shown text, but the date and time are sent
                    // from each field's tag, not its text.
                    book(
                        txtFrom.text.toString(),
                        txtTo.text.toString(),
                        fromLat,
                        fromLong,
                        toLat,
                        toLong,
                        edtDate.tag.toString(),
                        edtTime.tag.toString(),
                        type
                    )
                }
            }
        }
    }

    // Each label's text from the layout serves as the lookup key, and the translated value
    // replaces it; the button's key comes from a string resource instead.
    private fun setLanguageValues() {
        from.text = getLanguageValue(from.text.toString())
        to.text = getLanguageValue(to.text.toString())
        date.text = getLanguageValue(date.text.toString())
        time.text = getLanguageValue(time.text.toString())
        txtSpecialReq.text = getLanguageValue(txtSpecialReq.text.toString())
        btnSubmit.text = getLanguageValue(resources.getString(R.string.submit))
    }

    private fun getSpecialRequirements() {
        val client = ServiceGenerator.createService(ApiClient::class.java)
        client.getSpecialRequirement(preferences.getString("USER_LOGIN_TOKEN", "")!!)
            .enqueue(object : CallBack(this) {
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(relContainer, errorMessage)
                }

                override fun onCallFailure(t: Throwable) {
                    showSnakbar(relContainer, serverError)
                    t.printStackTrace()
                }

                // Runs only on success; until then the recycler has neither a layout manager nor
                // an adapter.
                override fun onStatusSuccess(
                    data: List<Map<*, *>>,
                    errorMessage: String
                ) {
                    // Every entry starts unchecked; a missing "id" or "req_name" key becomes the
                    // text "null", because toString on a null value gives that string.
                    val list: ArrayList<Model> = ArrayList()
                    data.forEach {
                        val id = it["id"].toString()
                        val name = it["req_name"].toString()
                        list.add(Model(id, name))
                    }
                    // Two checkboxes per row.
                    recyclerSpecialRequirement.layoutManager = GridLayoutManager(this@BookHelicopter,2)
                    recyclerSpecialRequirement.adapter = RequirementAdapter(list)
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(relContainer, errorMessage)
                }
            })
    }

    // Sends the booking with the logged-in user's id, the checked requirement ids and the saved
    // token.
    fun book(
        fromLocation: String,
        toLocation: String,
        fromLat: String,
        fromLong: String,
        toLat: String,
        toLong: String,
        date: String,
        time: String,
        type: String
    ) {
        val client = ServiceGenerator.createService(ApiClient::class.java)
        val userId = preferences.getString("USER_ID", "")!!
        // Until the requirements request has succeeded the recycler has no adapter, and the
        // booking is sent with no special requirements.
        val adapter = recyclerSpecialRequirement?.adapter as RequirementAdapter?
        val data = adapter?.selectedIds ?: ""

        // The requirements value is a comma-joined id list such as "3,7", or empty when nothing is
        // checked.
        client.bookHelicopter(
            userId,
            fromLocation,
            toLocation,
            fromLat,
            fromLong,
            toLat,
            toLong,
            date,
            time,
            type,
            data,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        ).enqueue(object : CallBack(this@BookHelicopter) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                showSnakbar(relContainer, serverError)
                t.printStackTrace()
            }

            // The server's message text is shown as the success toast. The dashboard is then
            // opened, and finishAffinity closes this screen and the ones below it in the task, so
            // back cannot return to the booking form.
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                showToast(this@BookHelicopter, errorMessage)
                startActivity(Intent(this@BookHelicopter, Dashboard::class.java))
                finishAffinity()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }
        })
    }

    // Coordinates are kept as text, empty until a place is picked, and are sent to the server as
    // they are.
    var fromLat = ""
    var fromLong = ""
    var toLat = ""
    var toLong = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick is ignored, so the earlier address and coordinates stay as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK) {
                val place = Autocomplete.getPlaceFromIntent(data!!)
                Log.e(tag, "place : $place")
                txtFrom.text = place.address
                fromLat = place.latLng!!.latitude.toString()
                fromLong = place.latLng!!.longitude.toString()

            } else if (requestCode == REQUEST_DROP) {
                val place = Autocomplete.getPlaceFromIntent(data!!)
                Log.e(tag, "place : $place")
                txtTo.text = place.address

                toLat = place.latLng!!.latitude.toString()
                toLong = place.latLng!!.longitude.toString()
            }
        }
    }

    // Check state lives in each Model, not in the views, so a recycled row can be given back its
    // own state.
    inner class RequirementAdapter(val list: List<Model>) :
        RecyclerView.Adapter<RequirementAdapter.MyViewHolder>() {

        /**
         * Built anew on each read: with rows "4", "6" and "9" where only 4 and 9 are checked, the
         * result is "4,9"; with none checked it is "".
         */
        val selectedIds: String
            get() = list.filter { it.isChecked }.map { it.id }.joinToString(",")

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            lateinit var chkRequirements: CheckBox
            init {
                chkRequirements = itemView.findViewById<CheckBox>(R.id.chkSpecialRequirements)
                // The listener is added once per holder and finds its model through layoutPosition
                // when the box changes, so the same holder serves any row it is bound to later.
                chkRequirements.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        val model = list[layoutPosition]
                        model.isChecked = buttonView!!.isChecked
                    }
                })
            }
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = list[position]
            holder.chkRequirements.text = model.name
            // The checked state is restored from the model, so a recycled checkbox does not keep
            // the state of its previous row.
            holder.chkRequirements.isChecked = model.isChecked
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // attachToRoot is false because RecyclerView adds the row view itself.
            val view = LayoutInflater.from(this@BookHelicopter)
                .inflate(R.layout.row_special_requirements, parent, false)
            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }
}
