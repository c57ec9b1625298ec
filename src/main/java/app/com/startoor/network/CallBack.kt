/*
 * Base Retrofit callback for GenericClass responses that shows a blocking progress dialog while a
 * request runs. It turns each outcome into one of four abstract hooks. The constructor builds a
 * non-cancelable dialog holding an animated GIF and shows it when showProgress is true. onResponse
 * and onFailure dismiss that dialog first, if the activity is still alive. Successful HTTP
 * responses are routed by the body's status string: "1" goes to onStatusSuccess, "5" runs a
 * session-expired flow handled here, and anything else goes to onStatusFailure. Failed HTTP codes
 * become translated messages for onServerFailure, and call failures go to onCallFailure.
 */
package app.com.startoor.network

import android.app.AlertDialog
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.widget.ImageView
import androidx.annotation.RequiresApi
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.Login
import app.com.startoor.extras.error403
import app.com.startoor.extras.error404
import app.com.startoor.extras.error500
import app.com.startoor.extras.error503
import app.com.startoor.extras.error504
import app.com.startoor.extras.serverError
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Because init shows the dialog, constructing an instance with showProgress true puts the dialog
 * on screen before any call is made.
 */
@RequiresApi(Build.VERSION_CODES.KITKAT)
abstract class CallBack(val context: DrawerActivity, showProgress: Boolean = true) :
    Callback<GenericClass> {

    private val TAG = "CallBack"

    /**
     * Stays null when the activity was already destroyed at construction, which is why later
     * dismissals check for null.
     */
    var progressDialog: Dialog? = null

    init {

        // The dialog is only created while the activity is alive, since a dialog cannot be
        // attached to a destroyed activity's window.
        if (!context.isDestroyed) {
            progressDialog = Dialog(context)
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog?.setContentView(R.layout.custom_progress_dialog)
            // Glide loads the GIF into the dialog's ImageView and shows the placeholder until the
            // GIF is ready.
            Glide.with(context)
                .asGif()
                .load(R.drawable.custom_proress)
                .apply(RequestOptions().placeholder(R.drawable.ic_launcher_round))
                .into(progressDialog!!.findViewById(R.id.imgProgress) as ImageView)
            // The dialog cannot be dismissed by the user, so it stays up until onResponse or
            // onFailure dismisses it.
            progressDialog?.setCancelable(false)
            // With showProgress false the dialog is still built but never shown, so the isShowing
            // checks in the callbacks skip dismissal.
            if (showProgress)
                progressDialog?.show()
        }
    }

    override fun onResponse(
        call: Call<GenericClass>, response: Response<GenericClass>
    ) {

        // Checks both isDestroyed and isShowing, so a response that arrives after the activity has
        // closed does not touch its window.
        if (!context.isDestroyed) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog?.dismiss()
            }
        }

        if (response.isSuccessful) {

            // A successful response is assumed to carry a body. Status is compared as a string, so
            // only the exact text "1" counts as success.
            when (response.body()!!.status) {
                "1" -> {
                    onStatusSuccess(response.body()!!.data, response.body()!!.message)
                }
                "5" -> {
                    // Session ended: clear local state and send the user back to login
                    val mNotificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // For status 5 no abstract hook is called, so subclasses receive neither a
                    // success nor a failure for this request.
                    mNotificationManager.cancelAll()
                    context.preferences.edit().clear().apply()
                    val alert = AlertDialog.Builder(
                        context,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                    )
                    alert.setCancelable(false)

                    alert.setTitle(context.getLanguageValue("Session Expired"))
                    alert.setMessage(context.getLanguageValue("You are login from anyOther device"))
                    // The OK button opens Login, and finishAffinity closes this activity and those
                    // below it in the task, so Back cannot return to them.
                    alert.setPositiveButton(
                        "ok"
                    ) { dialog, which ->
                        context.startActivity(Intent(context, Login::class.java))
                        context.finishAffinity()
                    }.show()
                }
                else -> {
                    onStatusFailure(response.body()!!.status, response.body()!!.message)
                }
            }
        } else {
            // Only 504, 503, 500, 404 and 403 get their own messages. For example, 401 or 502 fall
            // through to serverError.
            when (response.code()) {
                504 -> {
                    onServerFailure(context.getLanguageValue(error504))
                }
                503 -> {
                    onServerFailure(context.getLanguageValue(error503))
                }
                500 -> {
                    onServerFailure(context.getLanguageValue(error500))
                }
                404 -> {
                    onServerFailure(context.getLanguageValue(error404))
                }
                403 -> {
                    onServerFailure(context.getLanguageValue(error403))
                }
                else -> {
                    onServerFailure(context.getLanguageValue(serverError))
                }
            }


        }

    }

    abstract fun onServerFailure(errorMessage: String)
    /**
     * The second parameter receives the body's message even on success, despite its name.
     */
    abstract fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String)
    abstract fun onStatusFailure(status: String, errorMessage: String)
    /**
     * Runs when the call itself fails rather than returning a response, for example on an
     * IOException raised while sending.
     */
    override fun onFailure(call: Call<GenericClass>, t: Throwable) {
        if (!context.isDestroyed) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog?.dismiss()
            }
        }
        onCallFailure(t)
    }

    abstract fun onCallFailure(t: Throwable)
}
