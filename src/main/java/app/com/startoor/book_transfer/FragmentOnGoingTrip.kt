/*
 * Shows an ongoing transfer for one driver: the driver's name, a panic-call dialog and a regularly
 * refreshed remaining distance. The driver model reaches the fragment through the arguments bundle
 * that getInstance fills and that onViewCreated reads back. A Handler loop waits until the host
 * BookTransfer activity reports a driver location, then asks GoogleApis every 30 seconds for the
 * distance to the transfer's departure point. The listener writes each result into the view.
 * onStop removes pending ticks and onResume posts one at once, so polling pauses while the
 * fragment is stopped.
 */
package app.com.startoor.book_transfer

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.com.startoor.common.Dashboard
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.models.DriverModel
import app.com.startoor.repo.GoogleApis

class FragmentOnGoingTrip : Fragment() {
    /**
     * Assigned in onViewCreated by casting the host activity, which throws if the host is not a
     * BookTransfer.
     */
    lateinit var parentActivity: BookTransfer
    var driverModel: DriverModel? = null
    var handler: Handler? = null
    var runnable: Runnable? = null
    val TAG: String = "FragmentOnGoingTrip"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        return inflater.inflate(app.com.startoor.R.layout.fragment_on_going_trip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentActivity = activity as BookTransfer
        // Throws if no arguments were set, as happens when the fragment is not built through
        // getInstance; later driverModel!! uses also require the parcelable to be present.
        driverModel = arguments!!.get("driverModel") as DriverModel?
        setLanguageValues()
        requireView().findViewById<TextView>(app.com.startoor.R.id.txtDriverName).text = driverModel!!.name
        requireView().findViewById<ImageView>(app.com.startoor.R.id.imgPanicCall).setSafeOnClickListener {
            showPanicDialog()
        }

        // Set before each request and cleared only in onReceiveDistance, so while a reply is
        // pending, later ticks skip the request but still reschedule themselves.
        var isCallRunning = false
        val googleApis = GoogleApis(parentActivity, object : GoogleApis.GoogleApiListener {
            override fun onReceiveDistance(distance: String, duration: String) {
                Log.e(tag, "distance $distance duration $duration")
                isCallRunning = false
                // Shows the distance followed by the translated word, for example "5 km" plus the
                // localized "Remaining".
                requireView().findViewById<TextView>(app.com.startoor.R.id.txtKmRemaining).text =
                    "$distance ${parentActivity.getLanguageValue("Remaining")}"
            }
        })
        handler = Handler()
        // Waits for the driver location, then refreshes the remaining distance every 30 seconds
        runnable = Runnable {
            Log.e(tag, "runnable")
            // A latitude of exactly 0.0 is read as no location yet, and the tick retries after one
            // second.
            if (parentActivity.driverLocation.latitude == 0.0) {
                handler!!.postDelayed(runnable, 1000)
            } else {
                if (!isCallRunning) {
                    isCallRunning = true
                    // Origin and destination go as "lat,lng" strings: the driver's current
                    // position, then the transfer's departure_lat and departure_lang.
                    googleApis.getDistanceUsingGoogleDirection(
                        "${parentActivity.driverLocation.latitude},${parentActivity.driverLocation.longitude}",
                        "${driverModel!!.transferModel!!.departure_lat},${driverModel!!.transferModel!!.departure_lang}"
                    )
                }
                // Rescheduled every 30000 ms whether or not a request was sent on this tick.
                handler!!.postDelayed(runnable, 30000)
            }
        }
        handler!!.postDelayed(runnable, 1000)
    }

    override fun onStop() {
        super.onStop()
        // removeCallbacks drops every pending post of this runnable, so no tick touches the view
        // after stop.
        handler?.removeCallbacks(runnable)
    }

    override fun onResume() {
        super.onResume()
        handler?.post(runnable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Each TextView's current layout text serves as the lookup key, and the translation replaces
     * it; running this twice would look up already-translated text.
     */
    private fun setLanguageValues() {
        requireView().findViewById<TextView>(app.com.startoor.R.id.txtOngoingTrip).text =
            parentActivity.getLanguageValue(
                requireView().findViewById<TextView>(app.com.startoor.R.id.txtOngoingTrip).text.toString()
            )
        requireView().findViewById<TextView>(app.com.startoor.R.id.txtViewMap).text =
            parentActivity.getLanguageValue(requireView().findViewById<TextView>(app.com.startoor.R.id.txtViewMap).text.toString())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first removes items added by the activity or other fragments, so only
        // panic_menu entries show.
        menu.clear()
        inflater.inflate(app.com.startoor.R.menu.panic_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Starts Dashboard as a new activity instead of popping the back stack.
            android.R.id.home -> {
                startActivity(Intent(parentActivity, Dashboard::class.java))
            }
            app.com.startoor.R.id.action_panic -> {
                // Builds a google.navigation URI whose query is the departure text, and
                // ACTION_VIEW hands it to a navigation app.
                val gmmIntentUri: Uri = Uri.parse("google.navigation:q=" + driverModel!!.transferModel!!.departure)
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                startActivity(mapIntent)
            }
        }
        // Every item, known or not, is reported as handled.
        return true
    }

    private fun showPanicDialog() {
        val dialog = Dialog(parentActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(app.com.startoor.R.layout.dialog_panic_call)
        // Back and outside taps do not close the dialog; only btnNo dismisses it, and btnYes calls
        // without dismissing.
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(com.tnt.user.R.id.txtTitle).text =
            parentActivity.getLanguageValue(dialog.findViewById<TextView>(com.tnt.user.R.id.txtTitle).text.toString())
        dialog.findViewById<TextView>(com.tnt.user.R.id.txtDescription).text =
            parentActivity.getLanguageValue(dialog.findViewById<TextView>(com.tnt.user.R.id.txtDescription).text.toString())
        dialog.findViewById<TextView>(app.com.startoor.R.id.btnNo).text =
            parentActivity.getLanguageValue(dialog.findViewById<TextView>(app.com.startoor.R.id.btnNo).text.toString())
        dialog.findViewById<TextView>(app.com.startoor.R.id.btnYes).text =
            parentActivity.getLanguageValue(dialog.findViewById<TextView>(app.com.startoor.R.id.btnYes).text.toString())

        dialog.findViewById<TextView>(app.com.startoor.R.id.btnYes).setSafeOnClickListener {
            // Reads the number stored under PANIC_PHONE_NO, with an empty string as the default
            // when none is saved.
            parentActivity.call(parentActivity.preferences.getString("PANIC_PHONE_NO", "")!!)
        }
        dialog.findViewById<TextView>(app.com.startoor.R.id.btnNo).setSafeOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    companion object {
        /**
         * Stores the model as a Parcelable under "driverModel", the same key onViewCreated reads.
         */
        fun getInstance(driverModel: DriverModel): FragmentOnGoingTrip {
            val fragment = FragmentOnGoingTrip()
            val args = Bundle()
            args.putParcelable("driverModel", driverModel)
            fragment.arguments = args
            return fragment
        }

    }
}
