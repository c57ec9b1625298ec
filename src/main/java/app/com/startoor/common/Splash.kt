/*
 * Runs the launch screen's startup chain: it fetches the translated strings for the stored
 * language, then fetches remote image URLs and settings, may ask the user to update, and finally
 * opens the next screen. Control passes in one order: onCreate calls getLanguagedata, whose
 * callback calls getImages, whose success handler either shows the update dialog or calls
 * moveToHome, and every route ends in loadSplash. The steps share two preference stores,
 * preferences and imagePreferences, plus the Paper book that holds the language map. A server or
 * call failure at either network step only shows a snackbar, so the chain stops there.
 */
package app.com.startoor.common

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.com.startoor.R
import app.com.startoor.book_transfer.BookTransfer
import app.com.startoor.book_transfer.CompleteTrip
import app.com.startoor.book_transfer.PickUpArriving
import app.com.startoor.book_transfer.RideLaterSuccess
import app.com.startoor.extras.language_english
import app.com.startoor.extras.language_list
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.extras.user_language
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import com.bumptech.glide.Glide
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_splash.*
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Launch activity that owns the whole startup sequence and finishes itself once it hands off to
 * another screen.
 */
class Splash : DrawerActivity() {

    /**
     * Returns false to the base class's toolbar check, so this screen is built without one.
     */
    override fun useToolbar(): Boolean {
        return false
    }

    /**
     * Used only by the booking-status log in moveToHome.
     */
    val TAG = "Splash"

    @SuppressLint("PackageManagerGetSignatures")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isAdVisible=false

        setContentView(R.layout.activity_splash)

        // Only writes to the log and does not affect the startup chain.
        getHash()
        // Fixed label text, separate from the installed versionCode that the update check compares
        // against.
        txtVersion.text="v.1.3"

        // Both images are loaded as animated GIFs through Glide while the network steps run.
        Glide.with(this).asGif()
            .load(R.drawable.background_loader)
            .into(imgBackground)

        Glide.with(this).asGif()
            .load(R.drawable.custom_proress)
            .into(imgLogo)

        // Falls back to language_english when nothing is stored; the !! unwraps the nullable
        // String type that getString returns.
        val userLanguage = imagePreferences.getString(user_language, language_english)!!
        // Starts the chain; getImages and navigation happen only from inside this call's
        // callbacks.
        getLanguagedata(userLanguage)
    }

    /**
     * For each signing certificate of this package, logs the Base64 of its SHA-1 digest at error
     * level; lookup and algorithm failures are logged and not rethrown.
     */
    fun getHash() {
        try {
            val info = packageManager.getPackageInfo(this.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("KeyHash:", e.toString())
        } catch (e: NoSuchAlgorithmException) {
            Log.e("KeyHash:", e.toString())
        }

    }

    /**
     * Loads remote settings for the stored user, caches them, then decides between the update
     * dialog and navigation.
     */
    internal fun getImages() {
        val client = ServiceGenerator.createService(ApiClient::class.java)

        // A missing id or token is sent as an empty string rather than skipping the request.
        val userId = preferences.getString("USER_ID", "")!!
        val userToken = preferences.getString("USER_LOGIN_TOKEN", "")!!

        client.images(userId, userToken).enqueue(object : CallBack(this@Splash, false) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(root, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(root, serverError)

            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {

                // Only the first row of the response is read; all settings and the trip list come
                // from it.
                val item = data[0]

                // Each key gets its own edit and apply. These first six values are stored as the
                // raw toString of the map entry, so a missing entry is stored as the text "null".
                imagePreferences
                        .edit()
                        .putString("AVIATION_GET_QUOTE", item["aviation_get_quote"].toString())
                        .apply()
                imagePreferences
                        .edit()
                        .putString("AVIATION_SHARE_JET", item["aviation_share_jet"].toString())
                        .apply()
                imagePreferences
                        .edit()
                        .putString("AVIATION_EMPTY_JET", item["aviation_empty_jet"].toString())
                        .apply()
                imagePreferences
                        .edit()
                        .putString("RIDE_NOW", item["ride_now"].toString())
                        .apply()
                imagePreferences
                        .edit()
                        .putString("RIDE_LATER", item["ride_later"].toString())
                        .apply()
                imagePreferences
                        .edit()
                        .putString("AIR_TRANSFER", item["air_transfer"].toString())
                        .apply()
                // From here on the server value is a file name joined to ApiClient.IMAGE_URL, for
                // example IMAGE_URL + "a.png"; a missing entry yields IMAGE_URL + "null".
                imagePreferences
                        .edit()
                        .putString("BOOK_A_TRANSFER", ApiClient.IMAGE_URL + item["book_a_transfer"])
                        .apply()
                imagePreferences
                        .edit()
                        .putString("BOOK_A_CRUISE", ApiClient.IMAGE_URL + item["book_a_cruise"])
                        .apply()
                imagePreferences
                        .edit()
                        .putString("BOOK_A_TOUR", ApiClient.IMAGE_URL + item["book_a_tour"])
                        .apply()
                imagePreferences
                        .edit()
                        .putString("LOGIN_IMAGE", ApiClient.IMAGE_URL + item["bg_login"])
                        .apply()
                imagePreferences
                        .edit()
                        .putString("SPLASH_IMAGE", ApiClient.IMAGE_URL + item["bg_splace"])
                        .apply()
                imagePreferences
                        .edit()
                        .putString("DAY_CRUISE", ApiClient.IMAGE_URL + item["day_cruise"])
                        .apply()
                imagePreferences
                        .edit()
                        .putString("SAILING_CRUISE", ApiClient.IMAGE_URL + item["sailing_cruise"])
                        .apply()
                imagePreferences
                        .edit()
                        .putString("RENT_A_BOAT", ApiClient.IMAGE_URL + item["rent_a_boat"])
                        .apply()

                // These two go into preferences, not imagePreferences, unlike the image entries
                // above.
                preferences.edit().putString("PAYMENT_HOLD_PRICE", item["payment_hold_price"].toString()).apply()
                preferences.edit().putString("PANIC_PHONE_NO", item["panic_phone_no"].toString()).apply()


                val appVersion = item["version"].toString()
                val updateRequire = item["update_require"].toString()
                val descriptions = item["description"].toString()

                // The server version is parsed as an int and compared with the installed
                // versionCode. For example, server "14" against installed 13 shows the dialog,
                // while 13 against 13 goes straight to moveToHome.
                val playStoreVersion = Integer.parseInt(appVersion)
                val currentAppVersion = getCurrentAppVersionCode()

                // Only a newer version on the server shows the dialog.
                if (playStoreVersion > currentAppVersion) {

                    val dialog = Dialog(this@Splash)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                    dialog.setContentView(R.layout.dialog_app_update)
                    dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Back presses and outside taps cannot close the dialog, so only its buttons
                    // lead anywhere.
                    dialog.setCancelable(false)

                    Glide.with(this@Splash)
                            .load(item["update_cover_img"].toString())
                            .placeholder(R.color.light_blue)
                            .into(dialog.findViewById<View>(R.id.imgCover) as ImageView)

                    (dialog.findViewById<View>(R.id.txtTitle) as TextView).text = getLanguageValue("New update is available")
                    (dialog.findViewById<View>(R.id.btnUpdateNow) as Button).text = getLanguageValue("Update now")
                    (dialog.findViewById<View>(R.id.btnRemindMeLater) as Button).text = getLanguageValue("No thanks!")

                    (dialog.findViewById<View>(R.id.txtDescription) as TextView).text = descriptions

                    // Compared case-insensitively, so "Yes" and "YES" also hide the decline
                    // button. The update button is then the only way out, and it never navigates
                    // inside the app.
                    if (updateRequire.toLowerCase() == "yes") {
                        dialog.findViewById<View>(R.id.btnRemindMeLater).visibility = View.GONE
                    } else {
                        dialog.findViewById<View>(R.id.btnRemindMeLater).visibility = View.VISIBLE
                    }

                    // Opens the store but neither dismisses the dialog nor calls moveToHome.
                    dialog.findViewById<View>(R.id.btnUpdateNow).setSafeOnClickListener{
                        openPlayStore()
                    }

                    // Dismisses first, then navigates with the same first row that drove the
                    // dialog.
                    dialog.findViewById<View>(R.id.btnRemindMeLater).setSafeOnClickListener {
                        dialog.dismiss()
                        moveToHome(item)
                    }
                    dialog.show()

                } else {
                    moveToHome(item)
                }

            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(root, errorMessage)
            }
        })
    }

    /**
     * Tries the market: scheme first and falls back to the https store page only when no activity
     * handles it (ActivityNotFoundException). Both intents add FLAG_ACTIVITY_CLEAR_TASK.
     */
    fun openPlayStore() {
        val packageName = this.packageName
        try {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                    "market://details?id=" + packageName
                            )
                    )
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        } catch (e: android.content.ActivityNotFoundException) {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" + packageName
                            )
                    )
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }

    }

     /**
      * Reads this package's own versionCode, the integer used by the update check in getImages.
      */
     internal fun getCurrentAppVersionCode(): Int {
        var pInfo: PackageInfo? = null
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }

        return pInfo!!.versionCode

    }

     /**
      * Routes by the first entry of the row's get_trip list. With no trips, it routes by login
      * state instead.
      */
     fun moveToHome(map: Map<*, *>) {

        val trips = map["get_trip"] as List<Map<*, *>>

        if (trips.isNotEmpty()){

            val tripIdIntent = trips[0]["id"].toString()
            Log.e(TAG,"booking status : "+trips[0]["booking_status"])

            // The status is matched as a string. For example, "16" opens PickUpArriving, while any
            // value not listed, such as "5", opens Dashboard. Every branch except the last passes
            // the trip id as tripIdIntent.
            when (trips[0]["booking_status"].toString()) {

                "9" -> {
                    val intent = Intent(this@Splash, RideLaterSuccess::class.java)
                        .putExtra("tripIdIntent",tripIdIntent)
                    loadSplash(intent)
                }
                "1","2","16","13" -> {
                    val intent = Intent(this@Splash, PickUpArriving::class.java)
                        .putExtra("tripIdIntent",tripIdIntent)
                    loadSplash(intent)
                }
                "3" -> {
                    // Only this branch adds startTrip and fromBroadcast extras along with the trip
                    // id.
                    val intent = Intent(this@Splash, BookTransfer::class.java)
                        .putExtra("startTrip",true).addFlags(FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("fromBroadcast",true)
                        .putExtra("tripIdIntent",tripIdIntent)
                    loadSplash(intent)
                }
                "4" -> {
                    val intent = Intent(this@Splash, CompleteTrip::class.java).addFlags(FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("tripIdIntent",tripIdIntent)
                    loadSplash(intent)
                }

                else -> {
                    val intent = Intent(this@Splash, Dashboard::class.java)
                    loadSplash(intent)
                }
            }

        }

        else {

            // With no trip, a logged-in user without HAVE_BASIC_DETAILS goes to BasicDetails,
            // other logged-in users go to Dashboard, and everyone else goes to Login.
            if (preferences.getBoolean("IS_LOGIN", false)) {

                if (!preferences.getBoolean("HAVE_BASIC_DETAILS", false)) {
                    loadSplash(Intent(this@Splash, BasicDetails::class.java))
                } else {
                    loadSplash(Intent(this@Splash, Dashboard::class.java))
                }

            } else {
                loadSplash(Intent(this@Splash, Login::class.java))
            }

        }

    }

    /**
     * Fetches translation rows for languageCode, stores them as a map, then continues to
     * getImages.
     */
    private fun getLanguagedata(languageCode: String) {

        val client = ServiceGenerator.createService(ApiClient::class.java)
        val userToken = preferences.getString("USER_LOGIN_TOKEN", "")!!

        client.getLanguagedata(
            languageCode, userToken).enqueue(object : CallBack(this@Splash, false) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(root, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(root, serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {

                // Keys pass through toLanguageKey, so the lookup key differs from the raw keyname.
                // A later row whose key maps to the same value overwrites the earlier one.
                val languageMap: HashMap<String, String> = HashMap()

                for (row in data) {
                    languageMap[toLanguageKey(row["keyname"].toString())] = row["language"].toString()
                }

                // Paper is initialised with this context before the write, so the map is stored
                // even if nothing else has set Paper up yet.
                Paper.init(this@Splash)
                Paper.book().write(language_list, languageMap)

                getImages()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(root, errorMessage)
                // A status failure still continues to getImages, with no new language map written.
                // Server and call failures above do not continue.
                getImages()
            }
        })

    }

    /**
     * Every navigation goes through here. finishAffinity closes this activity and the ones below
     * it in the task, so Back does not return to the splash screen.
     */
    internal fun loadSplash(intent: Intent) {
        startActivity(intent)
        finishAffinity()
    }

}
