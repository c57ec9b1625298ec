// Part of the backend replacement (see Backend.kt): the account and home routes.
package app.com.startoor.server

import okhttp3.mockwebserver.MockResponse
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

fun Backend.accountRoutes() {
    route("getLangdata") { req ->
        @Suppress("UNCHECKED_CAST")
        val rows = (seed["languages"] as Map<String, Map<String, String>>)[req["lang_code"]]
            ?: return@route fail("Language not found")
        ok(rows.map { (key, text) -> mapOf("keyname" to key, "language" to text) })
    }

    // image and config settings, and the user's current trip (none for a guest)
    route("images") { req ->
        val settings = HashMap<String, Any?>(seed["settings"] as Map<String, Any?>)
        val user = users.firstOrNull { it["id"] == req["user_id"] }
        if (user != null && req["ltoken"] != user["login_token"]) throw SessionEnded()
        settings["get_trip"] = currentTrip(req["user_id"])
        ok(settings)
    }

    // One route for both modes. Login: "1" unknown number, "2" registered, "3" registered and signed
    // in on another device. Sign-up: "1" the code is sent, "2" the number is taken.
    route("registers") { req ->
        val user = users.firstOrNull { it["mobile"] == req["mobile"] }
        val registered = user != null && user["password"] != ""
        when {
            req["type"] == "register" && !registered -> {
                val newUser = user ?: newUser(req["mobile"], req["country_code"]).also { users.add(it) }
                newUser["otp"] = newOtp()
                ok(emptyList(), "OTP sent to your mobile number")
            }
            !registered -> ok(emptyList(), "Mobile number is not registered")
            req["type"] == "register" -> fail("Mobile number already exists", "2")
            user!!["login_token"] != "" -> fail("You are logged in on another device. Log out there and log in here?", "3")
            else -> fail("Please enter your password", "2")
        }
    }

    // A password logs in (status "1"). A code: "1" with the id of a new number that still needs a
    // password, "2" with the whole user, signed in.
    route("verify") { req ->
        val user = users.firstOrNull { it["mobile"] == req["mobile"] } ?: return@route fail("Mobile number is not registered")
        if (req["password"] != "") {
            if (user["password"] == "" || user["password"] != req["password"]) return@route fail("Invalid password")
            return@route ok(signIn(user), "Login successfully")
        }
        if (user["otp"] == null || user["otp"] != req["otp"]) return@route fail("Invalid OTP")
        user.remove("otp")
        user["otp_verified"] = "yes"
        if (user["password"] == "") ok(mapOf("id" to user["id"]), "OTP verified")
        else json(mapOf("status" to "2", "message" to "OTP verified", "data" to listOf(signIn(user))))
    }

    // Sends a new code to a known number: "1" for a registered user, "2" for a number in sign-up.
    route("rest_password_mobile") { req ->
        val user = users.firstOrNull { it["mobile"] == req["mobile"] } ?: return@route fail("Mobile number is not registered")
        user["otp"] = newOtp()
        if (user["password"] == "") fail("OTP sent to your mobile number", "2") else ok(emptyList(), "OTP sent to your mobile number")
    }

    // Only after a verified code. A new user is signed in; a reset ends every session.
    route("setpassword") { req ->
        val user = users.first { it["id"] == req["id"] }
        if (user.remove("otp_verified") == null) return@route fail("Please verify your mobile number first")
        val reset = user["password"] != ""
        user["password"] = req["password"]
        if (reset) {
            user["login_token"] = ""
            ok(publicRow(user), "Password reset successfully")
        } else ok(signIn(user), "Password set successfully")
    }

    route("set_new_password") { req ->
        val user = user(req)
        if (user["password"] != req["old_password"]) return@route fail("Old password is incorrect")
        user["password"] = req["password"]
        ok(emptyList(), "Password changed successfully")
    }

    route("refresh_token") { req ->
        val user = user(req, "u_id")
        user["device_token"] = req["token"]
        user["d_type"] = req["d_type"]
        ok(emptyList(), "Token updated")
    }

    route("logout") { req ->
        val user = user(req)
        user["login_token"] = ""
        user["device_token"] = ""
        ok(emptyList(), "Logout successfully")
    }

    route("getAdvertisment") { req ->
        if (req["user_id"] != "") user(req)
        ok(rows("ads").map { it + ("ex_image" to uploads + it["ex_image"]) })
    }

    // Google's place autocomplete and geocode, answered from the places of the catalogue
    route("autocomplete") { req ->
        val found = rows("places").filter { (it["description"] as String).contains(req["input"], true) }
        // Each prediction carries only description and place_id, unlike Google's autocomplete,
        // whose predictions also give terms, types and matched substrings.
        json(mapOf("status" to if (found.isEmpty()) "ZERO_RESULTS" else "OK",
            "predictions" to found.map { mapOf("description" to it["description"], "place_id" to it["place_id"]) }))
    }

    // An address is not parsed: the first catalogue place whose city occurs in it is the only
    // result, unlike Google's geocoder, which geocodes the whole address.
    route("geocode") { req ->
        val found = if (req["place_id"] != "") rows("places").filter { it["place_id"] == req["place_id"] }
        else rows("places").filter { it["city"] != "" && req["address"].contains(it["city"] as String, true) }.take(1)
        json(mapOf("status" to if (found.isEmpty()) "ZERO_RESULTS" else "OK", "results" to found.map { geocodeResult(it) }))
    }

    // the portal's city for the names a geocode gave
    route("userCity") { req ->
        val city = rows("cities").firstOrNull {
            (it["city_name"] as String).equals(req["cityname"], true) &&
                (req["country"] == "" || countryName(it).equals(req["country"], true))
        } ?: return@route fail("Service is not available in this city")
        ok(city + ("country_name" to countryName(city)))
    }

    route("notification_list") { req ->
        val user = user(req)
        val rows = notifications.filter { it["user_id"] == user["id"] }.reversed().map { HashMap(it) }
        notifications.filter { it["user_id"] == user["id"] }.forEach { it["read_falg"] = "1" }
        if (rows.isEmpty()) fail("No notification found") else ok(rows)
    }

    route("like_unlike") { req ->
        val user = user(req)
        likes.removeIf { it["user_id"] == user["id"] && it["t_id"] == req["t_id"] }
        if (req["type"] == "1") likes.add(mutableMapOf("user_id" to user["id"], "t_id" to req["t_id"]))
        ok(mapOf("t_id" to req["t_id"], "type" to req["type"]), if (req["type"] == "1") "Added to favourites" else "Removed from favourites")
    }

    route("likedtours") { req ->
        val user = user(req)
        val rows = likes.filter { it["user_id"] == user["id"] }.mapNotNull { like -> tour(like["t_id"] as String) }.map { tour ->
            mapOf("t_id" to tour["id"], "tr_name" to tour["tr_name"], "description" to tour["tr_short_description"],
                "tr_image" to tour["tr_image"], "alv_date_flag" to if (tour["tr_date_to"].toString() >= today()) "yes" else "no",
                "rating" to rating(tour["id"].toString(), tour["tr_type"].toString(), tour["rating"]), "tr_value" to tour["rate_per_hour"],
                "tr_type" to tour["tr_type"])
        }
        if (rows.isEmpty()) fail("No favourites found") else ok(rows)
    }

    // city and country come as names (the device's geocoder); type "2" tours, "4" aviation, "" all
    route("myoffers") { req ->
        user(req)
        val rows = offers(req["city_id"], req["country_id"], req["type"])
        if (rows.isEmpty()) fail("No offers available") else ok(rows)
    }

    route("check_promo_code") { req ->
        user(req)
        val offer = offers(req["city"], req["country"], req["type"]).firstOrNull { (it["promo_code"] as String).equals(req["code"], true) }
            ?: return@route fail("Invalid promo code")
        ok(offer, "Promo code applied")
    }

    route("contact_us") { req ->
        val user = users.firstOrNull { it["login_token"] == req["ltoken"] && req["ltoken"] != "" }
        messages.add(mutableMapOf("user_id" to (user?.get("id") ?: ""), "email" to req["email"], "phoneno" to req["phoneno"],
            "message" to req["message"], "created_at" to stamp()))
        ok(emptyList(), "Thank you for contacting us, we will get back to you soon")
    }

    route("review_detail") { req ->
        ok(reviews.filter { it["t_id"] == req["t_id"] && it["t_type"] == req["t_type"] }.map { reviewRow(it) })
    }

    route("trip_review_detail") { req ->
        ok(reviews.filter { it["t_id"] == req["t_id"] && it["t_type"] == "" }.map { reviewRow(it) })
    }

    // the web pages the app opens (ApiClient's page urls), as plain html
    @Suppress("UNCHECKED_CAST")
    (seed["pages"] as Map<String, String>).forEach { (name, text) ->
        route(name) {
            MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><body>$text</body></html>")
        }
    }
}

/**
 * A user as another device's sign-up left it: registered, with a password and basic details. The
 * row holds the keys the app reads from the login answers; a test signs in with it through login().
 */
fun Backend.addUser(mobile: String = "6900000001", password: String = "secret123"): Row {
    val user: Row = mutableMapOf(
        "id" to newId(), "f_name" to "Maria", "l_name" to "Papadopoulou", "email" to "maria@example.com",
        "mobile" to mobile, "country_code" to "+30", "address" to "Ermou 1", "postcode" to "10563",
        "referral_code" to "MARIA10", "profile" to "", "default_card_id" to "", "default_payment_method" to "1",
        "card_no" to "", "city" to "1", "login_token" to newId(), "curency" to "EUR", "password" to password
    )
    users.add(user)
    return user
}

/** The user's trip that is not over yet, as get_trip lists it: empty when there is none. */
fun Backend.currentTrip(userId: String): List<Map<String, Any?>> = trips.filter { it["user_id"] == userId && it["booking_status"] !in listOf("5", "6", "8") }.takeLast(1).map { mapOf("id" to it["tripe_id"], "booking_status" to it["booking_status"]) }

/** The user signs in on another device: the token this device holds ends (status "5"). */
fun Backend.signInElsewhere(user: Row) {
    signIn(user)
}

/** The operator publishes another version of the app; images tells the app of it. */
fun Backend.publishVersion(version: String, required: Boolean) {
    @Suppress("UNCHECKED_CAST")
    val settings = seed["settings"] as MutableMap<String, Any?>
    settings["version"] = version
    settings["update_require"] = if (required) "yes" else "no"
}

/** The code the SMS to a mobile number carries (sign-up, login with OTP, forgot password). */
fun Backend.smsOtp(mobile: String) = users.first { it["mobile"] == mobile }["otp"] as String

/**
 * A review a user left on a tour or cruise (t_type as the app sends it) or, with t_type "", on a
 * transfer trip: the row add_review stores and review_detail / trip_review_detail list.
 */
fun Backend.addReview(user: Row, tId: String, tType: String, rating: String, description: String): Row {
    val review: Row = mutableMapOf("id" to newId(), "t_id" to tId, "t_type" to tType, "u_id" to user["id"],
        "rating" to rating, "description" to description, "review_date" to stamp())
    reviews.add(review)
    return review
}

/** A notification the portal keeps for the user next to the push it sends (read by notification_list). */
fun Backend.notify(user: Row, message: String, bId: String = "", trType: String = "", notType: String = "", bookingStatus: String = ""): Row {
    val row: Row = mutableMapOf("id" to newId(), "user_id" to user["id"], "message" to message, "created_at" to stamp(),
        "tr_type" to trType, "b_id" to bId, "read_falg" to "0", "booking_status" to bookingStatus, "not_type" to notType)
    notifications.add(row)
    return row
}

@Suppress("UNCHECKED_CAST")
private fun Backend.rows(key: String) = seed[key] as List<Map<String, Any?>>

private fun Backend.newUser(mobile: String, countryCode: String): Row {
    val id = newId()
    return mutableMapOf(
        "id" to id, "f_name" to "", "l_name" to "", "email" to "", "mobile" to mobile, "country_code" to countryCode,
        "address" to "", "postcode" to "", "referral_code" to "TNT$id", "profile" to "", "default_card_id" to "",
        "default_payment_method" to "", "card_no" to "", "city" to "", "login_token" to "", "curency" to "EUR", "password" to ""
    )
}

private fun newOtp() = Random.nextInt(100000, 1000000).toString()

/** A new login token: the sessions that held the old one end (status "5"). */
private fun signIn(user: Row): Map<String, Any?> {
    user["login_token"] = UUID.randomUUID().toString()
    return publicRow(user)
}

private fun publicRow(user: Row) = user.filterKeys { it !in setOf("password", "otp", "otp_verified", "device_token", "d_type") }

private fun Backend.countryName(city: Map<String, Any?>) = rows("countries").first { it["id"] == city["country_id"] }["country_name"] as String

private fun geocodeResult(place: Map<String, Any?>): Map<String, Any?> {
    val parts = listOf("city" to "locality", "feature" to "natural_feature", "state" to "administrative_area_level_1", "country" to "country")
        .filter { (key, _) -> place[key] != null && place[key] != "" }
        .map { (key, type) -> mapOf("long_name" to place[key], "types" to listOf(type, "political")) }
    // A result here has no top-level types and its geometry only a location, unlike Google's,
    // which also gives types, location_type and viewport.
    return mapOf("address_components" to parts, "formatted_address" to place["description"], "place_id" to place["place_id"],
        "geometry" to mapOf("location" to mapOf("lat" to (place["lat"] as String).toDouble(), "lng" to (place["lng"] as String).toDouble())))
}

private fun Backend.offers(city: String, country: String, type: String) = rows("offers").filter {
    (it["promo_date_from"] as String) <= today() && today() <= (it["promo_date_to"] as String) &&
        (it["type"] == "" || it["type"] == type) &&
        (it["city"] == "" || (it["city"] as String).equals(city, true)) &&
        (it["country"] == "" || (it["country"] as String).equals(country, true))
}

/** A tour of the catalogue by id (any list of the tours area). */
@Suppress("UNCHECKED_CAST")
private fun Backend.tour(id: String) = (seed["tours"] as Map<String, Any?>).values.filterIsInstance<List<Map<String, Any?>>>()
    .flatten().firstOrNull { it["id"] == id }

/** The mean of the users' ratings, or the catalogue's own while there are none. */
private fun Backend.rating(tId: String, tType: String, own: Any?): String {
    val given = reviews.filter { it["t_id"] == tId && it["t_type"] == tType }.map { (it["rating"] as String).toDouble() }
    return if (given.isEmpty()) (own ?: "0").toString() else String.format(Locale.US, "%.1f", given.average())
}

private fun Backend.reviewRow(review: Row): Map<String, Any?> {
    val user = users.first { it["id"] == review["u_id"] }
    return mapOf("profile" to user["profile"], "name" to "${user["f_name"]} ${user["l_name"]}", "rating" to review["rating"],
        "description" to review["description"], "review_date" to review["review_date"])
}

private fun today() = stamp().take(10)
