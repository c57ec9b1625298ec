/*
 * Shows the driver assigned to a pickup and lets the rider call them, read the cancellation terms
 * or cancel the booking. A DriverModel goes into the arguments bundle through getInstance and is
 * read back in onViewCreated, which also stores the host PickUpArriving activity; every click
 * handler, the dialog, the adapter and the network callbacks rely on both fields set there.
 * Cancelling runs in a fixed order: the button opens a confirmation dialog, Yes asks TripRepo for
 * the current booking status, and only some statuses go on to rejectTrip. The other statuses move
 * to the started-trip or completed-trip screens.
 */
package app.com.startoor.book_transfer

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.common.WebViewActivity
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.models.DriverModel
import app.com.startoor.models.FacilityModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.GenericClass
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.repo.TripRepo

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import kotlinx.android.synthetic.main.fragment_driver_details.*

import kotlin.math.roundToInt

class FragmentDriverDetails : Fragment() {


    val TAG = "FragmentDriverDetails"
    /**
     * Filled from the "driverModel" argument in onViewCreated. All later uses dereference it with
     * !!, so they need a fragment built with that argument.
     */
    var driverModel: DriverModel? = null
    /**
     * Set in onViewCreated and used for language lookups, preferences, snackbars and navigation.
     * The adapter, dialog and callbacks must not run before then.
     */
    lateinit var parentActivity: PickUpArriving

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_driver_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must be a PickUpArriving, or this cast throws.
        parentActivity = activity as PickUpArriving
        parentActivity.setTitleOnly(parentActivity.getLanguageValue("Pickup arriving"))
        // Throws if the fragment was created without an arguments bundle, for example not through
        // getInstance.
        driverModel = arguments!!.getParcelable("driverModel")

        txtDriverName.text = driverModel!!.name
        // The label's current layout text is passed to getLanguageValue and replaced by the
        // result. The same pattern is used for the cancellation-terms label and the cancel button
        // below.
        txtAmenities.text = parentActivity.getLanguageValue(txtAmenities.text.toString())


        // Lays amenity rows out horizontally, packed toward the start edge, instead of as a
        // vertical list.
        val layoutManager: FlexboxLayoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        recyclerview.layoutManager = layoutManager
        // A null facilityList throws here. An empty list is accepted and only hides the amenities
        // section below.
        recyclerview.adapter = RecycleViewAdapter(driverModel!!.facilityList!!)

        // The header, divider and list are shown or hidden together, so an empty amenity list
        // leaves no orphan heading.
        if (driverModel!!.facilityList!!.isNotEmpty()) {
            txtAmenities.visibility = View.VISIBLE
            viewAmenities.visibility = View.VISIBLE
            recyclerview.visibility = View.VISIBLE
        } else {
            txtAmenities.visibility = View.GONE
            viewAmenities.visibility = View.GONE
            recyclerview.visibility = View.GONE
        }

        // The photo URL is the company image base with the driver's image name appended. The
        // launcher icon shows until the image loads.
        Glide.with(parentActivity).load(
            ApiClient.COMPANY_IMAGE_URL + driverModel!!.image
        ).apply(RequestOptions().placeholder(R.drawable.ic_launcher_round)).into(imgDriver)

        ratingbar.rating=driverModel!!.ratings
        // The bar keeps the fractional rating, while the text rounds it with ties going up. For
        // example, 4.5 shows "5" and 3.4 shows "3".
        txtRating.text=driverModel!!.ratings.roundToInt().toString()
        // For example, car_type "Sedan" and vehicle_type "AC" give "Sedan AC".
        txtVehicleDetails.text = "${driverModel!!.car_type} ${driverModel!!.vehicle_type}"
        txtOtp.text = "${parentActivity.getLanguageValue("Your otp is")} ${driverModel!!.otp}"

        // Each tap flips lin2 between visible and gone.
        lin1.setSafeOnClickListener {
            Log.e(TAG, "lin1  setOnClickListener")
            if (lin2.visibility == View.VISIBLE)
                lin2.visibility = View.GONE
            else
                lin2.visibility = View.VISIBLE
        }

        imgCall.setSafeOnClickListener {
            parentActivity.call(driverModel!!.mobile)
        }
        // Builds the label from the translated word plus the car type, so "Change" and "Sedan"
        // read "Change Sedan".
        txtChangeCar.text = "${parentActivity.getLanguageValue("Change")} ${driverModel!!.car_type}"
        txtCancelationTC.text = parentActivity.getLanguageValue(txtCancelationTC.text.toString())
        btnCancelBooking.text = parentActivity.getLanguageValue(btnCancelBooking.text.toString())
        txtClickHere.text = parentActivity.getLanguageValue("Click here")

        btnCancelBooking.setSafeOnClickListener {
            showConfirmationDialog()
        }

        // Delegates to linText's listener, so both views open the same terms page.
        txtCancelationTC.setSafeOnClickListener {
            linText.callOnClick()
        }

        // Passes the translated title and the cancellation terms URL to WebViewActivity under the
        // keys "titleKey" and "urlKey".
        linText.setSafeOnClickListener {
            startActivity(
                Intent(
                    parentActivity,
                    WebViewActivity::class.java
                ).putExtra("titleKey", parentActivity.getLanguageValue("Terms and Conditions"))
                    .putExtra("urlKey", ApiClient.CANCEL_TC_URL)
            )
        }

    }


    /**
     * Builds a translated yes/no dialog. Only Yes leads to the status check and cancellation flow;
     * No just closes it.
     */
    private fun showConfirmationDialog() {
        val dialog: Dialog
        dialog =
            Dialog(parentActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_booking_cancel)
        // Back presses and outside touches cannot close the dialog, so the user must pick Yes or
        // No.
        dialog.setCancelable(false)

        (dialog.findViewById(R.id.txtTitle) as TextView).text =
            parentActivity.getLanguageValue((dialog.findViewById(R.id.txtTitle) as TextView).text.toString())
        (dialog.findViewById(R.id.txtDescription) as TextView).text =
            parentActivity.getLanguageValue(resources.getString(R.string.booking_cancel_message))
        (dialog.findViewById(R.id.btnYes) as TextView).text =
            parentActivity.getLanguageValue(resources.getString(R.string.yes))
        (dialog.findViewById(R.id.btnNo) as TextView).text =
            parentActivity.getLanguageValue(resources.getString(R.string.no))

        // Starts the status check for this driver's trip, then closes the dialog. The outcome is
        // handled by the listener set in getTripStatus.
        dialog.findViewById<View>(R.id.btnYes).setSafeOnClickListener {
            getTripStatus(driverModel!!.tripId)
            dialog.dismiss()
        }

        dialog.findViewById<View>(R.id.btnNo).setSafeOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Sends the reject request with the stored login token. With no token the token sent is an
     * empty string rather than null, so the !! never throws here.
     */
    fun rejectTrip(tripId: String) {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val token = parentActivity.preferences.getString("USER_LOGIN_TOKEN", "")!!
        val call = service.rejectTrip(tripId, token)
        call.enqueue(object : CallBack(parentActivity, false) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(parentActivity.relContainer, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(
                    parentActivity.relContainer,
                    serverError
                )
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(parentActivity.relContainer, errorMessage)
            }

            // An empty data list means nothing is owed, so the user goes straight back to the
            // Dashboard.
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                if (data.isNotEmpty()) {
                    val singleItem = data[0]
                    // Both values must differ from "0" to open CancelTrip. For example, price "50"
                    // with chrage "10" opens it, while price "0" goes to the Dashboard. A missing
                    // key becomes the string "null", which counts as non-zero.
                    if (singleItem["price"].toString() != "0" && singleItem["chrage"].toString() != "0")
                        // NEW_TASK with CLEAR_TASK starts CancelTrip as the root of a fresh task
                        // and carries the trip id under "tripIdIntent".
                        startActivity(
                            Intent(
                                parentActivity,
                                CancelTrip::class.java
                            ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("tripIdIntent", tripId)
                        )
                    else
                        startActivity(
                            Intent(
                                parentActivity,
                                Dashboard::class.java
                            )
                        )
                    // Closes the host activity and the activities below it with the same affinity
                    // in its task, so Back cannot return to the arriving screen.
                    parentActivity.finishAffinity()
                } else {
                    startActivity(
                        Intent(parentActivity, Dashboard::class.java)
                    )
                    parentActivity.finishAffinity()
                }

            }
        })
    }

    /**
     * Re-checks the trip's booking status before cancelling, so a trip that has already started or
     * ended is sent to its own screen instead of being rejected. The state name sent with it is read
     * from the "stateName" preference.
     */
    private fun getTripStatus(tripId: String) {
        // A new repository is made for each status check, so listeners from earlier checks are not
        // reused.
        val repo: TripRepo = TripRepo(parentActivity)
        val stateName: String = parentActivity.preferences.getString("stateName", "")!!

        // The listener is attached before the request below is made, so a result can reach it.
        repo.listener = (object : TripRepo.ApiListener {
            override fun onReceiveCurrentTrip(tripId: String, bookingStatus: String) {

            }

            override fun onReceiveBookingStatus(bookingStatus: String, driverModel: DriverModel) {
                // Only statuses 1, 2, 13 and 16 lead to a reject call. Any other status, including
                // an empty one, does nothing; a failure shows its message.
                when (bookingStatus) {
                    "1", "2", "13", "16" -> rejectTrip(tripId)
                    "3" -> {
                        showToast(
                            parentActivity,
                            parentActivity.getLanguageValue("Trip has already started you can not cancel it now")
                        )
                        // Status "3" reopens BookTransfer in its started-trip mode for this trip
                        // id, then closes the current activity stack.
                        startActivity(
                            Intent(
                                parentActivity,
                                BookTransfer::class.java
                            ).putExtra("startTrip", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("fromBroadcast", true).putExtra("tripIdIntent", tripId)
                        )
                        parentActivity.finishAffinity()
                    }
                    "4", "6" -> {
                        showToast(parentActivity, parentActivity.getLanguageValue("Trip has been end you can not cancel it now"))
                        // Statuses "4" and "6" send the user to CompleteTrip for this trip id
                        // instead of cancelling.
                        startActivity(
                            Intent(
                                parentActivity,
                                CompleteTrip::class.java
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("tripIdIntent", tripId)
                        )
                        parentActivity.finishAffinity()
                    }
                }
            }

            override fun onFailure(errorMessage: String) {
                showSnakbar(parentActivity.relContainer, errorMessage)
            }
        })
        // Sends the trip id and the stored state name; the outcome arrives through the listener
        // above.
        repo.getTripBookingStatus(tripId, stateName)

    }

    /**
     * Binds each FacilityModel to a row_amenities row showing its name and icon.
     */
    inner class RecycleViewAdapter(var list: List<FacilityModel>) :
        RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder>() {

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = list[position]
            holder.txtAmenities.text = model.name
            // The icon URL is the facilities image base plus the model's image name. Unlike the
            // driver photo, no placeholder is set.
            Glide.with(this@FragmentDriverDetails.parentActivity).load(
                ApiClient.FACILITIES_IMAGE_URL + model.image
            ).into(holder.imgAmenities)

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(parentActivity).inflate(R.layout.row_amenities, parent, false)
            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Logs every time the RecyclerView asks for the count, which can happen on each layout
            // pass.
            Log.e(TAG, "getItemCount " + list.size)
            return list.size
        }

        /**
         * Looks up the row's text and image views once, when the holder is created, so binding
         * only assigns values.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var txtAmenities: TextView = itemView.findViewById(R.id.txtAmenities)
            var imgAmenities = itemView.findViewById<ImageView>(R.id.imgAmenities)
        }
    }

    companion object {

        /**
         * Stores the model under the "driverModel" key that onViewCreated reads back.
         */
        fun getInstance(driverModel: DriverModel): FragmentDriverDetails {
            val fragment = FragmentDriverDetails()
            val args = Bundle()
            args.putParcelable("driverModel", driverModel)
            fragment.arguments = args
            return fragment
        }
    }
}
