// Stand-in for fused location and location settings (play-services-location 17), which need
// Google Play services: updates and the last location come from android.location.LocationManager
// (the GPS and network providers), and the location-settings check always succeeds.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.os.Looper
import com.google.android.gms.tasks.Task

object LocationServices {

    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)

    fun getSettingsClient(activity: Activity) = SettingsClient()
}

@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(context: Context) {

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
    private val providers = listOf(android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER)
        .filter { it in manager.allProviders }
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /** The newest fix any provider has, or null. */
    val lastLocation: Task<Location>
        get() {
            val task = Task<Location>()
            task.setResult(providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
            return task
        }

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        removeLocationUpdates(callback)
        // Each fix arrives alone in its own LocationResult, from the GPS and network providers
        // separately, where the fused provider merges them into one stream.
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        for (provider in providers) {
            // fastestInterval is not passed on, so nothing caps how often updates come, unlike the
            // fused provider.
            manager.requestLocationUpdates(provider, request.interval, 0f, listener, looper)
        }
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
    }
}

class SettingsClient internal constructor() {

    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val task = Task<LocationSettingsResponse>()
        task.setResult(LocationSettingsResponse())
        return task
    }
}

class LocationRequest {
    var interval = 0L
    var fastestInterval = 0L
    // The real default, PRIORITY_BALANCED_POWER_ACCURACY. The stand-in asks both providers whatever it is.
    var priority = 102

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}

class LocationResult(val locations: List<Location>)

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}

class LocationSettingsRequest internal constructor(val locationRequests: List<LocationRequest>) {

    class Builder {
        private val requests = ArrayList<LocationRequest>()

        fun addLocationRequest(request: LocationRequest): Builder {
            requests.add(request)
            return this
        }

        fun build() = LocationSettingsRequest(requests)
    }
}

class LocationSettingsResponse internal constructor()

object LocationSettingsStatusCodes {
    const val RESOLUTION_REQUIRED = 6
}
