// Part of the backend replacement (see Backend.kt): the aviation routes (quotes, flight availability
// and bookings), and what the aviation companies' own program does (a reply to a quote, an invoice).
package app.com.startoor.server

import app.com.startoor.extras.typeCompanyInvoice
import app.com.startoor.extras.typeCompanyReplyQuote
import okhttp3.mockwebserver.MockResponse
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.abs

fun Backend.aviationRoutes() {
    // a quote request (private hire, or a shared / empty jet the user asks for), answered later by the companies
    route("get_a_quote") { req ->
        user(req)
        quotes.add(HashMap<String, Any?>(req.params - "ltoken").apply { put("id", newId()); put("payment_status", ""); put("created_at", stamp()) })
        ok(emptyList(), "Your quote request has been sent to the companies")
    }

    route("qutoesList") { req ->
        user(req)
        val mine = quotes.filter { it["user_id"] == req["user_id"] }
        if (mine.isEmpty()) fail("No quote requests yet") else ok(mine.map { quoteRow(it) })
    }

    // the companies' replies to one quote, each with the user's answers to it; reading them marks them seen
    route("qutoeCompanyreplyList") { req ->
        user(req)
        val replies = quoteReplies.filter { it["quote_id"] == req["quote_id"] && it["reply_to"] == "" }
        replies.forEach { it["seen"] = "1" }
        if (replies.isEmpty()) fail("No company has replied yet")
        else ok(replies.map { reply -> reply + ("user_reply" to quoteReplies.filter { it["reply_to"] == reply["id"] }) })
    }

    // the app sends the company reply's id as quote_id
    route("qutoeuserReplytoCompany") { req ->
        val user = user(req)
        val reply = quoteReplies.first { it["id"] == req["quote_id"] }
        quoteReplies.add(
            replyRow(reply["quote_id"], reply["company_id"], user["id"], user["f_name"], user["l_name"], user["profile"], req["message"])
                .apply { put("reply_to", reply["id"]); put("subject", req["subject"]) }
        )
        ok(emptyList(), "Your reply has been sent")
    }

    route("userquotePay") { req ->
        user(req)
        val reply = quoteReplies.first { it["id"] == req["quote_id"] && it["company_id"] == req["company_id"] }
        reply["invoice_requested"] = "yes"
        ok(emptyList(), "Your request for an invoice has been sent to the company")
    }

    route("notificationqutoes") { req ->
        user(req)
        ok(mapOf("reply_cnt" to quotes.filter { it["user_id"] == req["user_id"] }.sumOf { unseenReplies(it) }.toString()))
    }

    route("quotesDetail") { req ->
        user(req)
        val quote = quotes.first { it["id"] == req["qid"] && it["user_id"] == req["user_id"] }
        val type = aviationType(quote["vehicle"])
        ok(
            mapOf(
                "id" to quote["id"], "trip_type" to quote["trip_type"], "from_add" to quote["from_add"], "to_add" to quote["to_add"],
                "departure_date" to quote["departure_date"], "departure_time" to quote["departure_time"],
                "return_date" to quote["return_date"], "return_time" to quote["return_time"],
                "adult" to quote["adult"], "child" to quote["child"], "full_capacity" to "", "free_capacity" to "",
                "payment_price" to quote["payment_price"], "aircrafttype" to type, "vehical_name" to type,
                "payment_status" to quote["payment_status"], "serverdatetime" to stamp()
            ) + tax()
        )
    }

    // paying the invoiced price of a quote: by card (the app has charged it through JudoPay) or from the wallet
    route("quotePayment") { req ->
        val user = user(req)
        val quote = quotes.first { it["id"] == req["booking_id"] && it["user_id"] == user["id"] && it["payment_price"] != null }
        if (quote["payment_status"] == "success") return@route fail("This quote is already paid")
        if (req["mode_of_payment"] == "3" && !payFromWallet(user, quote["payment_price"].toString().toDouble(), quote["id"], quote["from_add"], quote["to_add"]))
            return@route fail("Insufficient balance in wallet")
        quote["payment_status"] = "success"
        quote["payment"] = req.params - "ltoken"
        ok(emptyList(), "Your payment is complete. The company will confirm your flight.")
    }

    route("aviation_availability") { req ->
        user(req)
        ok(availableFlights(req, req["from_add"], req["to_add"], req["departure_date"]))
    }

    route("returnaviation_availability") { req ->
        user(req)
        ok(
            mapOf(
                "arrival" to availableFlights(req, req["from_add"], req["to_add"], req["departure_date"]),
                "return" to availableFlights(req, req["to_add"], req["from_add"], req["return_date"])
            )
        )
    }

    route("onePersondetail") { req ->
        bookFlights(user(req), req, listOf(flight(req["booking_id"])))
    }

    route("onePersondetailReturn") { req ->
        bookFlights(user(req), req, listOf(flight(req["arrival_booking_id"]), flight(req["return_booking_id"])))
    }
}

/** A company answers one of the user's quote requests; gives the push the user's device then gets. */
fun Backend.companyReplyQuote(quoteId: String, companyId: String, message: String, attachment: String = ""): Map<String, String> {
    val company = catalogue("aviation", "companies").first { it["id"] == companyId }
    quoteReplies.add(
        replyRow(quoteId, companyId, "", company["first_name"], company["last_name"], company["profile_pic"], message)
            .apply { put("attachment", attachment); put("seen", "0") }
    )
    return mapOf("type" to typeCompanyReplyQuote, "inster_id" to quoteId, "title" to "${company["first_name"]} ${company["last_name"]}", "message" to message)
}

/** The company invoices the quote the user asked it to: the price the user then pays; gives the push. */
fun Backend.companyInvoice(quoteId: String, companyId: String, price: String): Map<String, String> {
    val reply = quoteReplies.first { it["quote_id"] == quoteId && it["company_id"] == companyId && it["invoice_requested"] == "yes" }
    reply["payment_flag"] = "yes"
    val quote = quotes.first { it["id"] == quoteId }
    quote["payment_price"] = price
    quote["company_id"] = companyId
    return mapOf("type" to typeCompanyInvoice, "inster_id" to quoteId, "title" to "Invoice", "message" to "Your invoice is ready, please complete the payment")
}

/**
 * A flight booking (tr_type "7", its first leg; "return" holds the other) or a paid quote ("9") as
 * my_booking lists it and aviation_detail shows it.
 */
fun Backend.flightBooking(b: Row): Row {
    val quote = b["flight_id"] == null
    val flight: Map<String, Any?> = if (quote) emptyMap() else flight(b["flight_id"] as String)
    val company = catalogue("aviation", "companies").first { it["id"] == (if (quote) b["company_id"] else flight["company_id"]) }
    val adults = (b["no_of_adult"] ?: b["adult"]).toString()
    val children = (b["no_of_child"] ?: b["child"]).toString()
    val price = if (quote) b["payment_price"].toString().toDouble() else fare(flight, adults.toInt(), children.toInt())
    val calAmount = tax()["cal_amount"].toString().toDouble()
    val date = if (quote) b["departure_date"] else b["avl_datess"]
    val time = if (quote) b["departure_time"] else flight["dep_time"]
    val row: Row = HashMap(b)
    row.putAll(mapOf(
        "booking_id" to b["id"], "tr_type" to if (quote) "9" else "7", "cruise_or_trip" to "aviation",
        "tour_name" to (if (quote) aviationType(b["vehicle"]) else flight["vehical_name"]), "company_name" to "${company["first_name"]} ${company["last_name"]}",
        "company_logo" to company["profile_pic"], "departure_place" to (b["from_add"] ?: flight["from_city"]), "arrival_place" to (b["to_add"] ?: flight["to_city"]),
        "avl_datess" to date, "tr_time" to time, "dep_time" to time, "arri_date" to (if (quote) "" else date), "arri_time" to (flight["arri_time"] ?: ""),
        "passenger" to "${adults.toInt() + children.toInt()}", "no_of_adult" to adults, "no_of_child" to children,
        "type" to if ((b["return_id"] ?: b["trip_type"]) in listOf("", "single")) "" else "round",
        "tour_id" to (flight["id"] ?: b["id"]), "total_amount" to "$price", "o_price" to "$price", "t_price" to "${price - price * calAmount}",
        "country_taxname" to tax()["tax_name"], "d_price" to (b["discount"] ?: "0"), "promo" to (b["promo"] ?: ""),
        "mode_of_payment" to (b["mode_of_payment"] ?: (b["payment"] as Map<*, *>?)?.get("mode_of_payment")),
        "booking_status" to (b["booking_status"] ?: "2"), "cancel_price" to (b["cancel_price"] ?: "0"),
        "price" to (b["price"] ?: b["payment_price"]), "start" to "$date $time", "end" to "$date ${flight["arri_time"] ?: time}"
    ))
    return row
}

/** Seats of a flight not yet booked. */
fun Backend.freeSeats(flight: Map<String, Any?>) =
    flight["full_capacity"].toString().toInt() -
        flightBookings.filter { it["flight_id"] == flight["id"] }.sumOf { it["no_of_adult"].toString().toInt() + it["no_of_child"].toString().toInt() }

private fun Backend.flight(id: String) = catalogue("aviation", "flights").first { it["id"] == id }

private fun Backend.aviationType(id: Any?) = catalogue("aviation", "types").firstOrNull { it["id"] == id }?.get("name") ?: ""

// The tax is included in the prices: cal_amount is the part of a price that is not tax (rate 25 -> 0.8).
private fun Backend.tax(): Map<String, Any?> {
    val tax = catalogue("aviation", "tax")[0]
    return mapOf("tax_name" to tax["tax_name"], "cal_amount" to (100 / (100 + tax["rate"].toString().toDouble())).toString())
}

private fun flightDate(flight: Map<String, Any?>): LocalDate = LocalDate.now().plusDays(flight["in_days"].toString().toLong())

private fun fare(flight: Map<String, Any?>, adults: Int, children: Int) =
    adults * flight["adult_price"].toString().toDouble() + children * flight["child_price"].toString().toDouble()

// The flights between two cities of the kind asked for (shared / empty jet, aircraft type), within
// the days asked for around the date, with seats for the whole party.
private fun Backend.availableFlights(req: Req, from: String, to: String, date: String): List<Map<String, Any?>> {
    val window = req["days"].toLongOrNull() ?: 0
    val seats = req["adult"].toInt() + req["child"].toInt()
    return catalogue("aviation", "flights").filter {
        it["from_city"].toString().equals(from, true) && it["to_city"].toString().equals(to, true) &&
            it["quote_type"] == req["quote_type"] && it["vehicle"] == req["vehicle"] &&
            abs(ChronoUnit.DAYS.between(LocalDate.parse(date), flightDate(it))) <= window && freeSeats(it) >= seats
    }.map {
        val day = flightDate(it).toString()
        mapOf(
            "id" to it["id"], "from_city" to it["from_city"], "to_city" to it["to_city"], "dep_date" to day, "arri_date" to day,
            "dep_time" to it["dep_time"], "arri_time" to it["arri_time"], "full_capacity" to it["full_capacity"],
            "free_capacity" to freeSeats(it).toString(), "adult_price" to it["adult_price"], "child_price" to it["child_price"],
            "vehical_name" to it["vehical_name"]
        ) + tax()
    }
}

// One booking row per leg, with what the app sent; the wallet pays the fares the catalogue gives.
private fun Backend.bookFlights(user: Row, req: Req, legs: List<Map<String, Any?>>): MockResponse {
    val adults = req["no_of_adult"].toInt()
    val children = req["no_of_child"].toInt()
    if (legs.any { freeSeats(it) < adults + children }) return fail("Seats are no longer available on this flight")
    val ids = legs.map { newId() }
    if (req["mode_of_payment"] == "3" &&
        !payFromWallet(user, legs.sumOf { fare(it, adults, children) }, ids[0], legs[0]["from_city"], legs[0]["to_city"])
    ) return fail("Insufficient balance in wallet")
    legs.forEachIndexed { i, leg ->
        flightBookings.add(HashMap<String, Any?>(req.params - "ltoken").apply {
            put("id", ids[i]); put("flight_id", leg["id"]); put("booking_status", "1"); put("created_at", stamp())
            put("avl_datess", flightDate(leg).toString()); put("return_id", if (i == 0) ids.getOrNull(1) ?: "" else "return")
        })
    }
    return ok(emptyList(), "Your flight has been booked. The company will confirm it shortly.")
}

// Takes the price from the wallet when it covers it, with its entry in the wallet's history.
private fun Backend.payFromWallet(user: Row, amount: Double, tripId: Any?, from: Any?, to: Any?): Boolean {
    val balance = (wallet[user["id"]] ?: "0").toDouble()
    if (balance < amount) return false
    val price = money(amount)
    wallet[user["id"] as String] = money(balance - amount)
    walletHistory.add(mutableMapOf(
        "id" to newId(), "uid" to user["id"], "in_out" to "out", "created_at" to stamp(), "amount" to price, "price" to price,
        "action_type" to "1", "trip_id" to tripId, "arrival_place" to to, "departure_place" to from, "tour_type" to "",
        "tour_name" to "", "save_flag" to "", "cancel_price" to "", "flag_type" to "", "cruise_or_trip" to "", "name" to "", "personal" to ""
    ))
    return true
}

private fun Backend.unseenReplies(quote: Row) = quoteReplies.count { it["quote_id"] == quote["id"] && it["seen"] == "0" }

// A quote as the quote list shows it: adult_price is the invoiced price once there is one.
private fun Backend.quoteRow(quote: Row): Map<String, Any?> = mapOf(
    "id" to quote["id"], "from_add" to quote["from_add"], "to_add" to quote["to_add"],
    "departure_date" to quote["departure_date"], "departure_time" to quote["departure_time"],
    "return_date" to quote["return_date"], "return_time" to quote["return_time"],
    "full_capacity" to "", "free_capacity" to "", "adult_price" to (quote["payment_price"] ?: ""), "child_price" to "0",
    "quote_type" to quote["quote_type"], "vehical_name" to aviationType(quote["vehicle"]),
    "adult" to quote["adult"], "child" to quote["child"], "replycnt" to unseenReplies(quote).toString()
) + tax()

private fun Backend.replyRow(quoteId: Any?, companyId: Any?, userId: Any?, firstName: Any?, lastName: Any?, picture: Any?, message: String): Row =
    mutableMapOf(
        "id" to newId(), "reply_to" to "", "quote_id" to quoteId, "company_id" to companyId, "user_id" to userId,
        "first_name" to firstName, "last_name" to lastName, "profile_pic" to picture, "message" to message,
        "created_date" to stamp(), "attachment" to "", "payment_flag" to "no"
    )
