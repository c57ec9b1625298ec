// Part of the backend replacement (see Backend.kt): the payment routes.
package app.com.startoor.server

fun Backend.paymentRoutes() {
}
