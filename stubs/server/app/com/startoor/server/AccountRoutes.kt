// Part of the backend replacement (see Backend.kt): the account and home routes.
package app.com.startoor.server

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
fun Backend.currentTrip(userId: String): List<Map<String, Any?>> = emptyList()
