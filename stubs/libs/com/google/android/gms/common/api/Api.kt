// Stand-in for com.google.android.gms.common.api (Google Play services): the status and
// exceptions the app reads. Nothing here throws them: the stand-ins' settings check always
// succeeds.
package com.google.android.gms.common.api

import android.app.Activity
import android.app.PendingIntent
import java.io.Serializable

class Status(val statusCode: Int, val statusMessage: String?) : Serializable {
    override fun toString() = "Status{statusCode=$statusCode, resolution=null, message=$statusMessage}"
}

/**
 * The real class is built from a Status instead.
 */
open class ApiException(val statusCode: Int) : Exception("$statusCode")

class ResolvableApiException(statusCode: Int, private val resolution: PendingIntent) : ApiException(statusCode) {

    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        activity.startIntentSenderForResult(resolution.intentSender, requestCode, null, 0, 0, 0)
    }
}
