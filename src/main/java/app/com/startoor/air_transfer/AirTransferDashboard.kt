/*
 * Shows the air-transfer menu of three tiles (get a quote, share a jet, empty seats) and sends the
 * user to the matching screen when a tile is tapped. onCreate sets the layout first, because
 * findViews and setLanguageValues look views up in it. findViews then loads each tile's picture
 * from the image preference key for that tile and wires the taps. setLanguageValues fills every
 * label through getLanguageValue. The share and empty tiles both open ShareOrEmptyJet, which
 * receives the mode, the title and the image as intent extras.
 */
package app.com.startoor.air_transfer

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.loadImage

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

class AirTransferDashboard : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_air_transfer_dashboard)
        useBackButton()
        findViews()
        setLanguageValues()
    }

    private fun findViews() {
        var requestOption = DrawableCrossFadeFactory.Builder()
      requestOption.setCrossFadeEnabled(true).build()

        val imgViewQuote: ImageView = findViewById(R.id.imgViewQuote)
        loadImage(imgViewQuote,this,imagePreferences.getString("AVIATION_GET_QUOTE","")!!,0,true)

        val imgViewShareJet: ImageView = findViewById(R.id.imgViewShareJet)
        loadImage(imgViewShareJet,this,imagePreferences.getString("AVIATION_SHARE_JET","")!!,0,true)

        val imgViewEmptyJet: ImageView = findViewById(R.id.imgViewEmptyJet)
        loadImage(imgViewEmptyJet,this,imagePreferences.getString("AVIATION_EMPTY_JET","")!!,0,true)


        val cnstrntGetQuote: ConstraintLayout = findViewById(R.id.cnstrntGetQuote)
        cnstrntGetQuote.setSafeOnClickListener {

            // The quote screen is started with no extras.
            val intent = Intent(this, GetQuoteActivity::class.java)
            startActivity(intent)

        }
        val cnstrntShareMyJet: ConstraintLayout = findViewById(R.id.cnstrntShareMyJet)
        cnstrntShareMyJet.setSafeOnClickListener {

            val intent = Intent(this, ShareOrEmptyJet::class.java)
            // "Share" here and "Empty" on the empty-seat tile are the only mode values passed to
            // ShareOrEmptyJet, so any new value must be handled there too.
            intent.putExtra("aviationTypeKey","Share")
            intent.putExtra("titleKey","Share A Jet Request")
            // The image key is read again at tap time, so the extra carries the preference value
            // current then rather than the one read when the tile image was loaded.
            intent.putExtra("aviationImageKey",imagePreferences.getString("AVIATION_SHARE_JET",""))
            startActivity(intent)

        }
        val cnstrntEmptyJet: ConstraintLayout = findViewById(R.id.cnstrntEmptyJet)
        cnstrntEmptyJet.setSafeOnClickListener {

            val intent = Intent(this, ShareOrEmptyJet::class.java)
            intent.putExtra("aviationTypeKey","Empty")
            intent.putExtra("titleKey","Empty Seat Request")
            intent.putExtra("aviationImageKey",imagePreferences.getString("AVIATION_EMPTY_JET",""))
            startActivity(intent)

        }



    }

    private fun setLanguageValues() {

        val txtPlaceYourRequest: TextView = findViewById(R.id.placeYourRequest)
        // Each string passed in is a lookup key for getLanguageValue, not shown text; "Check" and
        // "Scheduled Availability" are each used for two labels, so changing one key's translation
        // changes both tiles.
        txtPlaceYourRequest.text=getLanguageValue("HIRE A JET")

        val txtGetAQuote: TextView = findViewById(R.id.getAQuote)
        txtGetAQuote.text=getLanguageValue("Get A Quote")

        val txtCheckShare: TextView = findViewById(R.id.checkShare)
        txtCheckShare.text=getLanguageValue("Check")

        val txtShareMyJet: TextView = findViewById(R.id.shareMyJet)
        txtShareMyJet.text=getLanguageValue("Share A Jet")

        val txtScheduledAvailabilityShare: TextView = findViewById(R.id.scheduleAvailabilityShare)
        txtScheduledAvailabilityShare.text=getLanguageValue("Scheduled Availability")


        val txtCheckEmptyJet: TextView = findViewById(R.id.checkEmptyJet)
        txtCheckEmptyJet.text=getLanguageValue("Check")

        val txtEmptyJet: TextView = findViewById(R.id.emptyJet)
        txtEmptyJet.text=getLanguageValue("EMPTY PLANE SEATS")

        val txtScheduledAvailabilityEmpty: TextView = findViewById(R.id.scheduleAvailabilityJet)
        txtScheduledAvailabilityEmpty.text=getLanguageValue("Scheduled Availability")



    }


}
