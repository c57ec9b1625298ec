/*
 * Shows three transfer choices (ride now, ride later and air transfer), each with an image whose
 * address comes from imagePreferences, a label translated through getLanguageValue and a click
 * handler that opens the next screen. onCreate sets the layout before any synthetic view reference
 * is touched, then loads the images, translates the labels and wires the listeners.
 */
package app.com.startoor.book_transfer

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.com.startoor.R
import app.com.startoor.air_transfer.AirTransferDashboard
import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.toLanguageKey
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_transfer__type.*

class TransferType : DrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer__type)
        useBackButton()
        // Each image address is read with an empty default and centre-cropped with a cross-fade;
        // the two loads below trim the stored value first, but this one does not.
        Glide.with(this).load(imagePreferences.getString("RIDE_NOW", "")).apply(RequestOptions().centerCrop()).
                transition(DrawableTransitionOptions.withCrossFade()).into(imgRideNow)
        Glide.with(this).load(imagePreferences.getString("RIDE_LATER", "")!!.trim()).apply(RequestOptions().centerCrop()).
                transition(DrawableTransitionOptions.withCrossFade()).into(imgRideLater)
        Glide.with(this).load(imagePreferences.getString("AIR_TRANSFER", "")!!.trim()).apply(RequestOptions().centerCrop()).
                transition(DrawableTransitionOptions.withCrossFade()).into(imgAir)
        setLanguageValues()
        findViews()
    }

    // Every menu item is reported as handled, but only the home arrow acts, by going back.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    fun setLanguageValues() {
        // The key is built from the label's current text, so running this a second time would look
        // up the already translated text.
        txtRideNow.text = getLanguageValue(txtRideNow.text.toLanguageKey())
        txtRideLater.text = getLanguageValue(txtRideLater.text.toLanguageKey())
        txtAirTransfer.text = getLanguageValue(txtAirTransfer.text.toLanguageKey())
    }

    fun findViews(){

        //for ride later
        relRideLater.setOnClickListener {
            // BookTransfer gets rideTypeKey "1" for a later ride and "0" for an immediate one,
            // both passed as strings.
            startActivity(Intent(this, BookTransfer::class.java).putExtra("rideTypeKey", "1"))
        }

        //for ride now
        relRideNow.setOnClickListener {
            startActivity(Intent(this, BookTransfer::class.java).putExtra("rideTypeKey", "0"))
        }

        //for flight transfer
        relAirTransfer.setOnClickListener {
            startActivity(Intent(this, AirTransferDashboard::class.java))
        }
    }
}
