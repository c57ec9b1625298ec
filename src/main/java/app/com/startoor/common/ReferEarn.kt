/*
 * Shows the refer-and-earn screen with its texts passed through getLanguageValue and the user's
 * stored referral code, and shares an invite message through the system chooser.
 */
package app.com.startoor.common

import android.content.Intent
import android.os.Bundle

import app.com.startoor.R

import kotlinx.android.synthetic.main.activity_refer_earn.*

class ReferEarn : DrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refer_earn)
        setTitleOnly(getLanguageValue("Refer and Earn"))

        txtTitle.text = getLanguageValue("Refer now & Earn upto")
        // The text already set in the layout is used as the lookup key, so changing that text in
        // the layout changes which translation is found.
        txtDescription.text = getLanguageValue(txtDescription.text.toString())
        txtRefferelCode.text = getLanguageValue(txtRefferelCode.text.toString())
        // The reward amount sits as fixed text between two translated parts, so it is shown the
        // same in every language.
        txtInfo.text = getLanguageValue("for_every_person_you_refer_to_the_app_and_uses_it_for_the_first_time,_we_reward_you_with") + " 3 €/$, " + getLanguageValue("deductible_of_your_next_ride,_tour_or_cruise!")
        btnRefer.text = getLanguageValue(btnRefer.text.toString())
        txtRefferelValue.text = preferences.getString("USER_REFERRAL_CODE", "")

        btnRefer.setSafeOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            // Reads the code back from the view filled at 170, so an empty stored code yields an
            // invite with an empty referrer value.
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.tnt.user&referrer=" + txtRefferelValue.text.toString())
            startActivity(Intent.createChooser(intent, "Share"))
        }
    }
}
