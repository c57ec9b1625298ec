package app.com.startoor.network

/**
 * The portal's reply: status "1" success, "5" session ended, anything else a failure. Gson fills
 * it through the no-arg constructor the defaults give, so absent keys keep their defaults.
 */
class GenericClass(
    val status: String = "",
    val message: String = "",
    val data: List<Map<*, *>> = emptyList()
)
