/*
 * Declares compile-time string constants whose values spell out their own names, so code can refer
 * to them by constant instead of repeating raw literals.
 */
package app.com.startoor.extras

const val server_error: String = "server_error"
const val sign_up_with_social_account: String = "sign_up_with_social_account"
const val sign_up_transferntour: String = "sign_up_transferntour"
const val private_tour: String = "private_tour"
const val book_a_tour: String = "book_a_tour"
const val book_a_transfer: String = "book_a_transfer"
const val book_a_cruise: String = "book_a_cruise"
const val pick_up_location: String = "pick_up_location"
