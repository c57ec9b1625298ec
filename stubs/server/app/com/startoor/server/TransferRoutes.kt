// Part of the backend replacement (see Backend.kt): the transfer routes.
package app.com.startoor.server

fun Backend.transferRoutes() {
}
