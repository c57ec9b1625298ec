/*
 * Wraps the fused location provider for one activity and hands every fix to a LocationListener.
 * connect asks for coarse and fine location permission, then runs a settings check, creates the
 * client and starts updates. Once the settings check succeeds, it also delivers the last known
 * location. When the settings can be resolved, it opens the system dialog, so the hosting activity
 * gets REQUEST_CHECK_SETTINGS_GPS back in its result. One lazily built LocationRequest serves both
 * the settings check and the updates, and the same callback object starts and stops updates.
 */
package app.com.startoor.extras

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.util.Log
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions

class LocationManager(var context: Activity, var listener: LocationListener) {

    private var locationRequest: LocationRequest? = null
    val TAG = "LocationManager"

    //---locationClient----
    private var mFusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Kept in a field so removeLocationUpdates can pass the same object that requestLocation
     * registered. A batched result hands each of its fixes to the listener in order, while a null
     * result reruns the settings check instead.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            if (locationResult == null) {
                checkLocationGPS()
                return
            }
            for (location in locationResult.locations) {
                listener.onReceiveLocation(location)
            }
        }
    }


    /**
     * The block runs only after the permission library reports the permissions granted, and the
     * value returned is whatever runWithPermissions gives back. checkLocationGPS only starts an
     * asynchronous task, whose listeners run when that task completes.
     */
    fun connect(): Any? {
        return context.runWithPermissions(
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ) {
            Log.e(TAG, "connect")
            checkLocationGPS()
            initFusedClient()
            requestLocation()
        }
    }


    //-----------------------locationClient---------------------------------

    private fun initFusedClient() {
        Log.e(TAG, "initFusedClient")
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        }
    }

    private fun requestLocation() {
        Log.e(TAG, "requestLocation")
        // Returns only when neither permission is granted, so coarse permission alone is enough to
        // start updates.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // The !! needs initFusedClient to have run first, as connect ensures. Updates are
        // delivered on the calling thread's looper.
        mFusedLocationClient!!.requestLocationUpdates(getLocationRequest(), locationCallback, Looper.myLooper())
    }

    interface LocationListener {
        fun onReceiveLocation(location: Location?)
    }



    //**------get normal last location------------------------------------------------------*/

    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        Log.e(TAG, "getLastLocation")

        // Check Permissions now
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // The null-safe chain skips the lookup when the client has not been created yet. A found
        // location goes to the same listener as live updates.
        mFusedLocationClient?.lastLocation?.addOnSuccessListener(object : OnSuccessListener<Location> {
            override fun onSuccess(location: Location?) {
                if (location != null) {
                    Log.e(TAG, "location : $location")
                    listener.onReceiveLocation(location)
                } else {
                    // The settings check that called here was satisfied, so nothing is checked
                    // again: the updates that connect requested bring the first fix.
                    Log.e(TAG, "Location is null")
                }
            }
        })
    }

    /**
     * Built once and cached. Both intervals are 1000 ms, so high-accuracy fixes come no faster
     * than about once a second, and the settings check tests against these same values.
     */
    private fun getLocationRequest(): LocationRequest {
        if (locationRequest == null) {
            locationRequest = LocationRequest()
            locationRequest!!.interval = 1000
            locationRequest!!.fastestInterval = 1000
            locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        return locationRequest!!
    }


    /*------check GPS--------*/
    internal fun checkLocationGPS() {

        val builder = LocationSettingsRequest.Builder().addLocationRequest(getLocationRequest())

        val task = LocationServices.getSettingsClient(context).checkLocationSettings(builder.build())

        task.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
            override fun onSuccess(locationSettingsResponse: LocationSettingsResponse?) {
                getLastLocation()

            }
        })

        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                // Only RESOLUTION_REQUIRED starts the system dialog; every other status code falls
                // through to the stack trace print below.
                val statusCode = (exception as ApiException).statusCode
                if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        val resolvable = exception as ResolvableApiException
                        resolvable.startResolutionForResult(
                            context,
                            REQUEST_CHECK_SETTINGS_GPS
                        )
                    } catch (sendEx: IntentSender.SendIntentException) {
                        sendEx.printStackTrace()
                    }

                }
                // Runs for every failure, including one whose dialog was just started.
                exception.printStackTrace()
            }
        })
    }

    companion object {
        /**
         * Request code under which the hosting activity's onActivityResult receives the outcome of
         * the location settings dialog.
         */
        val REQUEST_CHECK_SETTINGS_GPS = 2001
    }


    /**
     * Does nothing when connect never created the client; otherwise it stops the updates tied to
     * locationCallback.
     */
    fun removeLocationUpdates() {
        mFusedLocationClient?.removeLocationUpdates(locationCallback)
    }

}
