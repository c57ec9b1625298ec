/*
 * Stand-in for the app's portal server (network/ApiClient) and for the Google web APIs it calls by
 * absolute URL (place autocomplete, geocode, directions), neither of which can be had here: one
 * small server inside the test JVM on a loopback port. It answers only the routes the app calls,
 * in the app's wire form (form fields and query names as ApiClient declares them; a JSON body
 * {status, message, data: [...]}), keeps what the app sends in memory and computes what the app
 * shows from the catalogue in seed.json. What other programs do (the SMS that carries an OTP, a
 * driver's app, an operator) is reached by Kotlin calls on it, never by a route the app doesn't call.
 */
package app.com.startoor.server

import app.com.startoor.network.ApiClient
import app.com.startoor.network.ServiceGenerator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger

typealias Row = MutableMap<String, Any?>

/** Now, in UTC, as the portal stamps its rows. */
fun stamp(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

/** An amount as the portal writes it: two decimals. */
fun money(value: Double): String = String.format(Locale.ENGLISH, "%.2f", value)

/** One request: its route and its parameters (query, form or multipart fields, all as text). */
class Req(val route: String, val params: Map<String, String>, val files: Map<String, ByteArray>) {
    operator fun get(key: String) = params[key] ?: ""
}

/** The session a request names has ended (another login took its token): status "5". */
class SessionEnded : RuntimeException()

class Backend {

    private val server = MockWebServer()
    private val gson = Gson()
    private val ids = AtomicInteger(100)
    private val routes = HashMap<String, (Req) -> MockResponse>()

    /** One plain placeholder for every image the portal has uploaded. */
    private val placeholder = File("stubs/server/placeholder.png").readBytes()

    /** Where the portal's uploaded images are, as this server answers them. */
    val uploads get() = server.url("/portal/uploads/").toString()

    /** The catalogue, as seed.json holds it: every value is text, as the app reads it. */
    val seed: Map<String, Any?> = gson.fromJson(
        File("stubs/server/seed.json").readText(), object : TypeToken<Map<String, Any?>>() {}.type
    )

    val users = ArrayList<Row>()
    val cruiseBookings = ArrayList<Row>()
    val quotes = ArrayList<Row>()
    val quoteReplies = ArrayList<Row>()
    val flightBookings = ArrayList<Row>()
    val trips = ArrayList<Row>()
    val drivers = ArrayList<Row>()
    val tourBookings = ArrayList<Row>()
    val wallet = HashMap<String, String>()
    val walletHistory = ArrayList<Row>()
    val cards = ArrayList<Row>()
    val contactOtps = HashMap<String, Row>()
    val likes = ArrayList<Row>()
    val reviews = ArrayList<Row>()
    val notifications = ArrayList<Row>()
    val messages = ArrayList<Row>()

    /** Every request the app made, route and parameters, in order: what tests look at. */
    val requests = ArrayList<Req>()

    init {
        accountRoutes()
        transferRoutes()
        bookingRoutes()
        aviationRoutes()
        cruiseRoutes()
        tourRoutes()
        paymentRoutes()
    }

    fun newId() = ids.incrementAndGet().toString()

    /** A list of rows of one area's part of the catalogue, e.g. catalogue("transfer", "vehicles"). */
    @Suppress("UNCHECKED_CAST")
    fun catalogue(area: String, key: String) = (seed[area] as Map<String, Any?>)[key] as List<Map<String, Any?>>

    fun route(name: String, handler: (Req) -> MockResponse) {
        routes[name] = handler
    }

    fun ok(rows: List<Map<String, Any?>>, message: String = "") = json(mapOf("status" to "1", "message" to message, "data" to rows))

    fun ok(row: Map<String, Any?>, message: String = "") = ok(listOf(row), message)

    fun fail(message: String, status: String = "0") = json(mapOf("status" to status, "message" to message, "data" to emptyList<Any>()))

    fun json(body: Any): MockResponse = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    /** The user a request names (by the id field the route uses), its login token checked. */
    fun user(req: Req, idKey: String = "user_id"): Row {
        val user = users.first { it["id"] == req[idKey] }
        if (req.params.containsKey("ltoken") && req["ltoken"] != user["login_token"]) throw SessionEnded()
        return user
    }

    /** A route called as another device of the user calls it (a booking made there): its JSON answer. */
    fun call(route: String, params: Map<String, String>): Map<*, *> =
        gson.fromJson(synchronized(this) { routes[route]!!(Req(route, params, emptyMap())) }.getBody()!!.readUtf8(), Map::class.java)

    fun start(): Backend {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start()
        // the setting that points the app here: its portal host and Google's API host go to this server
        val here = server.url("/")
        fun toHere(url: HttpUrl) = url.newBuilder().scheme("http").host(here.host).port(here.port).build()
        ServiceGenerator.interceptors.clear()
        ServiceGenerator.interceptors.add(Interceptor { chain ->
            val url = chain.request().url
            chain.proceed(
                if (url.host in setOf("www.bookingportal.example", "maps.googleapis.com"))
                    chain.request().newBuilder().url(toHere(url)).build()
                else chain.request()
            )
        })
        // Glide loads images over its own connection: ApiClient's image URLs are pointed here
        listOf("IMAGE_URL", "COMPANY_IMAGE_URL", "PACKAGE_IMAGE_URL", "CRUISE_IMAGE_URL", "FACILITIES_IMAGE_URL").forEach {
            val field = ApiClient.Companion::class.java.getDeclaredField(it).apply { isAccessible = true }
            field.set(null, toHere((field.get(null) as String).toHttpUrl()).toString())
        }
        return this
    }

    fun stop() {
        ServiceGenerator.interceptors.clear()
        server.shutdown()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url: HttpUrl = request.requestUrl!!
        // portal routes are the last path segment; Google's are named by their API, e.g. "geocode"
        val segments = url.pathSegments
        val route = if (segments.firstOrNull() == "maps") segments[segments.size - 2] else segments.last()
        val params = HashMap<String, String>()
        url.queryParameterNames.forEach { params[it] = url.queryParameter(it) ?: "" }
        val files = HashMap<String, ByteArray>()
        val type = request.getHeader("Content-Type") ?: ""
        val body = request.body.readByteArray()
        if (type.startsWith("application/x-www-form-urlencoded")) {
            String(body).split("&").filter { it.isNotEmpty() }.forEach {
                val (k, v) = (it.split("=", limit = 2) + "").take(2)
                params[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8")
            }
        } else if (type.startsWith("multipart/")) {
            readMultipart(body, type.substringAfter("boundary="), params, files)
        }
        val req = Req(route, params, files)
        synchronized(this) { requests.add(req) }
        if (url.encodedPath.startsWith("/portal/uploads/")) return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(placeholder))
        val handler = routes[route] ?: return MockResponse().setResponseCode(404)
        return try {
            synchronized(this) { handler(req) }
        } catch (e: SessionEnded) {
            fail("You are login from anyOther device", "5")
        } catch (e: NoSuchElementException) {
            fail("Not found")
        }
    }

    private fun readMultipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val text = String(body, Charsets.ISO_8859_1)
        text.split("--$boundary").forEach { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            if (head.contains("filename=")) files[name] = content.toByteArray(Charsets.ISO_8859_1)
            else params[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
    }
}
