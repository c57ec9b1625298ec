/*
 * Shows a booked ride while the driver approaches the pickup point: it checks the trip's booking
 * status, then either opens another screen or shows a live map. Each onResume asks TripRepo for
 * the status. Statuses that stay on this screen call loadMap, which attaches the map fragment and
 * starts a 3-second polling loop. Each poll fetches the driver's coordinates, then moves and turns
 * a car marker, using lastLatLng and start_rotation from the previous poll. The polling loop reads
 * the driver model set by the status callback and skips a tick while isCallRunning is set.
 * Separately, LocationManager fixes redraw the user's own marker.
 */
package app.com.startoor.book_transfer

import android.Manifest
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.LocationManager
import app.com.startoor.extras.typeCurrentMarker
import app.com.startoor.extras.typeEndMarker
import app.com.startoor.extras.typeStartMarker
import app.com.startoor.models.DriverModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.repo.TripRepo
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Acts as map host, polyline click receiver and LocationManager listener; those callbacks arrive
 * only after getMapAsync and connect are called.
 */
class PickUpArriving : DrawerActivity(), OnMapReadyCallback, GoogleMap.OnPolylineClickListener,
    LocationManager.LocationListener {

    /**
     * Registered on the map in onMapReady; a click on the route currently does nothing.
     */
    override fun onPolylineClick(polyline: Polyline?) {

    }

    var googleMap: GoogleMap? = null
    var mapFragment: SupportMapFragment? = null
    var driver: DriverModel? = null
    var TAG: String = "PickUpArriving"
    var runnable: Runnable? = null
    var handler: Handler? = null
    var driverMarker: Marker? = null
    /**
     * Previous driver position; getDriverLocation uses it as the start point when it works out the
     * bearing for the next fix.
     */
    var lastLatLng: LatLng? = null
    /**
     * Rotation last written by rotateMarker, used as the starting angle of the next rotation
     * animation.
     */
    var start_rotation //start rotation postion of the marker
            = 0f

    /**
     * onMapReady draws these points as a polyline, using whatever the list holds when the map
     * becomes ready.
     */
    var routeList: MutableList<LatLng> = ArrayList()
    /**
     * True while a location request is in flight. The poll skips a tick while it is set, so slow
     * responses do not stack requests. Every response callback clears it.
     */
    var isCallRunning = false
    var isRouteCreated = false
    var startMarker: MarkerOptions? = null
    var endMarker: MarkerOptions? = null
    var currentMarker: Marker? = null
    var locationManager: LocationManager? = null
    /**
     * A single Location reused for every fix; each poll overwrites its coordinates.
     */
    var driverLocation = Location("")

    /**
     * Stops the polling loop and the location updates so neither keeps calling back into a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (runnable != null && handler != null) {
            handler!!.removeCallbacks(runnable!!)
        }
        if (locationManager != null) {
            locationManager!!.removeLocationUpdates()
        }
    }

    /**
     * finishAffinity clears this task's activities, so the dashboard opens as the only screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, Dashboard::class.java))
        finishAffinity()
    }

    /**
     * Asks for the status on every resume, so a trip that changed while the app was in the
     * background sends the user to the matching screen.
     */
    override fun onResume() {
        super.onResume()
        getDriverDetails(this.intent.getStringExtra("tripIdIntent"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_up_arriving)
        setTitleOnly(getLanguageValue("Pickup arriving"))
        // This activity is both context and listener; fixes arrive in onReceiveLocation.
        locationManager = LocationManager(this, this)
        locationManager!!.connect()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> true
        }
    }

    /**
     * Sends each status code to a screen. "3" opens BookTransfer to start the trip; "4" and "6"
     * open CompleteTrip; "5" and "8" return to Dashboard; "7" opens CancelTrip. "1", "2", "13" and
     * "16" keep this screen. Any other code, and any failure, leaves the screen unchanged.
     */
    private fun getDriverDetails(tripId: String) {
        val repo = TripRepo(this)
        repo.listener = (object : TripRepo.ApiListener {
            override fun onFailure(errorMessage: String) {

            }

            override fun onReceiveCurrentTrip(tripId: String, bookingStatus: String) {
            }

            override fun onReceiveBookingStatus(bookingStatus: String, driverModel: DriverModel) {
                // Stored before the branch so the polling runnable has a driver id to query.
                driver = driverModel
                when (bookingStatus) {
                    "3" -> {
                        startActivity(
                            Intent(
                                this@PickUpArriving,
                                BookTransfer::class.java
                            ).putExtra("startTrip", true)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("fromBroadcast", true)
                                .putExtra("tripIdIntent", tripId)
                        )
                        finishAffinity()
                    }
                    "4", "6" -> {
                        startActivity(
                            Intent(
                                this@PickUpArriving,
                                CompleteTrip::class.java
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("tripIdIntent", tripId)
                        )
                        finishAffinity()
                    }
                    "5", "8" -> {
                        startActivity(
                            Intent(
                                this@PickUpArriving,
                                Dashboard::class.java
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("tripIdIntent", tripId)
                        )
                        finishAffinity()
                    }
                    "7" -> {
                        startActivity(
                            Intent(
                                this@PickUpArriving,
                                CancelTrip::class.java
                            ).putExtra("tripIdIntent", tripId)
                        )
                        // Only this activity is finished here, unlike the other branches, which
                        // clear the whole task.
                        finish()
                    }
                    "1", "2", "13", "16" -> {
                        // Each qualifying response reloads the map and replaces the driver details
                        // fragment, so repeated resumes do not add a second copy.
                        loadMap()
                        (FragmentDriverDetails.getInstance(driverModel)).let {
                            supportFragmentManager.beginTransaction().replace(R.id.containerPickup, it)
                                .commit()
                        }
                    }
                }
            }
        })
        // The state name comes from preferences and defaults to an empty string when it was never
        // saved.
        val stateName = preferences.getString("stateName", "")!!

        repo.getTripBookingStatus(tripId, stateName)
    }

    /**
     * The block runs after the location permissions are granted. The map fragment and its
     * getMapAsync call are made only once; later calls only attach the fragment again.
     */
    internal fun loadMap() = runWithPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    ) {
        Log.e(TAG, "in onPermissionGranted")
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            mapFragment!!.getMapAsync(this)
        }
        try {
            supportFragmentManager.beginTransaction().replace(R.id.mapPickup, mapFragment!!).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // loadMap runs on every qualifying status from onResume, so a fresh handler and runnable
        // replace the old ones, once the old runnable is taken off the previous handler.
        if (runnable != null) handler?.removeCallbacks(runnable!!)
        // Tied to the thread running this block, so the runnable and the map calls it leads to run
        // there.
        handler = Handler()
        runnable = object : Runnable {
            override fun run() {
                if (driver != null && !isCallRunning) {
                    getDriverLocation()
                }
                // The runnable posts itself again whether or not it polled, so the loop continues
                // until removeCallbacks in onStop or onDestroy.
                handler!!.postDelayed(runnable!!, 3000)
            }
        }
        // The first poll comes 3 s after the map loads, not at once.
        handler!!.postDelayed(runnable!!, 3000)
    }

    /**
     * The polyline takes the route points present at this moment. Enabling the my-location layer
     * relies on the permission already granted in loadMap.
     */
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        if (googleMap != null) {
            map.addPolyline(
                PolylineOptions()
                    .addAll(routeList)
                    .color(ContextCompat.getColor(this, R.color.colorPrimary))
                    .width(5F)
                    .visible(true)
                    .zIndex(30F)
            )

            googleMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            googleMap!!.isMyLocationEnabled = true
            googleMap!!.uiSettings.isAllGesturesEnabled = true
            googleMap!!.setOnPolylineClickListener(this)
        }
    }

    /**
     * Polling stops while the screen is hidden; onResume starts it again through the status check.
     */
    override fun onStop() {
        super.onStop()
        if (runnable != null && handler != null) {
            handler!!.removeCallbacks(runnable!!)
        }
    }

    /**
     * @Method: getDriverLocation
     * @Description: function to get driver location on google map
     */
    fun getDriverLocation() {
        // Set before the request is queued so the next 3-second tick cannot start a second
        // request.
        isCallRunning = true
        ServiceGenerator.createService(ApiClient::class.java).getDriverLocation(
            driver!!.id,
            preferences.getString("USER_LOGIN_TOKEN", "")!!
        )
            .enqueue(object : CallBack(this, false) {
                override fun onServerFailure(errorMessage: String) {
                    isCallRunning = false
                }

                override fun onCallFailure(t: Throwable) {
                    isCallRunning = false
                    t.printStackTrace()
                }

                override fun onStatusSuccess(data: List<Map<*, *>>, msg: String) {
                    isCallRunning = false
                    // Only the first entry of the response is used; with no entry, or one
                    // without both coordinates, this fix is skipped and the next poll asks again.
                    val map = data.firstOrNull() ?: return

                    // The longitude arrives under the key "lang". Values are parsed from their
                    // string form.
                    val longitude = map["lang"].toString().toDoubleOrNull() ?: return
                    driverLocation.latitude = map["lat"].toString().toDoubleOrNull() ?: return
                    driverLocation.longitude = longitude

                    // The first usable fix places the marker without animation. If the map is not
                    // ready yet, nothing is drawn and lastLatLng stays unset until a later poll.
                    if (driverMarker == null && googleMap != null) {
                        driverMarker = addCarMarker(googleMap!!, typeStartMarker, driverLocation)
                        lastLatLng =
                            LatLng(driverLocation.latitude, driverLocation.longitude)
                    } else if (driverMarker != null) {
                        moveVechile(driverMarker!!, driverLocation)
                        // The bearing runs from the previous fix to this one, and the turn starts
                        // from the angle left by the last rotation.
                        rotateMarker(
                            driverMarker!!,
                            bearingBetweenLocations(lastLatLng!!, LatLng(driverLocation.latitude, driverLocation.longitude)),
                            start_rotation
                        )
                        lastLatLng =
                            LatLng(driverLocation.latitude, driverLocation.longitude)
                    }
                }

                override fun onStatusFailure(status: String, msg: String) {
                    isCallRunning = false
                }

            })
    }

    /**
     * Puts the car icon, titled "place", at the given location. The camera is not moved here;
     * moveVechile moves it on later fixes.
     */
    fun addCarMarker(
        googleMap: GoogleMap,
        type: String,
        location: Location
    ): Marker {
        val builder = CameraPosition.Builder().target(
            LatLng(
                location.latitude,
                location.longitude
            )
        ).zoom(15f).build()
        return googleMap.addMarker(
            MarkerOptions().position(
                LatLng(
                    location.latitude,
                    location.longitude
                )
            ).title("place")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.auto))
        )

    }

    private fun addMarker(googleMap: GoogleMap, type: String, latLng: LatLng, title: String): Marker {
        // Start markers reuse startMarker; every other type uses endMarker.
        val markerOptions = if (type == typeStartMarker) startMarker else endMarker
        val cp = CameraPosition.Builder().target(latLng).zoom(15f).build()
        // currentMarker is still non-null when this runs for a replacement, so the camera centres
        // only on the first own-location fix.
        if (currentMarker == null)
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp))
        return googleMap.addMarker(initMarker(markerOptions, type, latLng, title))
    }

    /**
     * Options passed in are returned as they are, without their position or title changed.
     * Otherwise new options are built at latLng, with the start, end or current-location icon
     * picked by type.
     */
    private fun initMarker(
        markerOptions: MarkerOptions?,
        type: String,
        latLng: LatLng,
        title: String
    ): MarkerOptions {
        var markerOptions = markerOptions
        if (markerOptions == null) {
            markerOptions = MarkerOptions()
                .position(latLng)
                .title(title)
            if (type == typeStartMarker) {
                markerOptions!!.icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.start_location)
                )
            } else if (type == typeEndMarker) {
                markerOptions!!.icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.end_location)
                )
            } else {
                markerOptions!!.icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.current_location)
                )
            }
        }
        return markerOptions!!
    }

    /**
     * Initial great-circle bearing from the first point to the second, in degrees clockwise from
     * north, within [0, 360). Example: (0,0) to (0,1) gives y=sin(dLon) and x=0, so atan2 returns
     * 90°, due east. Going west gives -90°, and (-90+360)%360 turns that into 270.
     */
    internal fun bearingBetweenLocations(latLng1: LatLng, latLng2: LatLng): Float {

        val PI = 3.14159
        val lat1 = latLng1.latitude * PI / 180
        val long1 = latLng1.longitude * PI / 180
        val lat2 = latLng2.latitude * PI / 180
        val long2 = latLng2.longitude * PI / 180

        val dLon = long2 - long1

        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - (sin(lat1)
                * cos(lat2) * cos(dLon))

        var brng = atan2(y, x)

        brng = Math.toDegrees(brng)
        brng = (brng + 360) % 360

        return brng.toFloat()
    }

    /**
     * Slides the marker to finalPosition over 1.5 s in 16 ms frames. Each frame also animates the
     * camera to finalPosition at zoom 17.
     */
    fun moveVechile(myMarker: Marker, finalPosition: Location) {

        val startPosition = myMarker.position
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val interpolator = AccelerateDecelerateInterpolator()
        // Kept as a Float so elapsed / durationInMs is floating-point division.
        val durationInMs = 1500f
        val hideMarker = false

        handler.post(object : Runnable {
            var elapsed: Long = 0
            var t: Float = 0.toFloat()
            var v: Float = 0.toFloat()

            override fun run() {
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - start
                // t is elapsed time over 1500 ms, clamped to 1 so the last frame lands on
                // finalPosition; the position follows the eased value v.
                t = (elapsed / durationInMs).coerceAtMost(1f)
                v = interpolator.getInterpolation(t)

                // Straight-line blend of latitude and longitude. Example: v=0.5 puts the marker
                // halfway between its start and the new fix.
                val currentPosition = LatLng(
                    startPosition.latitude * (1 - v) + finalPosition.latitude * v,
                    startPosition.longitude * (1 - v) + finalPosition.longitude * v
                )

                myMarker.position = currentPosition

                val cameraPosition = CameraPosition.Builder()
                    .target(
                        LatLng(
                            finalPosition.latitude,
                            finalPosition.longitude
                        )
                    )
                    .zoom(17f)
                    .build()

                googleMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

                // Repeat till progress is complete.
                if (t < 1) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16)
                } else {
                    // hideMarker is false, so the marker is left visible once the slide ends.
                    myMarker.isVisible = !hideMarker
                }
            }
        })
    }

    // Animates the marker rotation from fromRotation towards toRotation
    fun rotateMarker(marker: Marker, toRotation: Float, fromRotation: Float) {
        // Each call runs its own handler loop for 1555 ms in 16 ms frames. The loop stops on the
        // first frame where t reaches 1.
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val interpolator = LinearInterpolator()
        val duration = 1555L
        handler.post(object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                val t = interpolator.getInterpolation(elapsed.toFloat() / duration)
                // Linear blend between fromRotation and toRotation; fromRotation is the rotation left
                // by the previous animation, so each update starts from where the marker last
                // stopped. Example: fromRotation=10, toRotation=90, t=0.5 gives rot=50.
                val rot = t * toRotation + (1 - t) * fromRotation
                // A blended angle below -180 is halved. Example: rot=-200 sets the marker to -100.
                marker.rotation =
                    if (-rot > 180) rot / 2 else rot
                // The same angle is kept so the next rotation starts from it.
                start_rotation =
                    if (-rot > 180) rot / 2 else rot
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16)
                }
            }
        })
    }

    /**
     * Each fix removes the previous own-location marker and adds a new one, titled with the
     * address from getAddressOfLatLong. The location is asserted non-null. Before the map is
     * ready, currentMarker stays null, so the camera centres on the first fix after the map loads.
     */
    override fun onReceiveLocation(location: Location?) {
        currentLatLong =
            LatLng(location!!.latitude, location.longitude)

        if (currentMarker != null) currentMarker!!.remove()
        currentMarker =
            if (googleMap != null) addMarker(
                googleMap!!,
                typeCurrentMarker,
                currentLatLong!!,
                getAddressOfLatLong(currentLatLong!!)
            ) else null
    }
}
