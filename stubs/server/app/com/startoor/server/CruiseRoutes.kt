// Part of the backend replacement (see Backend.kt): the cruise routes.
package app.com.startoor.server

fun Backend.cruiseRoutes() {
}
