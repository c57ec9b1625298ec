/*
 * Shows cruise packages under a title taken from the intent and keeps a notification badge in the
 * action bar. The badge TextView comes from the action view inflated in onCreateOptionsMenu, so
 * onUpdateNotificationCount depends on the menu having been created first. The count comes from
 * stored preferences. A tap on the badge is forwarded to onOptionsItemSelected, which opens the
 * Notification screen, while the home button goes back.
 */
package app.com.startoor.cruise

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.Notification
import app.com.startoor.common.setSafeOnClickListener
import kotlinx.android.synthetic.main.activity_cruise_package_list.*

class CruisePackageList : DrawerActivity() {

    companion object {
        const val cruiseTypeKey = "cruiseTypeKey"
        const val packageListKey = "packageListKey"
    }

    // Null until onCreateOptionsMenu finds the badge; onUpdateNotificationCount dereferences it
    // with !!, so calling it earlier throws.
    var txtNotification: TextView?=null
    var TAG="CruisePackageList"

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.activity_cruise_package_list)

        setTitleOnly(intent.getStringExtra("title"))
        useBackButton()

        findViews()
    }

    private fun findViews() {
        // The recycler view is set up and shown only when the cruiseTypeKey extra is present.
        if (intent.hasExtra(cruiseTypeKey)) {
            intent.getParcelableArrayListExtra<Parcelable>(packageListKey)
            recyclerview.visibility = View.VISIBLE
            recyclerview.layoutManager = LinearLayoutManager(this)

        }
        txtDay.setSafeOnClickListener {

        }
        txtLong.setSafeOnClickListener {

        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_tour, menu)
        var item = menu!!.findItem(R.id.action_notification)

        // The action view is the item's custom layout, which contains cart_badge.
        var view = MenuItemCompat.getActionView(item)

        txtNotification = view.findViewById(R.id.cart_badge)
        onUpdateNotificationCount()

        // Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so they
        // are forwarded here.
        view.setSafeOnClickListener {
            onOptionsItemSelected(item)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onUpdateNotificationCount() {
        super.onUpdateNotificationCount()
        // A missing count defaults to 0, which hides the badge.
        notificationBadge = preferences.getInt("NOTIFICATION_COUNT_USER", 0)
        Log.e(TAG,"onUpdateNotificationCount : "+notificationBadge)
        if (notificationBadge == 0) {
            txtNotification!!.visibility=View.GONE;
        } else {
            // Counts above 99 are capped, so a stored 150 is shown as "99".
            txtNotification!!.text = notificationBadge.coerceAtMost(99).toString()
            txtNotification!!.visibility=View.VISIBLE;
        }}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            R.id.action_notification -> {
                startActivity(Intent(this, Notification::class.java))
                return true
            }
        }

        // Any other item is also reported as handled, and super is never called.
        return true
    }
}
