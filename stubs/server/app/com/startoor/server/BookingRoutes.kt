// Part of the backend replacement (see Backend.kt): the user's bookings of every kind (transfer
// trips, tours and private tours, cruises, flights and paid quotes) as my_booking (still to come or
// under way) and booking_history (over or cancelled) list them, their details, and their
// cancellation. Each area file gives its own bookings' rows (tripBooking, tourBooking, cruiseBooking,
// flightBooking), with "start" and "end" in UTC.
package app.com.startoor.server

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun Backend.bookingRoutes() {
    route("my_booking") { req -> bookingList(req, past = false) }
    route("booking_history") { req -> bookingList(req, past = true) }

    route("booking_detail") { req ->
        val user = user(req)
        val trip = trips.firstOrNull { it["tripe_id"] == req["t_id"] && it["user_id"] == user["id"] }
        ok(if (trip != null) detail(tripBooking(trip, user, true), user) else detail(booking(user, req["t_id"]), user))
    }

    route("aviation_detail") { req ->
        val user = user(req)
        val row = detail(booking(user, req["t_id"]), user)
        val back = flightBookings.firstOrNull { it["id"] == row["return_id"] }?.let { detail(flightBooking(it), user) }
        ok(mapOf("single" to listOf(row), "round" to listOfNotNull(back)))
    }

    // a confirmed ride later, before its driver sets off: free until an hour before the pick-up
    route("userFutureTripreject") { req ->
        val user = user(req)
        val trip = trips.first { it["tripe_id"] == req["trip_id"] && it["user_id"] == user["id"] }
        if (trip["booking_status"] != "2" || trip["booking_type"] != "1") return@route fail("This trip can no longer be cancelled")
        ok(cancelTrip(trip, hoursUntil("${trip["b_date"]} ${trip["tr_time"]}") < 1), "Trip cancelled")
    }

    route("cancelTorcruise") { req -> cancel(req, listOf(tourBookings, cruiseBookings)) }

    route("cancelAviationbooking") { req -> cancel(req, listOf(flightBookings, quotes)) }

    // a private tour request the operator has not approved yet
    route("cancelPersonaltour") { req ->
        val user = user(req)
        val booking = tourBookings.first { it["id"] == req["trip_id"] && it["u_id"] == user["id"] && it["tr_type"] == "2" }
        if (booking["booking_status"] !in listOf("1", "18")) return@route fail("This booking can no longer be cancelled")
        booking["booking_status"] = "17"
        ok(emptyList(), "Your request is cancelled")
    }
}

/** The user's bookings, each as its area gives it, newest first (ids are given in turn): booked and paid, or a private tour requested. */
private fun Backend.bookingsOf(user: Row): List<Row> {
    val id = user["id"]
    return (trips.filter { it["user_id"] == id }.map { tripBooking(it, user, false) } +
        tourBookings.filter { it["u_id"] == id && (it["mode_of_payment"] != "" || it["tr_type"] == "2") }.map { tourBooking(it) } +
        cruiseBookings.filter { it["user_id"] == id && it["mode_of_payment"] != "" }.map { cruiseBooking(it) } +
        flightBookings.filter { it["user_id"] == id && it["return_id"] != "return" }.map { flightBooking(it) } +
        quotes.filter { it["user_id"] == id && it["payment_status"] == "success" }.map { flightBooking(it) })
        .sortedByDescending { it["booking_id"].toString().toInt() }
}

private fun Backend.booking(user: Row, id: String) = bookingsOf(user).first { it["booking_id"] == id }

/** Over: completed, cancelled, left by its driver, or its end has passed. */
private fun over(row: Row) = row["booking_status"] in listOf("4", "5", "6", "7", "8", "10", "12", "14", "15", "17") ||
    row["end"].toString().let { it.length > 10 && hoursUntil(it) < 0 }

/** A tour, cruise or flight can be cancelled, free of charge, until a day before it starts. */
private fun cancellable(row: Row) = row["booking_status"] in listOf("1", "2", "18") && row["pay_flag"] != "yes" && hoursUntil(row["start"].toString()) >= 24

private fun Backend.bookingList(req: Req, past: Boolean): okhttp3.mockwebserver.MockResponse {
    val rows = bookingsOf(user(req, "u_id")).filter { over(it) == past }.filter {
        when {
            req["cruise_or_trip"] == "personaltour" -> it["tr_type"] == "2"
            req["cruise_or_trip"] == "cruise" -> it["tr_type"] == "4" && it["tour_type"] == req["tourtype"]
            req["cruise_or_trip"] == "aviation" -> it["cruise_or_trip"] == "aviation"
            req["t_type"] == "5" -> it["tr_type"] == ""
            else -> req["t_type"] == "" || it["tr_type"] == req["t_type"]
        }
    }.map { it + ("serverdatetime" to stamp()) }
    return if (rows.isEmpty()) fail("No bookings found") else ok(rows)
}

/** The keys every detail screen reads: the server's time, the user's review, whether it can be cancelled. */
private fun Backend.detail(row: Row, user: Row): Row {
    listOf("first_name", "last_name", "profile_pic", "driver_id", "driver_rating", "company_id", "car_number", "promo", "rating",
        "passenger", "tr_no_of_days", "tr_vtypename").forEach { row.putIfAbsent(it, "") }
    listOf("landmarks", "amenity", "multiple_images").forEach { row.putIfAbsent(it, emptyList<Any>()) }
    row["serverdatetime"] = stamp()
    row["user_rating"] = reviews.firstOrNull { it["b_id"] == row["booking_id"] && it["u_id"] == user["id"] }?.get("rating") ?: "notdone"
    row["cancel_flag"] = if (row["tr_type"] != "" && cancellable(row)) "yes" else "no"
    row["tour_cancel_net_amt"] = row["cancel_price"] ?: "0"
    return row
}

/** cancelTorcruise and cancelAviationbooking: the booking (with a flight's return leg) is cancelled, free. */
private fun Backend.cancel(req: Req, stores: List<List<Row>>): okhttp3.mockwebserver.MockResponse {
    val row = booking(user(req), req["trip_id"])
    if (!cancellable(row)) return fail("This booking can no longer be cancelled")
    stores.flatten().filter { it["id"] == row["booking_id"] || it["id"] == row["return_id"] }.forEach {
        it["booking_status"] = "5"
        it["cancel_price"] = "0"
    }
    return ok(emptyList(), "Your booking is cancelled")
}

private fun hoursUntil(utc: String) = ((utcFormat().parse(utc, ParsePosition(0))?.time ?: 0L) - System.currentTimeMillis()) / 3_600_000.0

private fun utcFormat() = SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
