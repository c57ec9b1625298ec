// Part of the backend replacement (see Backend.kt): the tour routes.
package app.com.startoor.server

fun Backend.tourRoutes() {
}
