// Part of the backend replacement (see Backend.kt): the payment routes (saved cards, default payment
// method, wallet) and the profile routes (profile, profileupdate, and the e-mail and mobile changes
// confirmed by an OTP).
package app.com.startoor.server

import kotlin.random.Random

fun Backend.paymentRoutes() {
    route("card_no_list") { req ->
        val user = user(req, "uid")
        ok(cards.filter { it["uid"] == user["id"] })
    }

    // the card id alone names the card; the token must be its owner's
    route("delete_card_no") { req ->
        val card = cards.first { it["id"] == req["cid"] }
        if (users.first { it["id"] == card["uid"] }["login_token"] != req["ltoken"]) throw SessionEnded()
        cards.remove(card)
        ok(emptyList(), "Card deleted successfully")
    }

    route("set_default_payment_method") { req ->
        val user = user(req)
        user["default_payment_method"] = req["type"]
        user["default_card_id"] = req["card_id"]
        user["card_no"] = cards.firstOrNull { it["id"] == req["card_id"] }?.get("card_no") ?: ""
        ok(emptyList(), "Payment method updated successfully")
    }

    // data[0]: "balance" -> [balance], then one key a day (newest first) -> that day's entries
    route("user_date_wallet_history") { req ->
        val user = user(req)
        val row: Row = linkedMapOf("balance" to listOf(wallet[user["id"]] ?: "0.00"))
        walletHistory.filter { it["uid"] == user["id"] && (it["created_at"] as String).take(10) in req["date_from"]..req["date_to"] }
            .sortedByDescending { it["created_at"] as String }
            .groupBy { (it["created_at"] as String).take(10) }
            .forEach { (day, rows) -> row[day] = rows }
        ok(row)
    }

    // A top-up paid with a card token on the app's side. A registration (save_flag YES) stores the
    // card, its consumer token in the ctype field, and credits its 1.01 charge.
    route("wallet_money_add") { req ->
        val user = user(req, "uid")
        if ((req["amount"].toDoubleOrNull() ?: 0.0) <= 0) return@route fail("Enter valid amount")
        if (req["save_flag"] == "YES") {
            cards.add(mutableMapOf(
                "id" to newId(), "uid" to user["id"], "card_no" to req["card_no"], "month" to req["month"],
                "year" to req["year"], "ctype" to "", "card_token" to req["card_token"], "consumer_token" to req["ctype"]
            ))
        } else if (req["cid"].isNotEmpty()) {
            // a saved card must be the user's own
            cards.first { it["id"] == req["cid"] && it["uid"] == user["id"] }
        }
        credit(user, req["amount"], req["save_flag"])
        ok(emptyList(), "Money added to your wallet successfully")
    }

    // A top-up the app paid with a card typed on JudoPay's form: card_token is the receipt id.
    route("otherCard_addwallet") { req ->
        val user = user(req, "uid")
        if ((req["amount"].toDoubleOrNull() ?: 0.0) <= 0) return@route fail("Enter valid amount")
        if (req["card_token"].isEmpty()) return@route fail("Payment not found")
        credit(user, req["amount"], "NO")
        ok(emptyList(), "Money added to your wallet successfully")
    }

    route("profile") { req ->
        ok(profileOf(user(req, "id")))
    }

    // Both forms: BasicDetails' form and UpdateUserInfoRepo's multipart with an optional photo.
    // E-mail and mobile change only through their OTP; the referral code sent is the referrer's.
    route("profileupdate") { req ->
        val user = user(req, "id")
        user["f_name"] = req["f_name"]
        user["l_name"] = req["l_name"]
        mapOf("address" to "address", "city" to "city", "postcode" to "postcode", "c_id" to "country_id",
            "s_id" to "state_id", "referral_code" to "referred_by").forEach { (field, key) ->
            if (req[field].isNotEmpty()) user[key] = req[field]
        }
        if (req.files.containsKey("profile")) user["profile"] = "profile/${user["id"]}_${newId()}.jpg"
        ok(profileOf(user), "Profile updated successfully")
    }

    route("updateEmail") { req ->
        val user = user(req)
        if (users.any { it !== user && it["email"] == req["email"] }) return@route fail("Email already exists")
        contactOtps[user["id"] as String] = mutableMapOf("address" to req["email"], "otp" to newOtp())
        ok(emptyList(), "Verification code sent to your email")
    }

    route("verifyEmail") { req ->
        val user = user(req)
        if (!otpMatches(user, req["email"], req["otp"])) return@route fail("Invalid OTP")
        user["email"] = req["email"]
        ok(profileOf(user), "Email updated successfully")
    }

    route("updateMobile") { req ->
        val user = user(req)
        if (users.any { it !== user && it["mobile"] == req["mobile"] && it["country_code"] == req["country_code"] })
            return@route fail("Mobile number already exists")
        contactOtps[user["id"] as String] = mutableMapOf("address" to req["country_code"] + req["mobile"], "otp" to newOtp())
        ok(emptyList(), "Verification code sent to your mobile")
    }

    route("verifyMobile") { req ->
        val user = user(req)
        if (!otpMatches(user, req["country_code"] + req["mobile"], req["otp"])) return@route fail("Invalid OTP")
        user["mobile"] = req["mobile"]
        user["country_code"] = req["country_code"]
        ok(profileOf(user), "Mobile number updated successfully")
    }
}

/** The code the e-mail or SMS carries to an address (an e-mail, or a country code and mobile, e.g. "+306900000002"). */
fun Backend.otpSentTo(address: String) = contactOtps.values.last { it["address"] == address }["otp"] as String

/** A card the user registered earlier, on another device: a row as card_no_list lists it. */
fun Backend.addCard(user: Row, lastFour: String = "1111"): Row {
    val card: Row = mutableMapOf(
        "id" to newId(), "uid" to user["id"], "card_no" to lastFour, "month" to "12", "year" to "30",
        "ctype" to "", "card_token" to "token-$lastFour", "consumer_token" to "consumer-${user["id"]}"
    )
    cards.add(card)
    return card
}

private fun newOtp() = Random.nextInt(100000, 1000000).toString()

private fun Backend.otpMatches(user: Row, address: String, otp: String): Boolean {
    val sent = contactOtps[user["id"] as String] ?: return false
    if (sent["address"] != address || sent["otp"] != otp) return false
    contactOtps.remove(user["id"] as String)
    return true
}

private fun profileOf(user: Row): Row {
    val row: Row = HashMap(user)
    row.remove("password")
    row["name"] = "${user["f_name"]} ${user["l_name"]}"
    listOf("postcode", "country_id", "state_id", "city_name", "state_name", "country_name").forEach { row.putIfAbsent(it, "") }
    return row
}

private fun Backend.credit(user: Row, amount: String, saveFlag: String) {
    val id = user["id"] as String
    wallet[id] = money((wallet[id] ?: "0").toDouble() + amount.toDouble())
    walletHistory.add(mutableMapOf(
        "id" to newId(), "uid" to id, "in_out" to "in", "created_at" to stamp(), "amount" to money(amount.toDouble()),
        "action_type" to "2", "trip_id" to "0", "arrival_place" to "", "departure_place" to "", "tour_type" to "",
        "tour_name" to "", "price" to "", "save_flag" to saveFlag, "cancel_price" to "", "flag_type" to "",
        "cruise_or_trip" to "", "name" to "", "personal" to ""
    ))
}
