// Part of the backend replacement (see Backend.kt): the cruise routes.
package app.com.startoor.server

import okhttp3.mockwebserver.MockResponse
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

fun Backend.cruiseRoutes() {
    // the day, group and private-sailing packages of a city; with a date, those sailing that day
    route("dayCruisePacakagelist") { req -> ok(packages("day", req["cityid"], req["daydate"], req["place"])) }
    route("sellingcruisegroupPackageList") { req -> ok(packages("group", req["cityid"], req["b_date"], req["place"])) }
    route("sellingcruisePackageList") { req -> ok(packages("sailing", req["cityid"], req["bdate"], req["place"])) }

    route("companypackageDetail") { req ->
        user(req)
        ok(cruiseRow(cruise(req["cruiseid"]), req["user_id"]))
    }

    // a private sailing for every day from sdate to edate: the day price times the days
    route("checkprivatesaiilingavl") { req ->
        user(req)
        val cruise = cruise(req["tour_id"])
        val days = daysBetween(req["sdate"], req["edate"]) + 1
        val free = availability(cruise).map { it["availabilty_date"] }
        val wanted = (0 until days).map { plusDays(req["sdate"], it) }
        if (days < 1 || !free.containsAll(wanted)) return@route fail("The boat is not available on the selected dates")
        ok(mapOf("price" to money(num(cruise["totalprice"]) * days), "totalday" to days.toString()))
    }

    // the long-hold search options: each list offers what the other chosen filters leave
    route("longHoldcruise") { req ->
        val filters = mapOf(
            "destination" to req["destination"], "departure_port" to req["departure"],
            "month" to req["month"], "length" to req["length"]
        )
        ok(mapOf(
            "destination" to options("destination", filters), "departure_port" to options("departure_port", filters),
            "month" to options("month", filters), "length" to options("length", filters)
        ))
    }

    route("searchLongholdCruise") { req ->
        val filters = mapOf(
            "destination" to req["destination"], "departure_port" to req["departure_port"],
            "month" to req["month"], "length" to req["length"]
        )
        ok(cruises("long").filter { matches(it, filters, "") }.map { longRow(it) })
    }

    route("longholdViewdetail") { req ->
        ok(catalogue("cruise", "rooms").filter { it["cruise_id"] == req["cruise_id"] }.map {
            mapOf(
                "id" to it["id"], "company_id" to cruise(req["cruise_id"])["company_id"], "long_day_cruise_id" to it["cruise_id"],
                "capacity" to it["capacity"], "room_type" to it["room_type"],
                "adult_price" to it["adult_price"], "child_price" to it["child_price"]
            )
        })
    }

    // bookings: held unpaid until payment_success or payment_by_wallet names their id and type
    // ("day_cruise", "selling_cruise", "long_hold_cruise")
    route("daycruiseBooked") { req -> bookSeats(req, "day_cruise") }
    route("sellinGroupcruisebooking") { req -> bookSeats(req, "selling_cruise") }

    // the days were checked by checkprivatesaiilingavl; from now on they are the booker's
    route("sellingcruiseBooking") { req ->
        user(req)
        book(req, "selling_cruise")
    }

    route("longholdBooking") { req ->
        user(req)
        val room = catalogue("cruise", "rooms").first { it["id"] == req["room_id"] && it["cruise_id"] == req["cruise_id"] }
        if (req["no_of_adult"].toInt() + req["no_of_child"].toInt() > num(room["capacity"])) return@route fail("Not enough berths in this cabin")
        book(req, "long_hold_cruise")
    }
}

/** The paid bookings (booking_status "2", as payment_success and payment_by_wallet leave them) of a cruise. */
private fun Backend.paidBookings(cruiseId: Any?) = cruiseBookings.filter { it["tour_id"] == cruiseId && it["booking_status"] == "2" }

/** A cruise booking as my_booking lists it and booking_detail shows it, by the kind of its package. */
fun Backend.cruiseBooking(b: Row): Row {
    val c = cruise((b["tour_id"] ?: b["cruise_id"]) as String)
    val kind = c["kind"] as String
    val day = catalogue("cruise", "dates").firstOrNull { it["id"] == b["avl_id"] }?.get("date") ?: b["sdate"] ?: (c["startdatetime"] as String).take(10)
    val (start, end) = when (kind) {
        "sailing" -> "${b["sdate"]} ${c["starttime"]}" to "${b["edate"]} ${c["endtime"]}"
        "long" -> "${c["startdatetime"]}:00" to "${c["enddatetime"]}:00"
        else -> "$day ${c["starttime"]}" to "$day ${c["endtime"]}"
    }
    val row: Row = HashMap(b)
    row.putAll(mapOf(
        "booking_id" to b["id"], "tr_type" to "4", "cruise_or_trip" to "cruise",
        "tour_type" to mapOf("day" to "day cruise", "long" to "long day cruise", "sailing" to "Personal Cruise", "group" to "Group Cruise")[kind],
        "cruise_type" to mapOf("day" to "1", "long" to "2", "group" to "3", "sailing" to "4")[kind],
        "tour_id" to c["id"], "tour_name" to c["name"], "tr_name" to c["name"], "tour_logo" to c["imagepath"], "tr_image" to c["imagepath"],
        "company_name" to c["company_name"], "comp_fname" to c["company_name"], "rating" to c["cruise_rating"],
        "tr_description" to c["description"], "country_tax" to c["tax_name"], "t_price" to b["tax"],
        "driver_earning" to money(b["price"].toString().toDouble() - b["tax"].toString().toDouble()), "d_price" to (b["discount"] ?: "0"), "promo" to b["promo_id"],
        "passenger" to (b["passenger"] ?: (num(b["no_of_adult"]) + num(b["no_of_child"])).toString()), "skippers" to b["skipper"],
        "room_type" to catalogue("cruise", "rooms").firstOrNull { it["id"] == b["room_id"] }?.get("room_type"),
        "avl_date" to day, "starttime" to c["starttime"], "endtime" to c["endtime"],
        "startlocation" to c["startlocation"], "endlocation" to c["endlocation"],
        "trip_star_date_time" to start, "trip_end_date_time" to end, "start" to start, "end" to end,
        "landmarks" to split(c["landmarks"]).map { mapOf("location" to it) },
        "multiple_images" to split(c["images"]).map { mapOf("tour_images" to it) },
        "amenity" to split(c["facilities"]).map { f ->
            catalogue("cruise", "facilities").first { it["id"] == f }.let { mapOf("facility_id" to it["id"], "facility_name" to it["name"], "facility_img" to it["img"]) }
        }
    ))
    return row
}

private fun Backend.bookSeats(req: Req, type: String): MockResponse {
    user(req)
    val date = availability(cruise(req["tour_id"])).firstOrNull { it["id"] == req["avl_id"] }
        ?: return fail("This date is not available")
    if (req["passenger"].toInt() > num(date["capacity"])) return fail("Not enough seats available")
    return book(req, type)
}

private fun Backend.book(req: Req, type: String): MockResponse {
    val booking: Row = HashMap(req.params - "ltoken")
    booking["id"] = newId()
    booking["type"] = type
    // unpaid until a payment route fills mode_of_payment and sets booking_status "2"
    booking["booking_status"] = "0"
    booking["mode_of_payment"] = ""
    booking["created_at"] = stamp()
    cruiseBookings.add(booking)
    return ok(mapOf("id" to booking["id"]), "Booking created")
}

private fun Backend.cruise(id: String) = catalogue("cruise", "packages").first { it["id"] == id }

private fun Backend.cruises(kind: String) = catalogue("cruise", "packages").filter { it["kind"] == kind }

private fun Backend.packages(kind: String, cityId: String, date: String, place: String) =
    cruises(kind).filter {
        (cityId.isEmpty() || it["cityid"] == cityId) &&
                (place.isEmpty() || (it["startlocation"] as String).contains(place, ignoreCase = true)) &&
                (date.isEmpty() || availability(it).any { d -> d["availabilty_date"] == date })
    }.map { cruiseRow(it, "") }

/** The dates still open: a seat date less the passengers paid for on it, a sailing day unless paid for. */
private fun Backend.availability(cruise: Map<String, Any?>): List<Map<String, Any?>> =
    catalogue("cruise", "dates").filter { it["cruise_id"] == cruise["id"] }.mapNotNull { d ->
        val booked = if (cruise["kind"] == "sailing")
            (if (paidBookings(cruise["id"]).any { d["date"] as String in (it["sdate"] as String)..(it["edate"] as String) }) num(d["capacity"]) else 0)
        else paidBookings(cruise["id"]).filter { it["avl_id"] == d["id"] }.sumOf { it["passenger"].toString().toInt() }
        val left = num(d["capacity"]) - booked
        if (left <= 0) null else mapOf("id" to d["id"], "availabilty_date" to d["date"], "capacity" to left.toString())
    }

private fun Backend.cruiseRow(c: Map<String, Any?>, userId: String): Map<String, Any?> {
    val id = c["id"] as String
    val dates = availability(c)
    return mapOf(
        "id" to id, "name" to c["name"], "description" to c["description"], "imagepath" to c["imagepath"],
        "cruise_img" to images(c), "company_name" to c["company_name"], "cruise_rating" to c["cruise_rating"],
        "cruise_amenities" to split(c["facilities"]).map { f ->
            catalogue("cruise", "facilities").first { it["id"] == f }
                .let { mapOf("facility_id" to it["id"], "facility_name" to it["name"], "facility_img" to it["img"]) }
        },
        "cruise_landmark" to split(c["landmarks"]).map { mapOf("location" to it) },
        "cruise_avalibility" to dates.groupBy { month(it["availabilty_date"] as String) }.map { (m, rows) -> mapOf(m to rows) },
        "availabilty_date" to (dates.firstOrNull()?.get("availabilty_date") ?: ""),
        "tr_date_from" to (dates.firstOrNull()?.get("availabilty_date") ?: ""),
        "tr_date_to" to (dates.lastOrNull()?.get("availabilty_date") ?: ""),
        "starttime" to c["starttime"], "endtime" to c["endtime"],
        "startlocation" to c["startlocation"], "endlocation" to c["endlocation"],
        "latitude" to c["latitude"], "longitude" to c["longitude"],
        "cruise_port" to split(c["ports"]).mapIndexed { i, p -> mapOf("id" to "$id${i + 1}", "pickuplocation" to p) },
        "cruise_endport" to split(c["endports"]).mapIndexed { i, p -> mapOf("id" to "$id${i + 1}", "droplocation" to p) },
        // seats are priced per person, a sailing per day, a day cruise also as the whole boat
        "adult_price" to (c["adult_price"] ?: ""), "child_price" to (c["child_price"] ?: ""),
        "entire_price" to (c["entire_price"] ?: ""),
        "totalprice" to (c["totalprice"] ?: c["adult_price"]), "skipper_charge" to (c["skipper_charge"] ?: ""),
        "totalcapacity" to c["totalcapacity"], "avl_capacity" to c["totalcapacity"],
        "tax_name" to c["tax_name"], "tax_val" to c["tax_val"], "cal_amount" to calAmount(c),
        "like_unlike" to if (likes.any { it["t_id"] == id && it["user_id"] == userId }) "1" else "0"
    )
}

private fun Backend.longRow(c: Map<String, Any?>): Map<String, Any?> {
    val id = c["id"] as String
    return mapOf(
        "id" to id, "name" to c["name"], "description" to c["description"], "imagepath" to c["imagepath"],
        "cruise_img" to images(c), "ship_name" to c["ship_name"], "company_name" to c["company_name"],
        "cruise_rating" to c["cruise_rating"],
        "mul_landmark" to split(c["landmarks"]).map { mapOf("location" to it) },
        "itinerary" to catalogue("cruise", "itinerary").filter { it["cruise_id"] == id }.map { it - "cruise_id" },
        // the fare "from": the cheapest cabin for an adult
        "totalprice" to catalogue("cruise", "rooms").filter { it["cruise_id"] == id }.minOf { num(it["adult_price"]) }.toString(),
        "startdatetime" to c["startdatetime"], "enddatetime" to c["enddatetime"],
        "startlocation" to name("departure_port", c["departure_port"] as String), "endlocation" to c["endlocation"],
        "tax_name" to c["tax_name"], "tax_val" to c["tax_val"], "cal_amount" to calAmount(c)
    )
}

private fun facet(c: Map<String, Any?>, key: String): String = when (key) {
    "month" -> (c["startdatetime"] as String).take(7)
    "length" -> daysBetween((c["startdatetime"] as String).take(10), (c["enddatetime"] as String).take(10)).toString()
    else -> c[key] as String
}

private fun matches(c: Map<String, Any?>, filters: Map<String, String>, except: String) =
    filters.all { (key, value) -> key == except || value.isEmpty() || facet(c, key) == value }

private fun Backend.options(key: String, filters: Map<String, String>) =
    cruises("long").filter { matches(it, filters, key) }.map { facet(it, key) }.distinct().sorted()
        .map { mapOf("id" to it, "name" to name(key, it), "selected" to (it == filters[key]).toString()) }

private fun Backend.name(key: String, id: String): String = when (key) {
    "destination" -> catalogue("cruise", "destinations").first { it["id"] == id }["name"] as String
    "departure_port" -> catalogue("cruise", "ports").first { it["id"] == id }["name"] as String
    "month" -> SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(SimpleDateFormat("yyyy-MM", Locale.ENGLISH).parse(id)!!)
    else -> "$id Nights"
}

private fun images(c: Map<String, Any?>) =
    split(c["images"]).mapIndexed { i, path -> mapOf("id" to "${c["id"]}${i + 1}", "imagepath" to path) }

private fun split(value: Any?) = (value as String? ?: "").split(",").filter { it.isNotEmpty() }

private fun num(value: Any?) = value.toString().toDouble().toInt()

private fun money(value: Int) = "$value.00"

// prices include tax: cal_amount is the share without it, 100 / (100 + tax)
private fun calAmount(c: Map<String, Any?>) = (100.0 / (100.0 + c["tax_val"].toString().toDouble())).toString()

private fun month(date: String) = SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).apply { timeZone = ymd().timeZone }.format(ymd().parse(date)!!)

private fun ymd() = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }

private fun daysBetween(from: String, to: String) =
    TimeUnit.MILLISECONDS.toDays(ymd().parse(to)!!.time - ymd().parse(from)!!.time).toInt()

private fun plusDays(date: String, days: Int): String = ymd().format(ymd().parse(date)!!.time + TimeUnit.DAYS.toMillis(days.toLong()))
