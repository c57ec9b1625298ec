// Part of the backend replacement (see Backend.kt): the transfer routes (vehicle types, facilities,
// fares, drivers near a pick-up, the trip from booking to payment and cancellation), Google's
// directions for two points, and the driver's app as Kotlin calls that return the push the portal
// sends with each change.
package app.com.startoor.server

import app.com.startoor.extras.typeCompleteTrip
import app.com.startoor.extras.typeDriverAcceptTrip
import app.com.startoor.extras.typeDriverNotResponding
import app.com.startoor.extras.typeDriverOnTheWay
import app.com.startoor.extras.typeFutureTripConfirmation
import app.com.startoor.extras.typeFutureTripNotRespond
import app.com.startoor.extras.typeFutureTripReject
import app.com.startoor.extras.typeRejectTrip
import app.com.startoor.extras.typeStartTrip
import com.google.gson.Gson
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

fun Backend.transferRoutes() {
    route("vehicle_type") { ok(catalogue("transfer", "vehicle_types")) }

    route("facility") { ok(catalogue("transfer", "facilities")) }

    // Google's directions between two "lat,lng" points: the straight line, driven at 30 km/h
    route("directions") { req ->
        val (from, to) = listOf(req["origin"], req["destination"]).map { p -> p.split(",").map { it.trim().toDouble() } }
        val km = distanceKm(from[0], from[1], to[0], to[1])
        // The speed is a fixed 30 km/h with no traffic, so 1 km gives 120 seconds, shown as "2
        // mins".
        val seconds = (km / 30 * 3600).roundToLong()
        // The status is always OK, with one route of one leg that carries only distance, duration
        // and a two-point polyline. Google's legs also have steps, addresses and locations.
        // Request parameters other than origin and destination, such as mode or waypoints, are
        // ignored here.
        json(mapOf("status" to "OK", "routes" to listOf(mapOf(
            "legs" to listOf(mapOf(
                "distance" to mapOf("text" to String.format(Locale.US, "%.1f km", km), "value" to (km * 1000).roundToLong()),
                "duration" to mapOf("text" to "${(seconds / 60.0).roundToInt()} mins", "value" to seconds)
            )),
            "overview_polyline" to mapOf("points" to encodePolyline(listOf(from, to)))
        ))))
    }

    route("fare_calculator") { req ->
        user(req)
        ok(mapOf("fare" to transferFare(req["car_type"], req["km"])))
    }

    // drivers of the vehicle type, with the seats and facilities asked for, nearest first; for a
    // trip already booked its details are the trip's and its driver (driver_id) is left out
    route("nearDriver") { req ->
        val user = user(req, "u_id")
        val trip = trips.firstOrNull { it["tripe_id"] == req["trip_id"] && it["user_id"] == user["id"] }
        val ask = trip?.mapValues { it.value.toString() } ?: mapOf(
            "vehicle_type" to req["car_type"], "passenger" to req["passenger"], "km" to req["km"],
            "arrival_lat" to req["arrival_lat"], "arrival_lang" to req["arrival_lang"], "facility" to req["facility"]
        )
        val type = catalogue("transfer", "vehicle_types").first { it["id"] == ask["vehicle_type"] }
        val wanted = tripFacilityIds(ask["facility"]!!)
        val rows = driverRows().filter {
            it["vehicle_type"] == type["id"] && it["id"] != req["driver_id"] && it["id"] != trip?.get("driver_id") &&
                (type["seats"] as String).toInt() >= (ask["passenger"]!!.toIntOrNull() ?: 1) &&
                (it["facilities"] as String).split(",").containsAll(wanted)
        }.map {
            val away = distanceKm(ask["arrival_lat"]!!.toDouble(), ask["arrival_lang"]!!.toDouble(), (it["lat"] as String).toDouble(), (it["lang"] as String).toDouble())
            mapOf("id" to it["id"], "name" to it["first_name"], "image" to it["profile_pic"], "rating" to it["rating"],
                "car_type" to it["car_type"], "vehicle_type" to type["name"], "distance" to money(away),
                "fare" to transferFare(type["id"] as String, ask["km"]!!))
        }.sortedBy { (it["distance"] as String).toDouble() }
        if (rows.isEmpty()) fail("No driver available near you") else ok(rows)
    }

    // car_type carries the vehicle type id, vehicle_type its name (BookingConfirmation's order)
    route("book_a_transfer") { req ->
        val trip = newTrip(user(req, "u_id"), req.params)
        ok(mapOf("trip_id" to trip["tripe_id"], "driver_id" to trip["driver_id"]), "Your request has been sent to the driver")
    }

    route("book_a_new_transfer_trip") { req ->
        val trip = ownTrip(req["trip_id"], req["ltoken"])
        trip["driver_id"] = driverRows().first { it["id"] == req["driver_id"] }["id"]
        trip["booking_status"] = "9"
        ok(mapOf("trip_id" to trip["tripe_id"], "driver_id" to trip["driver_id"], "booking_type" to trip["booking_type"]))
    }

    // a ride later's driver is let go before another is chosen
    route("cancelRidelaterdriver") { req ->
        val trip = trips.first { it["tripe_id"] == req["trip_id"] }
        val driverId = trip["driver_id"]
        trip["driver_id"] = ""
        ok(mapOf("driver_id" to driverId))
    }

    route("trip_data") { req ->
        val user = user(req, "uid")
        ok(tripData(trips.first { it["tripe_id"] == req["trip_id"] && it["user_id"] == user["id"] }, user))
    }

    route("get_current_lat_lang") { req ->
        val driver = driverRows().first { it["id"] == req["driver_id"] }
        ok(mapOf("lat" to driver["lat"], "lang" to driver["lang"]))
    }

    // the user cancels before pick-up: free until a driver is on the way for a ride now
    route("reject_trip") { req ->
        val trip = ownTrip(req["trip_id"], req["ltoken"])
        if (trip["booking_status"] !in listOf("1", "2", "9", "13", "16")) return@route fail("This trip can not be cancelled now")
        ok(cancelTrip(trip, trip["booking_status"] in listOf("1", "13", "16")), "Trip cancelled")
    }

    route("cancel_payment") { req ->
        val trip = ownTrip(req["booking_id"], req["ltoken"])
        if (trip["booking_status"] !in listOf("7", "12")) return@route fail("No cancellation charge is due")
        if (req["payment_token"].isEmpty()) return@route fail("Payment not found")
        trip["booking_status"] = "8"
        trip["paid"] = mapOf("price" to trip["cancel_price"], "payment_token" to req["payment_token"])
        ok(emptyList(), "Payment done successfully")
    }

    route("change_payment_mode") { req ->
        val trip = ownTrip(req["trip_id"], req["ltoken"])
        if (trip["booking_status"] == "6") return@route fail("Payment is done")
        trip["mode_of_payment"] = req["mode_pay_type"]
        trip["payment_type"] = ""
        ok(mapOf("trip_id" to trip["tripe_id"], "mode_of_payment" to trip["mode_of_payment"]), "Payment mode changed")
    }

    // a review of a trip (t_type "") or of a tour or cruise (its t_type); a booking's is its tour's,
    // cruise's or private tour operator's, as their reviews list it
    route("add_review") { req ->
        val booking = (tourBookings + cruiseBookings).firstOrNull { it["id"] == req["t_id"] }
        val item = booking?.let { it["company_id"].takeIf { _ -> it["tr_type"] == "2" } ?: it["t_id"] ?: it["tour_id"] ?: it["cruise_id"] } ?: req["t_id"]
        addReview(user(req, "u_id"), item as String, req["t_type"], req["rating"], req["description"])["b_id"] = req["t_id"]
        ok(emptyList(), "Thank you for your review")
    }

}

// payment_success and payment_by_wallet are registered in TourRoutes.kt, which hands transfers on to these.

/** payment_success for a transfer (type "transfer"): a card payment, or the hold taken at booking. */
fun Backend.payTransfer(req: Req): okhttp3.mockwebserver.MockResponse {
    val trip = ownTrip(req["booking_id"], req["ltoken"])
    if (trip["booking_status"] != "4") return fail("No payment is due for this trip")
    val held = trip["payment_type"] == "hold" && trip["receipt_id"] == req["receipt_id"]
    if (req["payment_token"].isEmpty() && !held) return fail("Payment not found")
    trip["booking_status"] = "6"
    trip["paid"] = mapOf("price" to trip["price"], "payment_token" to req["payment_token"], "receipt_id" to req["receipt_id"])
    return ok(emptyList(), "Payment done successfully")
}

/** payment_by_wallet for a transfer (tour ""): the trip's price comes off the user's wallet. */
fun Backend.payTransferByWallet(req: Req): okhttp3.mockwebserver.MockResponse {
    val trip = ownTrip(req["trip_id"], req["ltoken"])
    if (trip["booking_status"] != "4") return fail("No payment is due for this trip")
    val userId = trip["user_id"] as String
    val balance = (wallet[userId] ?: "0").toDouble()
    val price = (trip["price"] as String).toDouble()
    if (balance < price) return fail("Insufficient balance in your wallet")
    wallet[userId] = money(balance - price)
    walletHistory.add(mutableMapOf(
        "id" to newId(), "uid" to userId, "in_out" to "out", "created_at" to stamp(), "amount" to trip["price"],
        "action_type" to "1", "trip_id" to trip["tripe_id"], "arrival_place" to trip["arrival_place"],
        "departure_place" to trip["departure_place"], "tour_type" to "", "tour_name" to "", "price" to trip["price"],
        "save_flag" to "", "cancel_price" to "", "flag_type" to "", "cruise_or_trip" to "", "name" to "", "personal" to ""
    ))
    trip["booking_status"] = "6"
    trip["paid"] = mapOf("price" to trip["price"], "wallet" to "1")
    return ok(emptyList(), "Payment done successfully")
}

/** A trip as book_a_transfer makes it from the fields the app sends, waiting for its driver ("9"). */
private fun Backend.newTrip(user: Row, f: Map<String, String>): Row {
    val driver = driverRows().first { it["id"] == f["driver_id"] }
    val trip: Row = mutableMapOf(
        "tripe_id" to newId(), "user_id" to user["id"], "driver_id" to driver["id"],
        "arrival_place" to f["arrival"], "departure_place" to f["departure"],
        "arrival_lat" to f["arrival_lat"], "arrival_lang" to f["arrival_lang"],
        "departure_lat" to f["departure_lat"], "departure_lang" to f["departure_lang"],
        "vehicle_type" to f["car_type"], "km" to f["km"], "trip_hours" to f["est_time"],
        "mode_of_payment" to f["mode_of_payment"], "promo" to (f["promo"] ?: ""), "passenger" to f["passenger"],
        "card_id" to (f["card_id"] ?: ""), "facility" to (f["facility"] ?: ""), "b_date" to f["b_date"], "tr_time" to f["tr_time"],
        "booking_type" to f["booking_type"], "o_price" to transferFare(f["car_type"]!!, f["km"]!!),
        "payment_type" to (f["payment_type"] ?: ""), "receipt_id" to (f["receipt_id"] ?: ""), "booking_status" to "9",
        "trip_otp" to Random.nextInt(1000, 10000).toString(), "cancel_price" to "0", "cancel_flag" to "",
        "trip_end_date_time" to "", "created_at" to stamp(), "additonal_charge" to emptyList<Row>()
    )
    priceTrip(trip)
    trips.add(trip)
    return trip
}

/**
 * A trip the user booked on another device, from Syntagma to the Acropolis with a sedan: ride now
 * ("0") or later ("1"), paid in cash ("1"), by card ("2") or wallet ("3"), waiting for the driver.
 */
fun Backend.addTrip(user: Row, rideType: String = "0", mode: String = "1", driverId: String = "901"): Row {
    val now = stamp().split(" ")
    return newTrip(user, mapOf(
        "driver_id" to driverId, "arrival" to "Syntagma Square, Athens", "departure" to "Acropolis, Athens",
        "arrival_lat" to "37.9755", "arrival_lang" to "23.7348", "departure_lat" to "37.9715", "departure_lang" to "23.7257",
        "car_type" to "1", "km" to money(distanceKm(37.9755, 23.7348, 37.9715, 23.7257)), "est_time" to "2 mins",
        "mode_of_payment" to mode, "passenger" to "1", "b_date" to now[0], "tr_time" to now[1], "booking_type" to rideType
    ))
}

/**
 * A trip as my_booking lists it and booking_detail shows it: the trip_data row with the booking
 * keys; car_type is the vehicle type's code in the list, the driver's car in the details.
 */
fun Backend.tripBooking(trip: Row, user: Row, detail: Boolean): Row {
    val row = tripData(trip, user)
    row.putAll(mapOf(
        "booking_id" to trip["tripe_id"], "id" to trip["tripe_id"], "tr_type" to "", "cruise_or_trip" to "",
        "booking_date" to trip["b_date"], "booking_time" to trip["tr_time"], "vehicle_type" to row["car_vehicle_type"],
        "rating" to row["driver_rating"], "driver_earning" to trip["net_amt"], "t_price" to trip["tax_price"],
        "country_tax" to trip["tax_name"], "d_price" to trip["discount"], "start" to "${trip["b_date"]} ${trip["tr_time"]}",
        "end" to trip["trip_end_date_time"]
    ))
    if (!detail) row["car_type"] = trip["vehicle_type"]
    return row
}

/** A trip the user cancels, free or with the cancellation charge: the answer reject_trip and userFutureTripreject give. */
fun Backend.cancelTrip(trip: Row, charged: Boolean): Row {
    trip["cancel_price"] = if (charged) catalogue("transfer", "cancellation")[0]["charge"] else "0"
    trip["booking_status"] = if (charged) "7" else "5"
    return mutableMapOf("price" to trip["price"], "chrage" to trip["cancel_price"])
}

// ---- the driver's app: each call changes the trip and returns the push the portal sends ----

fun Backend.driverAccepts(tripId: String) = trips.first { it["tripe_id"] == tripId }.let {
    val later = it["booking_type"] == "1"
    it["booking_status"] = if (later) "2" else "1"
    tripPush(it, if (later) typeFutureTripConfirmation else typeDriverAcceptTrip, "Your trip has been accepted by the driver")
}

fun Backend.driverArrives(tripId: String) = trips.first { it["tripe_id"] == tripId }.let {
    it["booking_status"] = "16"
    moveDriver(it, it["arrival_lat"], it["arrival_lang"])
    tripPush(it, typeDriverOnTheWay, "Your driver has reached the pick-up")
}

fun Backend.driverStarts(tripId: String) = trips.first { it["tripe_id"] == tripId }.let {
    it["booking_status"] = "3"
    tripPush(it, typeStartTrip, "Your trip has started")
}

/** The driver ends the trip, with the extra charges (name, price, metered) the driver's app adds to it. */
fun Backend.driverCompletes(tripId: String, vararg extras: Triple<String, String, Boolean>) = trips.first { it["tripe_id"] == tripId }.let {
    // the driver takes a cash fare at the drop, so a cash trip ends paid
    it["booking_status"] = if (it["mode_of_payment"] == "1") "6" else "4"
    it["trip_end_date_time"] = stamp()
    it["additonal_charge"] = extras.map { (name, price, metered) ->
        mapOf("id" to newId(), "extra_name" to name, "extra_price" to price, "meterFlag" to if (metered) "1" else "0")
    }
    moveDriver(it, it["departure_lat"], it["departure_lang"])
    priceTrip(it)
    tripPush(it, typeCompleteTrip, "Your trip has been completed")
}

fun Backend.driverDoesNotRespond(tripId: String) = trips.first { it["tripe_id"] == tripId }.let {
    it["booking_status"] = "10"
    tripPush(it, if (it["booking_type"] == "1") typeFutureTripNotRespond else typeDriverNotResponding, "Driver is not responding")
}

fun Backend.driverRejects(tripId: String) = trips.first { it["tripe_id"] == tripId }.let {
    val later = it["booking_type"] == "1"
    it["booking_status"] = if (later) "15" else "14"
    tripPush(it, if (later) typeFutureTripReject else typeRejectTrip, "Your trip has been rejected by the driver")
}

// ---- helpers ----

/** The drivers, where they are now: the catalogue's, copied once per backend. */
fun Backend.driverRows(): ArrayList<Row> {
    if (drivers.isEmpty()) catalogue("transfer", "drivers").forEach { drivers.add(HashMap(it)) }
    return drivers
}

/** A trip by id; the login token must be its user's. */
private fun Backend.ownTrip(id: String, ltoken: String): Row {
    val trip = trips.first { it["tripe_id"] == id }
    if (users.first { it["id"] == trip["user_id"] }["login_token"] != ltoken) throw SessionEnded()
    return trip
}

private fun Backend.moveDriver(trip: Row, lat: Any?, lang: Any?) {
    val driver = driverRows().first { it["id"] == trip["driver_id"] }
    driver["lat"] = lat
    driver["lang"] = lang
}

private fun tripPush(trip: Row, type: String, message: String) = mapOf(
    "title" to "Trip ${trip["tripe_id"]}", "message" to message, "type" to type, "inster_id" to trip["tripe_id"] as String,
    "pick_up_add" to trip["arrival_place"] as String, "drop_add" to trip["departure_place"] as String,
    "price" to (if (trip["booking_status"] in listOf("4", "6")) trip["price"] else trip["cancel_price"]) as String,
    "driver_id" to trip["driver_id"] as String
)

/** The seed's rates of a vehicle type: fare (base, per km), admin charge and commission. */
private fun Backend.rate(vehicleType: Any?) = catalogue("transfer", "rates").first { it["vehicle_type"] == vehicleType }

/** The fare of a vehicle type for a distance: base + per km. */
private fun Backend.transferFare(vehicleType: String, km: String): String {
    val rate = rate(vehicleType)
    return money((rate["base"] as String).toDouble() + (rate["per_km"] as String).toDouble() * km.toDouble())
}

/**
 * The amounts of a trip from its fare: the promo's discount, the net, the tax on it, the portal's admin
 * charge and commission, and the price with the extra charges. A metered charge takes the booked fare's place.
 */
@Suppress("UNCHECKED_CAST")
private fun Backend.priceTrip(trip: Row) {
    val extras = trip["additonal_charge"] as List<Map<String, Any?>>
    val metered = extras.firstOrNull { it["meterFlag"] == "1" }
    val fare = (metered?.get("extra_price") ?: trip["o_price"]).toString().toDouble()
    val offer = (seed["offers"] as List<Map<String, Any?>>?)?.firstOrNull { it["id"] == trip["promo"] }
    val value = (offer?.get("promo_value") as String?)?.toDouble() ?: 0.0
    val discount = if (offer?.get("promo_vtype") == "%") fare * value / 100 else value
    val net = fare - discount
    val tax = catalogue("transfer", "tax")[0]
    val taxPrice = net * (tax["percent"] as String).toDouble() / 100
    trip["discount"] = money(discount)
    trip["net_amt"] = money(net)
    trip["tax_name"] = tax["tax_name"]
    trip["tax_price"] = money(taxPrice)
    trip["price"] = money(net + taxPrice + extras.filter { it !== metered }.sumOf { (it["extra_price"] as String).toDouble() })
    val rate = rate(trip["vehicle_type"])
    trip["admin_charge"] = rate["admin_charge"]
    trip["commission"] = money(net * (rate["commission_percent"] as String).toDouble() / 100)
}

/** A trip as trip_data answers it: the trip, its driver and car, its facilities, the user's wallet and review. */
private fun Backend.tripData(trip: Row, user: Row): Row {
    val driver = driverRows().firstOrNull { it["id"] == trip["driver_id"] } ?: emptyMap<String, Any?>()
    val type = catalogue("transfer", "vehicle_types").first { it["id"] == trip["vehicle_type"] }
    val row: Row = HashMap(trip)
    row.remove("paid")
    listOf("first_name", "profile_pic", "country_code", "mobile", "ac", "car_type", "lat", "lang").forEach { row[it] = driver[it] ?: "" }
    row["driver_rating"] = driver["rating"] ?: ""
    row["car_vehicle_type"] = type["name"]
    val ids = tripFacilityIds(trip["facility"] as String)
    row["tripe_facility"] = catalogue("transfer", "facilities").filter { it["id"] in ids }
    row["walletamount"] = wallet[user["id"]] ?: "0"
    row["user_reviewflag"] = if (reviews.any { it["t_id"] == trip["tripe_id"] && it["t_type"] == "" }) "1" else "0"
    return row
}

/** The ids in the facility list the app sends (Gson of its FacilityModels). */
@Suppress("UNCHECKED_CAST")
private fun tripFacilityIds(json: String) =
    if (json.isEmpty()) emptyList() else (Gson().fromJson(json, List::class.java) as List<Map<String, Any?>>).map { it["id"] as String }

/** Great-circle distance in km. */
private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = Math.PI / 180
    val a = sin((lat2 - lat1) * r / 2).let { it * it } + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).let { it * it }
    return 2 * 6371.0 * asin(sqrt(a))
}

/** Google's encoded polyline of points (lat, lng). */
private fun encodePolyline(points: List<List<Double>>): String {
    val out = StringBuilder()
    var last = listOf(0L, 0L)
    points.forEach { p ->
        val now = p.map { (it * 1e5).roundToLong() }
        now.zip(last).forEach { (v, l) ->
            var d = (v - l).let { if (it < 0) (it shl 1).inv() else it shl 1 }
            while (d >= 0x20) {
                out.append(((0x20 or (d and 0x1f).toInt()) + 63).toChar())
                d = d shr 5
            }
            out.append((d.toInt() + 63).toChar())
        }
        last = now
    }
    return out.toString()
}
