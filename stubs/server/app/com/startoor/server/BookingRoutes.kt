// Part of the backend replacement (see Backend.kt): the booking routes.
package app.com.startoor.server

fun Backend.bookingRoutes() {
}
