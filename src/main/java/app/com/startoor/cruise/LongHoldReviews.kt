/*
 * Shows the reviews for one cruise, which arrives as a TourModel parcelable in the launching
 * intent. Its id and type go to a FragmentReview placed in the container. The fragment reports how
 * many reviews it loaded, and that count decides whether the list or the "no reviews" label is
 * visible. The toolbar home button goes back through onBackPressed.
 */
package app.com.startoor.cruise

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.FragmentReview
import app.com.startoor.models.TourModel
import kotlinx.android.synthetic.main.activity_long_hold_reviews.*

class LongHoldReviews : DrawerActivity() {

    companion object {
        /**
         * Callers must put the TourModel extra under this key before starting the activity,
         * because onCreate reads the cruise's fields directly.
         */
        const val cruiseModelKey = "cruiseModelKey"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_long_hold_reviews)
        val cruise = intent.getParcelableExtra<TourModel>(cruiseModelKey)

        setTitleOnly(getLanguageValue("Reviews"))
        useBackButton()

        txtNoData.text = getLanguageValue("No reviews available")
        // Show the "no data" text or the review list depending on how many reviews arrived
        val reviewsFrg = FragmentReview.newInstance(cruise.id, cruise.type, true, reviewListener = object : FragmentReview.ReviewListener{
            override fun onReceiveReviews(reviewListSize: Int) {
                if (reviewListSize == 0) {
                    findViewById<TextView>(R.id.txtNoData).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.container).visibility = View.GONE
                } else {
                    findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtNoData).visibility = View.GONE
                }
            }
        })
        // replace swaps out any fragment already in the container, so the host holds only this
        // review list.
        supportFragmentManager.beginTransaction().replace(com.tnt.user.R.id.container, reviewsFrg).commit()

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home->{
                onBackPressed()
            }
        }
        // Returns true for every item, so each menu selection is reported as handled, not just
        // home.
        return true
    }
}
