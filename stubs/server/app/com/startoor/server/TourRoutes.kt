// Part of the backend replacement (see Backend.kt): the tour routes (package lists and details,
// dates and seats, tour bookings, private tour operators and requests) and the two payment routes
// the bookings share (payment_by_wallet, payment_success; transfers are handed on to the transfer
// routes). Tour bookings and private tour requests are kept in tourBookings, in the form
// booking_detail answers them.
package app.com.startoor.server

import okhttp3.mockwebserver.MockResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil

fun Backend.tourRoutes() {
    route("populer_package_list") { req ->
        val userId = users.firstOrNull { it["login_token"] == req["ltoken"] }?.get("id") as String? ?: ""
        val rows = catalogue("tours", "packages").filter { it["city_id"] == req["cityid"] && it["popular"] == "1" }
        if (rows.isEmpty()) fail("No tour found in ${req["city"]}") else ok(rows.map { tourRow(it, userId) })
    }

    // filters: type, city, a date the tour runs, a time inside one of its slots, a guide
    route("company_package_list") { req ->
        user(req)
        val rows = catalogue("tours", "packages").filter { tour ->
            tour["tr_type"] == req["t_type"] && tour["city_id"] == req["cityid"] &&
                    (req["b_date"].isEmpty() || tourDates(tour["id"]).any { it["start_date"] == req["b_date"] }) &&
                    (req["time"].isEmpty() || tourTimes(tour["id"]).any { req["time"] >= it["tour_avl_time"] as String && req["time"] <= it["tour_avl_time_end"] as String }) &&
                    (req["guide"] != "1" || tour["tr_guide"] == "1")
        }
        if (rows.isEmpty()) fail("No tour found") else ok(rows.map { tourRow(it, req["user_id"]) })
    }

    route("company_package_detail") { req ->
        user(req)
        val tour = catalogue("tours", "packages").first { it["id"] == req["id"] }
        val id = tour["id"]
        val detail = tourRow(tour, req["user_id"])
        detail["available_times"] = tourTimes(id)
        detail["tour_pickup"] = catalogue("tours", "pickups").filter { it["tour_id"] == id }
        detail["tour_dropoff"] = catalogue("tours", "dropoffs").filter { it["tour_id"] == id }
        detail["images"] = catalogue("tours", "images").filter { it["tour_id"] == id }
        detail["tour_landmark"] = catalogue("tours", "landmarks").filter { it["tour_id"] == id }
        detail["facility_image"] = catalogue("tours", "facilities").filter { it["tour_id"] == id }
        detail["available_dates"] = availableDates(id, "")
        ok(detail)
    }

    // the dates of a tour with the seats left at the chosen start time, by month
    route("getTimewisetour") { req ->
        user(req)
        ok(availableDates(req["tour_id"], req["start_time"]))
    }

    route("trip_add") { req ->
        user(req, "u_id")
        val tour = catalogue("tours", "packages").first { it["id"] == req["t_id"] }
        val date = tourDates(tour["id"]).first { it["id"] == req["avl_id"] }
        val adults = req["no_of_adult"].toInt()
        val children = req["no_of_child"].toInt()
        val left = seatsLeft(date, req["tr_time"])
        if (adults + children > left) return@route fail("Only $left seats are left on this date")
        val price = adults * amount(tour["rate_per_hour"]) + children * amount(tour["tr_child_price"])
        val booking: Row = mutableMapOf(
            "id" to newId(), "u_id" to req["u_id"], "t_id" to tour["id"], "tr_type" to tour["tr_type"],
            "tr_name" to tour["tr_name"], "b_date" to date["start_date"], "tr_time" to req["tr_time"],
            "tr_end_time" to req["tr_end_time"], "avl_id" to date["id"], "no_of_adult" to "$adults",
            "no_of_child" to "$children", "adult_price" to tour["rate_per_hour"], "child_price" to tour["tr_child_price"],
            "price" to money(price), "tax" to money(price - price * amount(tour["cal_amount"])),
            "pick_id" to req["pick_id"], "drop_id" to req["drop_id"], "promo" to req["promo"],
            "discounted_price" to req["discounted_price"], "booking_status" to "0", "mode_of_payment" to "", "created_at" to stamp()
        )
        tourBookings.add(booking)
        ok(booking, "Your tour is booked")
    }

    route("getServerdateTime") {
        MockResponse().setBody(stamp())
    }

    // operators of the city free for the hours asked, priced by the hour (with the guide's rate)
    route("tourCompanylist") { req ->
        val hours = hoursBetween(req["pdate_time"], req["ddate_time"])
        if (hours <= 0) return@route fail("The drop must be after the pick up")
        val rows = catalogue("tours", "companies").filter { it["city_id"] == req["city"] }.map { company ->
            val row: Row = HashMap(company)
            row["total_hours"] = "$hours"
            row["final_price"] = money(hours * (amount(company["price_per_hour"]) +
                    if (req["guide"] == "1") amount(company["guide_price_per_hour"]) else 0.0))
            row
        }
        if (rows.isEmpty()) fail("No operator is available for this tour") else ok(rows)
    }

    // a request the operator approves later (approvePersonalTour); nothing is paid yet
    route("addpersonaltourBooking") { req ->
        user(req)
        val company = catalogue("tours", "companies").first { it["company_id"] == req["company_id"] }
        val hours = hoursBetween(req["pdate_time"], req["ddate_time"])
        val withoutGuide = hours * amount(company["price_per_hour"])
        // the request names no guide: the asked price tells which of the operator's two prices it is
        val price = if (amount(req["price"]) > withoutGuide + 0.005)
            withoutGuide + hours * amount(company["guide_price_per_hour"]) else withoutGuide
        val booking: Row = mutableMapOf(
            "id" to newId(), "u_id" to req["user_id"], "tr_type" to "2", "company_id" to company["company_id"],
            "comp_fname" to company["first_name"], "comp_lname" to company["last_name"],
            "company_profile" to company["profile_pic"], "car_model" to company["car_model"],
            "seater" to company["seater"], "vehicle_id" to req["vehicle_id"], "tour_id" to company["tour_id"],
            "tr_description" to company["tr_description"], "price" to money(price),
            "t_price" to money(price - price * amount(company["cal_amount"])), "cal_amount" to company["cal_amount"],
            "country_tax" to company["tax_name"], "tax_val" to company["tax_val"],
            "arrival_place" to req["pickup_location"], "arrival_lat" to req["pickuplat"], "arrival_lang" to req["pickuplong"],
            "trip_star_date_time" to req["pdate_time"], "departure_place" to req["drop_location"],
            "departure_lat" to req["droplat"], "departure_lang" to req["droplong"], "trip_end_date_time" to req["ddate_time"],
            "places" to req["places"], "promo" to req["promo"], "discounted_price" to req["discounted_price"],
            "booking_status" to "1", "pay_flag" to "no", "mode_of_payment" to "", "created_at" to stamp()
        )
        tourBookings.add(booking)
        ok(booking, "Your request is sent to the operator. You can pay once it is approved.")
    }

    route("payment_by_wallet") { req ->
        if (req["tour"] == "") return@route payTransferByWallet(req)
        val userId = user(req)["id"] as String
        val booking = bookingToPay(req["tour"], req["trip_id"]) ?: return@route fail("Booking not found")
        if (booking["booking_status"] == "1" && booking["tr_type"] == "2") return@route fail("The operator has not approved this tour yet")
        if (booking["mode_of_payment"] != "") return@route fail("This booking is already paid")
        val price = amount(booking["price"])
        val balance = amount(wallet[userId])
        if (balance < price) return@route fail("Your wallet balance is too low")
        wallet[userId] = money(balance - price)
        walletHistory.add(mutableMapOf(
            "id" to newId(), "uid" to userId, "in_out" to "out", "created_at" to stamp(),
            "amount" to money(price), "price" to money(price), "action_type" to "1", "trip_id" to booking["id"],
            "arrival_place" to "", "departure_place" to "", "tour_type" to (booking["tr_type"] ?: booking["type"]), "tour_name" to (booking["tr_name"] ?: ""),
            "save_flag" to "", "cancel_price" to "", "flag_type" to "", "cruise_or_trip" to "", "name" to "", "personal" to ""
        ))
        paid(booking, "3", req)
        ok(booking, "Payment successful, your booking is confirmed")
    }

    // a card pre-authorised by JudoPay: the receipt confirms the booking
    route("payment_success") { req ->
        if (req["type"] == "transfer") return@route payTransfer(req)
        user(req)
        val booking = bookingToPay(req["type"], req["booking_id"]) ?: return@route fail("Booking not found")
        if (req["receipt_id"].isEmpty()) return@route fail("No payment receipt")
        if (booking["mode_of_payment"] != "") return@route fail("This booking is already paid")
        booking["receipt_id"] = req["receipt_id"]
        booking["payment_token"] = req["payment_token"]
        paid(booking, "2", req)
        ok(booking, "Payment successful, your booking is confirmed")
    }
}

/** What another program does: the operator approves a private tour request, so it can be paid. */
fun Backend.approvePersonalTour(bookingId: String): Row {
    val booking = tourBookings.first { it["id"] == bookingId && it["tr_type"] == "2" }
    booking["booking_status"] = "2"
    booking["pay_flag"] = "yes"
    return booking
}

/** A tour or private tour booking as my_booking lists it and booking_detail shows it. */
fun Backend.tourBooking(b: Row): Row {
    val row: Row = HashMap(b)
    val price = amount(b["price"])
    row.putAll(mapOf("booking_id" to b["id"], "driver_earning" to money(price - amount(b["t_price"] ?: b["tax"])), "d_price" to (b["discounted_price"] ?: "0")))
    if (b["tr_type"] == "2") row.putAll(mapOf(
        "tour_name" to "${b["comp_fname"]} ${b["comp_lname"]}", "company_name" to "${b["comp_fname"]} ${b["comp_lname"]}",
        "company_logo" to b["company_profile"], "tr_name" to b["comp_fname"], "cruise_or_trip" to "personaltour",
        "start" to b["trip_star_date_time"], "end" to b["trip_end_date_time"]
    )) else {
        val tour = catalogue("tours", "packages").first { it["id"] == b["t_id"] }
        val id = tour["id"]
        row.putAll(mapOf(
            "tour_id" to id, "tour_name" to tour["tr_name"], "tour_logo" to tour["tr_image"], "tr_image" to tour["tr_image"],
            "company_name" to tour["company_name"], "comp_fname" to tour["company_name"], "rating" to tour["rating"],
            "tr_vtypename" to tour["tr_vtypename"], "tr_no_of_days" to tour["tr_no_of_days"], "tr_description" to tour["tr_description"],
            "booking_date" to b["b_date"], "booking_time" to b["tr_time"], "avl_date" to b["b_date"], "tour_end_time" to b["tr_end_time"],
            "trip_star_date_time" to "${b["b_date"]} ${b["tr_time"]}", "trip_end_date_time" to "${b["b_date"]} ${b["tr_end_time"]}",
            "passenger" to "${amount(b["no_of_adult"]).toInt() + amount(b["no_of_child"]).toInt()}",
            "t_price" to b["tax"], "country_tax" to tour["tax_name"],
            "arrival_place" to (catalogue("tours", "pickups").firstOrNull { it["id"] == b["pick_id"] }?.get("pickup_location") ?: ""),
            "departure_place" to (catalogue("tours", "dropoffs").firstOrNull { it["id"] == b["drop_id"] }?.get("drop_location") ?: ""),
            "landmarks" to catalogue("tours", "landmarks").filter { it["tour_id"] == id }.map { mapOf("location" to it["landmark"]) },
            "multiple_images" to catalogue("tours", "images").filter { it["tour_id"] == id },
            "amenity" to catalogue("tours", "facilities").filter { it["tour_id"] == id },
            "start" to "${b["b_date"]} ${b["tr_time"]}", "end" to "${b["b_date"]} ${b["tr_end_time"]}"
        ))
    }
    return row
}

private fun Backend.bookingToPay(type: String, id: String): Row? = when (type) {
    "tour", "private_tour" -> tourBookings.firstOrNull { it["id"] == id }
    "day_cruise", "selling_cruise", "long_hold_cruise" -> cruiseBookings.firstOrNull { it["id"] == id && it["type"] == type }
    else -> null
}

private fun paid(booking: Row, mode: String, req: Req) {
    booking["mode_of_payment"] = mode
    booking["booking_status"] = "2"
    booking["pay_flag"] = "no"
    // a cruise booking has its passengers from the booking already
    booking.putIfAbsent("passenger_info", req["passenger_info"])
}

private fun Backend.tourRow(tour: Map<String, Any?>, userId: String): Row {
    val row: Row = HashMap(tour)
    row["like_unlike"] = if (likes.any { it["user_id"] == userId && it["t_id"] == tour["id"] }) "1" else "0"
    return row
}

private fun Backend.tourTimes(tourId: Any?) = catalogue("tours", "times").filter { it["tour_id"] == tourId }

private fun Backend.tourDates(tourId: Any?) = catalogue("tours", "dates").filter { it["tour_id"] == tourId }

/** The seats of a date not yet taken by paid bookings at that start time (any time when empty). */
private fun Backend.seatsLeft(date: Map<String, Any?>, time: String) =
    amount(date["capacity"]).toInt() - tourBookings.filter {
        it["avl_id"] == date["id"] && it["booking_status"] == "2" && (time.isEmpty() || it["tr_time"] == time)
    }.sumOf { amount(it["no_of_adult"]).toInt() + amount(it["no_of_child"]).toInt() }

/** The coming dates of a tour as the app reads them: one map a month, {month: [id, start_date, capacity]}. */
private fun Backend.availableDates(tourId: Any?, time: String): List<Map<String, Any?>> {
    val today = utc("yyyy-MM-dd").format(Date())
    return tourDates(tourId).filter { (it["start_date"] as String) >= today }
        .groupBy { SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(it["start_date"] as String)!!) }
        .map { (month, dates) ->
            mapOf(month to dates.map { mapOf("id" to it["id"], "start_date" to it["start_date"], "capacity" to "${seatsLeft(it, time)}") })
        }
}

private fun utc(pattern: String) = SimpleDateFormat(pattern, Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }

/** Whole hours from one "yyyy-MM-dd H:m:s" to another, a started hour counted. */
private fun hoursBetween(from: String, to: String): Int {
    val format = utc("yyyy-MM-dd H:m:s")
    return ceil((format.parse(to)!!.time - format.parse(from)!!.time) / 3_600_000.0).toInt()
}

private fun amount(value: Any?) = value?.toString()?.toDoubleOrNull() ?: 0.0
