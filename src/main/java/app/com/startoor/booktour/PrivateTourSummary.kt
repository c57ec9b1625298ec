/*
 * Shows a summary of a private tour booking and sends that booking to the server. The tour comes
 * from the launching intent as a PrivateTourModel under "model". onCreate sets the title,
 * translates the fixed labels, then calls setData to fill the views and wire the description
 * toggle, the book button and the cancellation-policy link. Tapping book disables the button and
 * calls bookTour: any failure turns the button back on, and success opens PaySuccess and closes
 * the task's activities. The options menu holds a notification action whose badge is kept in
 * txtNotification and refreshed by onUpdateNotificationCount.
 */
package app.com.startoor.booktour

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.core.view.MenuItemCompat

import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.Notification
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.common.WebViewActivity
import app.com.startoor.extras.CustomAnimations
import app.com.startoor.extras.DateTimetoTime
import app.com.startoor.extras.DateTimetoYMD
import app.com.startoor.extras.serverError
import app.com.startoor.extras.localDateTimeToUtcDateTime
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.extras.ymdToDMMY
import app.com.startoor.models.PrivateTourModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.payment.PaySuccess

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_private_tour_summary.*

import kotlin.math.min

class PrivateTourSummary : DrawerActivity() {

    /**
     * Set only in onCreateOptionsMenu; onUpdateNotificationCount uses it with !!, so it needs the
     * menu to have been built first.
     */
    var txtNotification: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_tour_summary)


        setTitleOnly(getLanguageValue("Tour Summary"))
        useBackButton()


        setLanguageValues()

        setData()
    }

    /**
     * Each label's current layout text is the lookup key, and the result replaces it, so this must
     * run once, on the layout's original text.
     */
    private fun setLanguageValues() {

        txtTitle.text = getLanguageValue(txtTitle.text.toString())
        txtPickUpDetails.text = getLanguageValue(txtPickUpDetails.text.toString())
        txtDropDetails.text = getLanguageValue(txtDropDetails.text.toString())
        txtPaymentDetails.text = getLanguageValue(txtPaymentDetails.text.toString())
        pricePerHour.text = getLanguageValue(pricePerHour.text.toString())
        totalHour.text = getLanguageValue(totalHour.text.toString())
        guidePerHour.text = getLanguageValue(guidePerHour.text.toString())
        total.text = getLanguageValue(total.text.toString())
        btnBookNow.text = getLanguageValue(btnBookNow.text.toString())
        txtCancellationPolicy.text  = getLanguageValue(txtCancellationPolicy.text.toString())
    }

    fun setData() {
        // The non-null cast makes a PrivateTourModel under "model" a precondition; without it the
        // cast throws.
        val tourModel = intent.getParcelableExtra<PrivateTourModel>("model") as PrivateTourModel
        Glide.with(this)
            .load(tourModel.logo)
            .placeholder(R.drawable.logo)
            .into(imgPackage)
        txtName.text = tourModel.name
        // For example, carType "Sedan" and seater "4" give "Sedan - 4 " followed by the translated
        // "Seater".
        txtCarDetails.text = tourModel.carType + " - " + tourModel.seater+" " + getLanguageValue("Seater")
        // The pick date-time is split into a date, reformatted by ymdToDMMY, and a separate time;
        // the drop date-time below follows the same path.
        txtDate.text = ymdToDMMY(DateTimetoYMD(tourModel.pickDateTime))
        txtTime.text = DateTimetoTime(tourModel.pickDateTime)
        edtPickUpLocation.text = tourModel.pickLoc
        txtDropDate.text = ymdToDMMY(DateTimetoYMD(tourModel.dropDateTime))
        txtDropTime.text = DateTimetoTime(tourModel.dropDateTime)
        edtDropLocation.text = tourModel.dropLoc
        txtDescription.text = Html.fromHtml(tourModel.description)
        // The currency code is joined with no space, e.g. "USD" and "20" give "USD20"; an unset
        // code gives just the number.
        txtPricePerHour.text = preferences.getString("CURRENCY_CODE", "") +tourModel.pricePerHr
        txtTotalHour.text = tourModel.totalHour +" " + getLanguageValue("Hours")
        txtGuidePerHour.text =preferences.getString("CURRENCY_CODE", "") + tourModel.guidePerHr
        // Only the total goes through toRoundedDouble; the hourly values above are shown as they
        // arrive.
        txtTotal.text = preferences.getString("CURRENCY_CODE", "") +toRoundedDouble(tourModel.finalPrice)

        // Tapping the description toggles between collapsed and expanded text
        txtDescription.setSafeOnClickListener {
            CustomAnimations(this).expandCollapsTextview(txtDescription, 2)
        }

        // Disabled until the server answers, so a second tap sends no second request.
        btnBookNow.setOnClickListener {
            btnBookNow.isEnabled = false
            bookTour(tourModel)
        }


        txtCancellationPolicy.setOnClickListener {
            var url = ApiClient.CANCEL_TC_TOUR_URL
            // The query uses tourModel.tourId, not tourModel.id, which bookTour sends as a
            // separate argument; type is always 2 here.
            url += "?trip_id=" + tourModel.tourId+"&ltoken="+ preferences.getString("USER_LOGIN_TOKEN", "")+"&u_id=" + preferences.getString("USER_ID", "")+"&type=2"
            startActivity(
                Intent(this, WebViewActivity::class.java)
                    .putExtra("titleKey", getLanguageValue("Cancellation policy"))
                    .putExtra("urlKey", url)
            )

        }

        // Only the exact string "1" shows the guide row; any other value hides both views with
        // GONE, so they take no space.
        if(tourModel.guide == "1")
        {
            guidePerHour.visibility =  View.VISIBLE
            txtGuidePerHour.visibility =  View.VISIBLE


        }
        else{
            guidePerHour.visibility =  View.GONE
            txtGuidePerHour.visibility =  View.GONE


        }

    }

    private fun bookTour(tourModel: PrivateTourModel) {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        // Arguments are matched by position to bookPrivateTour, so their order must stay in step
        // with that declaration. Times are converted from local to UTC and prices are rounded
        // before sending.
        apiService.bookPrivateTour(
            preferences.getString("USER_ID", "")!!,
            tourModel.id,
            tourModel.vehicleId,
            localDateTimeToUtcDateTime(tourModel.pickDateTime),
            tourModel.pickLoc,

            tourModel.pickLat,
            tourModel.pickLng,
            localDateTimeToUtcDateTime(tourModel.dropDateTime),

            tourModel.dropLoc,
            tourModel.dropLat,
            tourModel.dropLng,
            toRoundedDouble(tourModel.total_price),

            tourModel.promo,
            toRoundedDouble(tourModel.originalPrice),
            toRoundedDouble(tourModel.discounted_price),

            tourModel.tourId,
            tourModel.taxAmount,
            tourModel.placesToVisit,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        )
            .enqueue(object : CallBack(this) {
                // Each failure path turns the book button back on so the user can try again.
                override fun onServerFailure(errorMessage: String) {
                    showSnakbar(root, errorMessage)
                    btnBookNow.isEnabled = true
                }

                override fun onCallFailure(t: Throwable) {
                    showSnakbar(root, serverError)
                    t.printStackTrace()
                    btnBookNow.isEnabled = true
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {

                    // The server's message is passed to PaySuccess as its success text.
                    startActivity(
                        Intent(
                            this@PrivateTourSummary,
                            PaySuccess::class.java
                        ).putExtra("successMsgKey", errorMessage)
                    )
                    // Finishes this and every activity below it in the task, so Back cannot return
                    // to the summary.
                    finishAffinity()
                }

                override fun onStatusFailure(status: String, errorMessage: String) {
                    showSnakbar(root, errorMessage)
                    btnBookNow.isEnabled = true
                }
            })
    }

    internal fun moveToDashboard() {
        startActivity(Intent(this, Dashboard::class.java))
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_tour, menu)
        val item = menu!!.findItem(R.id.action_notification)
        val actionView = MenuItemCompat.getActionView(item)
        txtNotification = actionView.findViewById(R.id.cart_badge) as TextView
        onUpdateNotificationCount()
        // A custom action view does not send its clicks to onOptionsItemSelected, so they are
        // forwarded here by hand.
        actionView.setSafeOnClickListener {
            onOptionsItemSelected(item)
        }
        return super.onCreateOptionsMenu(menu)
    }


    override fun onUpdateNotificationCount() {
        super.onUpdateNotificationCount()
        // The count is read fresh from preferences on each call, defaulting to 0.
        notificationBadge = preferences.getInt("NOTIFICATION_COUNT_USER", 0)

        if (notificationBadge == 0)
            txtNotification!!.visibility = View.GONE
        else {
            // The badge shows at most 99, e.g. 150 gives "99"; a count of 0 hides it instead.
            txtNotification!!.text = min(notificationBadge, 99).toString()
            txtNotification!!.visibility = View.VISIBLE

        }

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_notification -> startActivity(Intent(this, Notification::class.java))
        }

        // Returns true for every item, including ids not matched above.
        return true
    }
}
