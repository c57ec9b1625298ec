/*
 * Wraps every subclass screen in a shared navigation-drawer shell with a toolbar, a profile header
 * read from preferences, translated menu titles, badge counters and an auto-scrolling
 * advertisement pager. Everything is built inside the overridden setContentView. It inflates the
 * drawer layout, places the subclass layout inside the drawer's root container, and sets the
 * drawer view as the real content. Most state lives in the "TransferNTour" SharedPreferences, and
 * a change listener on them keeps the badges current. Subclasses must override useToolbar or call
 * useDrawer before setContentView, since those flags are read there, and must call useBackButton
 * only after it, since that method needs the drawer and toolbar. The class also supplies helpers
 * for logout, push-token upload, geocoding, polyline decoding, sharing and dialing.
 */
package app.com.startoor.common

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager

import app.com.startoor.R
import app.com.startoor.adapter.AdvertiseAdapter
import app.com.startoor.air_transfer.QuoteListActivity
import app.com.startoor.booking_history.HistoryBookTour
import app.com.startoor.extras.CustomAlertDialog
import app.com.startoor.extras.NoticationCountListener
import app.com.startoor.extras.language_list
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.models.AdvertiseModel
import app.com.startoor.my_bookings.MyBookings
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.GenericClass
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.payment.SelectPaymentMode
import app.com.startoor.payment.Wallet
import app.com.startoor.update_profile.EditProfile

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.crashlytics.android.Crashlytics
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.navigation.NavigationView

import io.fabric.sdk.android.Fabric
import io.paperdb.Paper

import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as both the drawer's item listener and the notification-count listener; its own
 * onUpdateNotificationCount is empty, so subclasses override it to react when any preference
 * changes.
 */
open class DrawerActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    NoticationCountListener {

    /**
     * Companion members are process-wide and shared by every drawer screen; nothing in this class
     * assigns currentLatLong or country.
     */
    companion object {
        var currentLatLong: LatLng? = null
        var country: String? = null
        // preference keys the screens read unqualified
        const val USER_ID = "USER_ID"
        const val USER_LOGIN_TOKEN = "USER_LOGIN_TOKEN"
        const val CURRENCY_CODE = "CURRENCY_CODE"
    }

    /**
     * Applied to the main thread during setContentView, so blocking calls made afterwards on that
     * thread, such as the geocoder lookup, are not flagged.
     */
    private val policy: StrictMode.ThreadPolicy = StrictMode.ThreadPolicy.Builder().permitAll().build()
    private var TAG = "DrawerActivity"

    /**
     * Created only in setContentView with a transparent background and an animated GIF; reading it
     * before that call throws because it is lateinit.
     */
    lateinit var progressDialog: Dialog
    /**
     * Read once at the end of setContentView: set it false beforehand to hide the pager and skip
     * the advertisement request.
     */
    var isAdVisible = true

    /**
     * One list, passed by reference to the pager adapter and the auto-scroll runnable;
     * getAdvertisement appends to it and nothing here clears it.
     */
    val adList = ArrayList<AdvertiseModel>()


    /**
     * Assigned in setContentView; onBackPressed, onNavigationItemSelected and useBackButton all
     * touch it, so they fail if they run before that call.
     */
    private lateinit var drawer: DrawerLayout
    lateinit var navigationView: NavigationView
    open lateinit var toolbar: Toolbar
    lateinit var relContainer: RelativeLayout
    lateinit var preferences: SharedPreferences
    lateinit var imagePreferences: SharedPreferences
    /**
     * Null until setContentView finds the pager, so every access uses safe calls.
     */
    var layoutAd: ViewPager? = null
    var geocoder: Geocoder? = null
    /**
     * Cached copies of the preference counters, refreshed by setMenuCounter.
     */
    var notificationBadge: Int = 0
    var replyBadge: Int = 0
    /**
     * The drawer flag decides the lock mode in setContentView and the home-button action in
     * onOptionsItemSelected. The back flag takes priority over it when the home button is pressed.
     */
    private var useDrawer = true
    private var useBack = false


    var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly; without a
     * strong reference the listener could be collected and the badges would stop updating.
     */
    var sharedPreferenceChangeListener: OnSharedPreferenceChangeListener? = null
    /**
     * Both always point at the most recently posted auto-scroll tick, which is what lets onResume,
     * onStop and onDestroy cancel it.
     */
    var handlerAd: Handler? = null
    var runnableAd: Runnable? = null

    /**
     * Builds the whole shell. The order matters: preferences before the views that read them, the
     * drawer before the toolbar and menu lookups, menu translation before removing items, and ads
     * last once layoutAd exists.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        Fabric.with(this@DrawerActivity, Crashlytics())
        Paper.init(this@DrawerActivity)
        // Two preference files are opened; only the first one is read, written or listened to in
        // this class.
        preferences = getSharedPreferences("TransferNTour", Context.MODE_PRIVATE)
        imagePreferences = getSharedPreferences("OtherTransferNTour", Context.MODE_PRIVATE)

        progressDialog = Dialog(this@DrawerActivity)
        progressDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog.setContentView(R.layout.custom_progress_dialog)
        Glide.with(this@DrawerActivity)
            .asGif()
            .load(R.drawable.custom_proress)
            .into(progressDialog.findViewById(R.id.imgProgress) as ImageView)

        // Inflated without a parent so it can become the window content later; the subclass layout
        // is attached into its root container just below.
        drawer = layoutInflater.inflate(
            R.layout.activity_drawer,
            null
        ) as DrawerLayout
        toolbar = drawer.findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)
        // permitAll lets this thread do network work.
        StrictMode.setThreadPolicy(policy)
        relContainer = drawer.findViewById(R.id.root)
        // With attachToRoot set to true, the subclass views become children of relContainer, so
        // findViewById on this activity still finds them once the drawer is installed.
        layoutInflater.inflate(layoutResID, relContainer, true)

        // When useToolbar returns false, the toolbar is hidden and the drawer is locked closed,
        // whatever useDrawer says.
        if (useToolbar()) {
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayShowTitleEnabled(false)

            if (useDrawer) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

                // The toggle hides the soft keyboard as soon as the drawer starts to move or
                // finishes opening, so the keyboard does not overlap the menu.
                drawerToggle = object : ActionBarDrawerToggle(
                    this,
                    drawer,
                    toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close
                ) {

                    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                        super.onDrawerSlide(drawerView, slideOffset)
                        closeKeyboard()
                    }

                    override fun onDrawerOpened(drawerView: View) {
                        super.onDrawerOpened(drawerView)
                        closeKeyboard()
                    }
                }
                (drawer).addDrawerListener(drawerToggle!!)
                // Syncs the toolbar's hamburger icon with the drawer's current open or closed
                // state.
                drawerToggle!!.syncState()
            } else {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            toolbar.visibility = View.GONE
        }



        navigationView = drawer.findViewById(R.id.nav_view)

        // Needs navigationView to be assigned first, and must run before the change-password item
        // can be removed below.
        setLangaugeValues()

        //Setting Navigation View Item Selection Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(this)
        // A null tint list keeps each menu icon's own colours instead of the theme tint.
        navigationView.itemIconTintList = null

        //Setting Menu counter
        setMenuCounter()

        (object : OnSharedPreferenceChangeListener {

            override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
                onUpdateNotificationCount()
                setMenuCounter()
            }
        }.also {
            sharedPreferenceChangeListener = it
        }).let {
            preferences.registerOnSharedPreferenceChangeListener(
                it
            )
        }

        // Header view 0 is the only header read. Its profile image, name, mobile number and edit
        // button are filled from preferences.
        val profileImage = navigationView.getHeaderView(0).findViewById(R.id.imgProfile) as ImageView

        val txtMobile = navigationView.getHeaderView(0).findViewById(R.id.txtMobileNo) as TextView
        val txtName = navigationView.getHeaderView(0).findViewById(R.id.txtName) as TextView
        val imgEdit = navigationView.getHeaderView(0).findViewById(R.id.imgEdit) as ImageView
        // Missing names default to empty strings, so a user with no stored name shows a single
        // space.
        txtName.text =
            preferences.getString("USER_FIRST_NAME", "") + " " + preferences.getString(
                "USER_LAST_NAME",
                ""
            )
        txtMobile.text =
            preferences.getString("USER_COUNTRY_CODE", "") + " " + preferences.getString("MOBILE", "")

        // Shows the launcher icon until the stored URL loads, then crops the image to a circle. An
        // empty URL leaves the placeholder showing.
        Glide.with(this@DrawerActivity)
            .load(preferences.getString("USER_PROFILE", ""))
            .apply(
                RequestOptions().placeholder(
                    R.drawable.ic_launcher_round
                )
            )
            .apply(RequestOptions.circleCropTransform())
            .into(profileImage)


        layoutAd = drawer.findViewById(R.id.layoutAd)

        imgEdit.setSafeOnClickListener {
            startActivity(Intent(this@DrawerActivity, EditProfile::class.java))
        }

        // Social-login accounts lose the change-password item. This runs after setLangaugeValues
        // because that method looks the item up, and would fail to find it once it is removed.
        if (preferences.getString("LOGIN_TYPE", "") == "google" || preferences.getString(
                "LOGIN_TYPE",
                ""
            ) == "facebook" || preferences.getString(
                "LOGIN_TYPE", ""
            ) == "twitter"
        ) {
            navigationView.menu.removeItem(R.id.nav_change_password)
        }


        // This call uses the View overload, so it installs the drawer without coming back into
        // this method.
        setContentView(drawer)

        if (isAdVisible)
            getAdvertisement()
        else
            layoutAd?.visibility = View.GONE
    }

    /**
     * Updates the header right away and then persists the same values. The write fires the
     * preference listener, which refreshes the badges and the notification callback.
     */
    fun updateProfile(
        name: String,
        lName: String,
        profile: String,
        number: String,
        countryCode: String
    ) {
        val profileImage = navigationView.getHeaderView(0).findViewById(R.id.imgProfile) as ImageView

        val txtMobile = navigationView.getHeaderView(0).findViewById(R.id.txtMobileNo) as TextView
        val txtName = navigationView.getHeaderView(0).findViewById(R.id.txtName) as TextView
        txtMobile.text = "$countryCode $number"
        txtName.text = "$name $lName"

        Glide.with(this@DrawerActivity)
            .load(profile)
            .apply(
                RequestOptions().placeholder(
                    R.drawable.ic_launcher_round
                )
            )
            .apply(RequestOptions.circleCropTransform())
            .into(profileImage)

        preferences.edit().putString("USER_FIRST_NAME", name).putString("USER_LAST_NAME", lName)
            .putString("MOBILE", number).putString("USER_COUNTRY_CODE", countryCode)
            .putString("USER_PROFILE", profile).apply()
    }

    /**
     * Each menu title is replaced by its translation. On a miss, getLanguageValue returns the
     * string it was given, so most items fall back to their toLanguageKey form, while nav_quote,
     * passed as plain text, keeps its raw title.
     */
    private fun setLangaugeValues() {

        navigationView.menu.findItem(R.id.nav_home).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_home).title.toLanguageKey())
        navigationView.menu.findItem(R.id.nav_quote).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_quote).title.toString())
        navigationView.menu.findItem(R.id.nav_payment).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_payment).title.toLanguageKey())
        navigationView.menu.findItem(R.id.nav_history).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_history).title.toLanguageKey())
        navigationView.menu.findItem(R.id.nav_mybooking).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_mybooking).title.toLanguageKey())
        navigationView.menu.findItem(R.id.nav_favorite).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_favorite).title.toLanguageKey())
        navigationView.menu.findItem(R.id.nav_myoffer).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_myoffer).title.toLanguageKey())
        navigationView.menu.findItem(R.id.nav_notification).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_notification).title.toLanguageKey())
        navigationView.menu.findItem(R.id.nav_refer_earn).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_refer_earn).title.toLanguageKey())
        navigationView.menu.findItem(R.id.nav_wallet).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_wallet).title.toLanguageKey())
        navigationView.menu.findItem(R.id.nav_change_password).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_change_password).title.toLanguageKey())
        navigationView.menu.findItem(R.id.nav_change_lang).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_change_lang).title.toLanguageKey())
        navigationView.menu.findItem(R.id.nav_support).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_support).title.toLanguageKey())
        navigationView.menu.findItem(R.id.nav_logout).title =
            getLanguageValue(navigationView.menu.findItem(R.id.nav_logout).title.toLanguageKey())
    }

    /**
     * An open drawer takes the back press and closes itself; otherwise the default back behaviour
     * runs.
     */
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The superclass result is ignored and true is always returned. For the home button, back mode
     * wins; otherwise the drawer opens only when it is enabled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            if (useBack) {
                onBackPressed()
            } else if (useDrawer) {
                Log.e(TAG, "onOptionsItemSelected")

                closeKeyboard()
                drawer.openDrawer(GravityCompat.START)
            }
        }
        return true
    }

    /**
     * When the drawer is open, it is closed and the selected item's screen is started. Logout goes
     * through logout(), unmatched ids start nothing, and the final closeDrawer plus returning true
     * mark the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            Log.e(TAG, "onNavigationItemSelected")

            closeKeyboard()
            drawer.openDrawer(GravityCompat.END)

        }
        when (item.itemId) {
            R.id.nav_change_lang -> {
                startActivity(Intent(this@DrawerActivity, ChangeLanguage::class.java))
            }
            R.id.nav_change_password -> {
                startActivity(Intent(this@DrawerActivity, ChangePassword::class.java))
            }

            R.id.nav_favorite -> {
                startActivity(Intent(this@DrawerActivity, MyFavorite::class.java))
            }
            R.id.nav_history -> {
                startActivity(Intent(this@DrawerActivity, HistoryBookTour::class.java))
            }
            R.id.nav_home -> {
                startActivity(Intent(this@DrawerActivity, Dashboard::class.java))
            }
            R.id.nav_logout -> {
                logout()
            }
            R.id.nav_mybooking -> {
                startActivity(Intent(this@DrawerActivity, MyBookings::class.java))
            }
            R.id.nav_myoffer -> {
                startActivity(Intent(this@DrawerActivity, MyOffer::class.java))
            }
            R.id.nav_notification -> {
                startActivity(Intent(this@DrawerActivity, Notification::class.java).putExtra("fromDrawerKey", true))
            }
            R.id.nav_payment -> {
                startActivity(Intent(this@DrawerActivity, SelectPaymentMode::class.java).putExtra("fromDrawer", true))
            }
            R.id.nav_quote -> {
                startActivity(Intent(this@DrawerActivity, QuoteListActivity::class.java))
            }
            R.id.nav_refer_earn -> {
                startActivity(Intent(this@DrawerActivity, ReferEarn::class.java))
            }
            R.id.nav_support -> {
                startActivity(Intent(this@DrawerActivity, ContactUs::class.java).putExtra("fromDrawerKey", true))
            }
            R.id.nav_wallet -> {
                startActivity(Intent(this@DrawerActivity, Wallet::class.java))
            }


        }
        drawer.closeDrawer(GravityCompat.START)
        return true
    }


    fun initGeoCoder(): Geocoder {
        // A new Geocoder is returned when none is set; it is not stored
        return if (geocoder == null) {
            Geocoder(this@DrawerActivity, Locale.US)
        } else {
            geocoder!!
        }
    }

    /**
     * Asks the geocoder for up to five matches but uses only the first. Its first address line is
     * returned, and its admin area is stored as "stateName".
     */
    fun getAddressOfLatLong(latLong: LatLng): String {
        var address: String = ""

        // Two nested catch blocks return an empty string on any failure: geocoder errors in the
        // outer one, an empty result list (index 0 out of range) in the inner one.
        try {

            val addresses: List<Address> =
                initGeoCoder().getFromLocation(latLong.latitude, latLong.longitude, 5)
            try {

                address = addresses[0].getAddressLine(0).toString()

                preferences.edit().putString("stateName", addresses[0].adminArea)
                    .apply()

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return address
    }

    /**
     * Reads the counters from preferences and shows them on the action views of two menu items.
     * Those action views must be TextViews, or the casts fail.
     */
    private fun setMenuCounter() {
        notificationBadge = preferences.getInt("NOTIFICATION_COUNT_USER", 0)

        val menuItem =
            navigationView.menu.findItem(R.id.nav_notification)
        val notification = menuItem.actionView as TextView
        // A count of 0 hides the badge. Larger counts are capped for display, so 150 shows as "99"
        // and 7 shows as "7".
        if (notificationBadge == 0)
            notification.visibility = View.GONE
        else {
            notification.text =
                minOf(notificationBadge, 99).toString()
            notification.visibility = View.VISIBLE
        }


        replyBadge = preferences.getInt("REPLY_COUNT_USER", 0)

        val item =
            navigationView.menu.findItem(R.id.nav_quote)
        val quoteAction = item.actionView as TextView
        if (replyBadge == 0)
            quoteAction.visibility = View.GONE
        else {
            quoteAction.text =
                minOf(replyBadge, 99).toString()
            quoteAction.visibility = View.VISIBLE
        }
    }

    /**
     * Read only during setContentView; overriding it to return false hides the toolbar and locks
     * the drawer.
     */
    open fun useToolbar() = true

    /**
     * Only stores the flag. It affects the drawer lock only if called before setContentView,
     * though onOptionsItemSelected reads it at any time.
     */
    open fun useDrawer(useDrawer: Boolean = true) {
        Log.e(TAG, "useDrawer $useDrawer")
        this.useDrawer = useDrawer
    }

    /**
     * Downloads the image on a background thread, then shows the chooser on the UI thread. Any
     * failure, including no network or a bad URL, is swallowed and no chooser appears.
     */
    fun share(image: String, text: String) = Thread {
        var bitmap: Bitmap? = null
        try {
            val url = URL(image)
            // The use block closes the connection stream after decoding.
            bitmap = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "*/*"
            shareIntent.putExtra(
                Intent.EXTRA_STREAM,
                getLocalBitmapUri(
                    bitmap,
                    this
                )
            )
            // The text starts with the app_link string, filled in with the package id, followed by
            // a blank line and the caller's text.
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                resources.getString(
                    R.string.app_link,
                    "com.tnt.user"
                ) + "\n\n$text"
            )
            // Lets the receiving app read the content URI that points at the saved PNG.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            runOnUiThread { startActivity(Intent.createChooser(shareIntent, "Share")) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }.start()

    /**
     * Saves the bitmap as a PNG with a timestamped name in the app's external Pictures folder. PNG
     * is lossless, so the quality value 90 has no effect.
     */
    private fun getLocalBitmapUri(bmp: Bitmap, context: Context): Uri {
        var file: File? = null
        try {
            val filesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            file =
                File(filesDir, "share_image_" + System.currentTimeMillis() + ".png")
            val out = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // From Android N, file URIs cannot be passed to other apps, so a FileProvider content URI
        // is built. Its authority must match a provider declared as packageName + ".provider".
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
            this,
            packageName + ".provider",
            file!!
        ) else Uri.fromFile(file)
    }

    /**
     * Shows the title in the toolbar's own TextView, with the action bar's built-in title turned
     * off and the TextView's background cleared.
     */
    fun setTitleOnly(title: String) {
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val txtTitle = findViewById<TextView>(R.id.toolbar_title)
        txtTitle.background = null
        txtTitle.text = title
    }

    /**
     * Sends the user id, stored push token and login token to the server. Both a success and a
     * status failure clear all preferences, open Login and finish every activity in the task;
     * network or server errors only show a snackbar and keep the session.
     */
    fun logout() {

        val apiService =
            ServiceGenerator.createService(ApiClient::class.java)
        val call = apiService.logout(
            preferences.getString("USER_ID", "")!!,
            preferences.getString("FIREBASE_TOKEN", "")!!,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        )

        call.enqueue(object : CallBack(this@DrawerActivity, true) {

            override fun onServerFailure(errorMessage: String) {
                showSnakbar(findViewById<RelativeLayout>(R.id.root), errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                showSnakbar(findViewById<RelativeLayout>(R.id.root), serverError)
                t.printStackTrace()
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                preferences.edit().clear().apply()
                startActivity(Intent(this@DrawerActivity, Login::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                finishAffinity()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                preferences.edit().clear().apply()
                startActivity(Intent(this@DrawerActivity, Login::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                finishAffinity()
            }

        })
    }


    /**
     * Registers a push token for the user. The token is saved as FIREBASE_TOKEN only after an HTTP
     * success whose body status is not "0", and logout later sends that saved token.
     */
    fun updateToken(token: String) {
        Log.e(TAG, "token")

        val apiService =
            ServiceGenerator.createService(ApiClient::class.java)
        val call = apiService.addToken(
            preferences.getString("USER_ID", "")!!,
            token,
            "Android",
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        )

        call.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (response.isSuccessful) {
                    if (response.body()!!.status != "0") {
                        preferences.edit().putString("FIREBASE_TOKEN", token).apply()
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
            }

        })
    }

    /**
     * Decodes the encoded polyline format. Each value is read as 5-bit chunks offset by 63, with
     * bit 0x20 marking that another chunk follows. The lowest bit gives the sign, and each value
     * is a delta added to the previous latitude or longitude, scaled down by 1e5.
     */
    fun decodePoly(encoded: String): List<LatLng> {
        val poly: MutableList<LatLng> = ArrayList()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0
        while (index < len) {
            var b: Int
            var shift = 0
            var result = 0
            do {
                // Worked example: "A@" gives 'A' (65-63=2), which is even, so the delta is 2 shr 1
                // = 1. Then '@' (64-63=1) is odd, so the delta is (0).inv() = -1. The result is
                // one point, (0.00001, -0.00001).
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlat = if (result and 1 != 0) (result shr 1).inv() else (result shr 1)
            lat += dlat
            shift = 0
            result = 0
            do {
                // A string that ends in the middle of a pair throws
                // StringIndexOutOfBoundsException here.
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlng = if (result and 1 != 0) (result shr 1).inv() else (result shr 1)
            lng += dlng
            poly.add(LatLng(
                (lat.toDouble() / 1E5),
                (lng.toDouble() / 1E5)
            ))
        }
        return poly
    }

    /**
     * Reads the whole language map from Paper on every call and looks the key up in its
     * toLanguageKey form. If the map is missing or has no entry, the key is returned unchanged,
     * which works as a built-in default text.
     */
    fun getLanguageValue(key: String): String {
        Log.e(TAG, "key : $key")


        val languageMap = Paper.book().read<HashMap<String, String>>(language_list)

        return if (languageMap != null && languageMap.containsKey(key.toLanguageKey())) {
            Log.e(TAG, "key : $key : " + languageMap.getValue(key.toLanguageKey()))
            languageMap.getValue(key.toLanguageKey())
        } else {
            key
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so it needs no call permission.
     */
    fun call(number: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$number")
        startActivity(intent)
    }


    /**
     * Must run after setContentView, because it uses drawer and toolbar. Passing true swaps the
     * icon for a back arrow and locks the drawer. Passing false only clears the back flag and does
     * not unlock the drawer.
     */
    fun useBackButton(useBack: Boolean = true) {
        if (useBack) {
            setSupportActionBar(toolbar)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.arrow_back)
            useDrawer = false
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)

        this@DrawerActivity.useBack = useBack
    }

    /**
     * On success, each row becomes an AdvertiseModel built from string fields. A missing key
     * becomes the text "null", since toString on a null value gives that. A new adapter is then
     * set on the pager; a status failure hides it, and server errors leave it unchanged.
     */
    private fun getAdvertisement() {

        val apiService =
            ServiceGenerator.createService(ApiClient::class.java)
        val call = apiService.getAdvertisement(
            preferences.getString("USER_ID", "")!!,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        )

        call.enqueue(object : CallBack(this@DrawerActivity, false) {

            override fun onServerFailure(errorMessage: String) {
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                for (ad in data) {
                    adList.add(
                        AdvertiseModel(
                            ad["id"].toString(),
                            ad["ex_url"].toString(),
                            ad["ex_image"].toString(),
                            ad["adv_type"].toString(),
                            ad["adv_option"].toString(),
                            ad["tour_id"].toString(),
                            ad["cruise_id"].toString(),
                            ad["tr_name"].toString(),
                            ad["adult_price"].toString(),
                            ad["cruise_name"].toString(),
                            ad["cruise_price_st"].toString(),
                            ad["type"].toString(),
                            ad["entire_price"].toString(),
                            ad["totalprice"].toString(),
                            ad["tr_type"].toString(),
                            ad["tr_value"].toString()
                        )
                    )
                }

                layoutAd?.visibility = View.VISIBLE
                layoutAd?.adapter = AdvertiseAdapter(this@DrawerActivity, adList)

            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                layoutAd?.visibility = View.GONE
            }

        })
    }

    override fun onResume() {
        super.onResume()

        // Restarted on every resume because onStop cancels the pending callback; one still pending
        // from a resume without a stop is cancelled first. It uses adList by reference, so ads
        // that arrive later from getAdvertisement are picked up by the next tick.
        runnableAd?.let { handlerAd!!.removeCallbacks(it) }
        viewPagerAutoScroll(adList)
    }

    /**
     * Each tick creates a new Handler and Runnable and posts them 3000 ms ahead, replacing the
     * fields, so there is at most one pending tick from this chain. The tick moves forward one
     * page with animation and jumps back to page 0 without it from the last page; with 3 ads,
     * pages go 0, 1, 2, 0.
     */
    private fun viewPagerAutoScroll(ads: ArrayList<AdvertiseModel>) {

        handlerAd = Handler()

        runnableAd = Runnable {
            if (layoutAd?.currentItem == ads.size - 1) {
                layoutAd?.setCurrentItem(0)
            } else {
                layoutAd?.setCurrentItem(layoutAd?.currentItem!! + 1, true)
            }
            viewPagerAutoScroll(ads)
        }

        handlerAd!!.postDelayed(
            runnableAd!!,
            3000L
        )
    }


    /**
     * Cancels the pending tick so the pager stops scrolling while the screen is not visible;
     * onResume starts a new chain.
     */
    override fun onStop() {
        super.onStop()

        handlerAd!!.removeCallbacks(runnableAd!!)

    }

    override fun onPause() {
        super.onPause()

        closeKeyboard()

    }

    override fun onDestroy() {
        super.onDestroy()

        handlerAd!!.removeCallbacks(runnableAd!!)

    }


    /**
     * Hides the soft keyboard using the focused view's window token; with no focused view the
     * token passed is null.
     */
    fun closeKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.currentFocus?.getWindowToken(), 0)

    }

    /**
     * True only when first name, last name, email and mobile are all stored and non-empty.
     */
    fun haveProfileData(): Boolean {

        return (preferences.getString("USER_FIRST_NAME", "")!!.isNotEmpty()) &&
                (preferences.getString("USER_LAST_NAME", "")!!.isNotEmpty()) &&
                (preferences.getString("EMAIL", "")!!.isNotEmpty()) &&
                (preferences.getString("MOBILE", "")!!.isNotEmpty())

    }

    /**
     * Builds a two-part message: the translated request in black, then the translated list of
     * fields in red. Ok opens EditProfile, and Cancel just closes the dialog.
     */
    fun getProfileAlert() {

        val alert = CustomAlertDialog(this@DrawerActivity)
        alert.setTitle("Travel Companion")
        val ssb = SpannableStringBuilder()

        var text = getLanguageValue("For a better experience, please complete your profile information first\n")
        val styledText1 = SpannableString(text)
        styledText1.setSpan(
            ForegroundColorSpan(Color.BLACK),
            0,
            text.length,
            0
        )
        ssb.append(styledText1)

        text = getLanguageValue("[Full Name,Mobile number,Email address]")
        val styledText2 = SpannableString(text)
        styledText2.setSpan(
            ForegroundColorSpan(Color.RED),
            0,
            text.length,
            0
        )
        ssb.append(styledText2)
        alert.setSpannableStringBuilder(ssb)
        alert.setPositiveButton(getLanguageValue("Ok"), object : CustomAlertDialog.PositiveClickListener {
            override fun onClicked() {
                startActivity(Intent(this@DrawerActivity, EditProfile::class.java))
            }
        })
        alert.setNegativeButton(getLanguageValue("Cancel"))
        alert.show()

    }

    /**
     * Empty here, but it runs on every preference change through the listener set up in
     * setContentView, so subclasses override it to refresh their own counts.
     */
    override fun onUpdateNotificationCount() {}

}
