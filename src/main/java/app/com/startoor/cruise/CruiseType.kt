/*
 * Shows a cruise-type menu whose four options each display an image loaded by Glide from a URL
 * stored in imagePreferences, with labels translated through getLanguageValue. Each option opens
 * DayCruise or LongHoldCruise. The extras on the intent tell DayCruise which cruise type, booking
 * mode or skipper choice was picked. The day-cruise option first asks in a radio dialog whether to
 * book the whole boat or only some seats. The rent option asks in an alert whether a skipper is
 * wanted. setLanguageValues has to run after setContentView, because it reads and replaces the
 * texts of views in that layout.
 */
package app.com.startoor.cruise

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.toLanguageKey

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class CruiseType : DrawerActivity() {

    val TAG = "CruiseType"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before setLanguageValues and every findViewById below, since
        // those calls look up views inside it.
        setContentView(R.layout.activity_new_cruise_type)

        setLanguageValues()

        // Each image URL is read from imagePreferences under a fixed key and shown with a
        // crossfade once it loads.
        Glide.with(this).load(imagePreferences.getString("DAY_CRUISE", ""))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(findViewById<ImageView>(R.id.imgDayCruise))

        Glide.with(this).load(imagePreferences.getString("BOOK_A_CRUISE", ""))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(findViewById<ImageView>(R.id.imgLongCruise))

        Glide.with(this).load(imagePreferences.getString("SAILING_CRUISE", ""))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(findViewById<ImageView>(R.id.imgSailingCruise))

        Glide.with(this).load(imagePreferences.getString("RENT_A_BOAT", ""))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(findViewById<ImageView>(R.id.imgRentBoat))

        findViewById<RelativeLayout>(R.id.btnDayCruise).setSafeOnClickListener {
            // Builds a new dialog on every click, so no radio selection carries over between
            // openings.
            val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_sailing_type)
            dialog.setCancelable(true)
            val radioGroup: RadioGroup = dialog.findViewById(R.id.radio_group)
            val btnFullBoat: RadioButton = dialog.findViewById(R.id.radPrivate)
            val btnFewSeats: RadioButton = dialog.findViewById(R.id.radGroup)
            val ok: Button = dialog.findViewById(R.id.btnOk)

            // These two labels use fixed keys, while the OK label is derived from the button's own
            // layout text.
            btnFullBoat.text = getLanguageValue("Book entire cruise")
            btnFewSeats.text = getLanguageValue("Book few seats")
            ok.text = getLanguageValue(ok.text.toLanguageKey())

            dialog.findViewById<Button>(R.id.btnOk).setSafeOnClickListener {
                // Choosing Private books the entire cruise and sends book type "2". Any other
                // state, including no radio checked, sends "1".
                if (radioGroup.checkedRadioButtonId == R.id.radPrivate) {
                    startActivity(Intent(this@CruiseType, DayCruise::class.java)
                        .putExtra("title", getLanguageValue("Day Cruise"))
                        .putExtra("cruiseTypeKey", "day_cruise")
                        .putExtra("dayCruiseBookTypeKey", "2"))
                } else {
                    startActivity(Intent(this@CruiseType, DayCruise::class.java)
                        .putExtra("title", getLanguageValue("Day Cruise"))
                        .putExtra("cruiseTypeKey", "day_cruise")
                        .putExtra("dayCruiseBookTypeKey", "1"))
                }
                // Dismissing after startActivity closes the dialog, so it is gone when the user
                // comes back to this screen.
                dialog.dismiss()
            }
            dialog.show()
        }

        findViewById<RelativeLayout>(R.id.btnLongCruise).setSafeOnClickListener {
            startActivity(Intent(this, LongHoldCruise::class.java))
        }

        // This option goes to DayCruise with the group-cruise key and no book-type extra, so
        // DayCruise gets only a title and cruiseTypeKey.
        findViewById<RelativeLayout>(R.id.btnSellCruise).setSafeOnClickListener {
            startActivity(Intent(this, DayCruise::class.java)
                .putExtra("title", getLanguageValue("Sailing Group Cruise"))
                .putExtra("cruiseTypeKey", "type_group_cruise"))
        }

        findViewById<RelativeLayout>(R.id.btnRentBoat).setSafeOnClickListener {
            skipperDialog()
        }
    }

    fun setLanguageValues() {
        // Each label's current layout text is turned into a language key and replaced by its
        // translation. txtRentBoat instead uses a fixed key.
        setTitleOnly(getLanguageValue("BOOK A CRUISE".toLanguageKey()))
        findViewById<TextView>(R.id.txtDayTour).text = getLanguageValue(findViewById<TextView>(R.id.txtDayTour).text.toLanguageKey())
        findViewById<TextView>(R.id.txtLongHold).text = getLanguageValue((findViewById<TextView>(R.id.txtLongHold).text.toLanguageKey()))
        findViewById<TextView>(R.id.txtSailingCruise).text = getLanguageValue((findViewById<TextView>(R.id.txtSailingCruise).text.toLanguageKey()))
        findViewById<TextView>(R.id.txtRentBoat).text = getLanguageValue("private_sailing_cruise")
    }

    fun skipperDialog() {
        // Yes and No both open DayCruise with cruiseTypeKey "1" and the same title. They differ
        // only in skipperType, "1" for Yes and "0" for No.
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getLanguageValue("Do you want a Skipper?".toLanguageKey()))
            .setTitle(getLanguageValue("Skipper".toLanguageKey())).setCancelable(false).setPositiveButton(getLanguageValue("Yes".toLanguageKey())) { _, _ ->
                startActivity(Intent(this, DayCruise::class.java)
                    .putExtra("title", getLanguageValue("private_sailing_cruise"))
                    .putExtra("skipperType", "1")
                    .putExtra("cruiseTypeKey", "1"))
            }.setNegativeButton(getLanguageValue("No".toLanguageKey())) { _, _ ->
                startActivity(Intent(this, DayCruise::class.java)
                    .putExtra("title", getLanguageValue("private_sailing_cruise"))
                    .putExtra("skipperType", "0")
                    .putExtra("cruiseTypeKey", "1"))            }
        val alert = builder.create()
        // This call on the created dialog replaces the builder's setCancelable(false), so back or
        // an outside touch can close the alert without starting anything.
        alert.setCancelable(true)
        alert.show()
    }

    /**
     * Builds the same sailing-type dialog as the day-cruise option, but here the radio labels are
     * translated from their layout texts.
     */
    fun sailingBoatType() {
        val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_sailing_type)
        dialog.setCancelable(true)
        val radioGroup: RadioGroup = dialog.findViewById(R.id.radio_group)
        val btnFullBoat: RadioButton = dialog.findViewById(R.id.radPrivate)
        val btnFewSeats: RadioButton = dialog.findViewById(R.id.radGroup)
        val ok: Button = dialog.findViewById(R.id.btnOk)

        btnFullBoat.text = getLanguageValue(btnFullBoat.text.toLanguageKey())
        btnFewSeats.text = getLanguageValue(btnFewSeats.text.toLanguageKey())
        ok.text = getLanguageValue(ok.text.toLanguageKey())

        // Declared outside the listener and set again on every OK click from the radio state at
        // that moment.
        var type: String? = null
        dialog.findViewById<Button>(R.id.btnOk).setSafeOnClickListener {
            type = if (radioGroup.checkedRadioButtonId == R.id.radPrivate) {
                "1"
            } else {
                "2"
            }
            // Private ("1") goes on to the skipper question. Otherwise DayCruise opens as a group
            // cruise with an untranslated title.
            if (type == "1") {
                skipperDialog()
            } else {
                startActivity(Intent(this, DayCruise::class.java)
                    .putExtra("title", "Sailing Cruise")
                    .putExtra("cruiseTypeKey", "type_group_cruise"))
            }
            dialog.dismiss()
        }
        dialog.show()
    }
}
