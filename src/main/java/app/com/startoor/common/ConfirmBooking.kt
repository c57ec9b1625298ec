package app.com.startoor.common

import app.com.startoor.models.PassengerModel
import app.com.startoor.models.TourModel

class ConfirmBooking : DrawerActivity() {

    companion object {
        const val tourTypeKey = "tourTypeKey"
        const val tourModelKey = "tourModelKey"
        const val roomModelKey = "roomModelKey"
        const val availabilityModelKey = "availabilityModelKey"
        const val dayCruiseTypeKey = "dayCruiseTypeKey"
    }

    var booking_id = ""
    var paymentType = ""
    var tourModel: TourModel? = null
    var passengerModel: PassengerModel? = null
    var passengerList: MutableList<PassengerModel> = ArrayList()

    fun payViaWallet(bookingId: String, type: String?) {
    }

    fun paymentCall(tourModel: TourModel, receiptId: String, consumerToken: String, bookingId: String, type: String?) {
    }
}
