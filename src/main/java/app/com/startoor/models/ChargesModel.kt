package app.com.startoor.models

/**
 * An extra charge of a trip; meter_flag orders the metered fare first.
 */
data class ChargesModel(var id: String, var chargeName: String, var charge: String, var meter_flag: String)
