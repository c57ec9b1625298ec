// Part of the backend replacement (see Backend.kt): the aviation routes.
package app.com.startoor.server

fun Backend.aviationRoutes() {
}
