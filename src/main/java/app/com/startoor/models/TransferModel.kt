/*
 * Carries one transfer, either a booking being made or a finished trip, between screens as a
 * Parcelable. It holds the route and coordinates, vehicle, timing, fare breakdown, payment and its
 * facilities. The Parcel form is the 27 strings in declaration order followed by the facility
 * list, and the Parcel constructor reads them back in that same order.
 */
package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A transfer booking or finished trip. Every field has a default, so TransferModel() is empty.
 * arrival is the pick-up and departure the drop; dateTime holds the trip's end date-time.
 */
data class TransferModel(
    var arrival: String = "",
    var departure: String = "",
    var arrival_lat: String = "",
    var departure_lat: String = "",
    var arrival_lang: String = "",
    var departure_lang: String = "",
    var vehicle_type: String = "",
    var car_type: String = "",
    var km: String = "",
    var time: String = "",
    var fare: String = "",
    var mode_of_payment: String = "",
    var no_of_passenger: String = "",
    var booking_date: String = "",
    var booking_time: String = "",
    var rideType: String = "",
    var promo: String = "",
    var dateTime: String = "",
    var total_price: String = "",
    var discounted_price: String = "",
    var card_id: String = "",
    var adminCharge: String = "",
    var netAmount: String = "",
    var taxAmount: String = "",
    var driverID: String = "",
    var isHold: String = "",
    var receiptId: String = "",
    var facilityList: ArrayList<FacilityModel> = arrayListOf()
) : Parcelable {

    /**
     * Mirrors writeToParcel: 27 strings, then the list. The !! holds because the string properties
     * are non-null, so writeToParcel never writes a null string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        arrayListOf<FacilityModel>().apply { parcel.readTypedList(this, FacilityModel.CREATOR) }
    )

    /**
     * A new property needs its write here and its read in the Parcel constructor at the same
     * position. The facility list must stay last on both sides.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(arrival)
        parcel.writeString(departure)
        parcel.writeString(arrival_lat)
        parcel.writeString(departure_lat)
        parcel.writeString(arrival_lang)
        parcel.writeString(departure_lang)
        parcel.writeString(vehicle_type)
        parcel.writeString(car_type)
        parcel.writeString(km)
        parcel.writeString(time)
        parcel.writeString(fare)
        parcel.writeString(mode_of_payment)
        parcel.writeString(no_of_passenger)
        parcel.writeString(booking_date)
        parcel.writeString(booking_time)
        parcel.writeString(rideType)
        parcel.writeString(promo)
        parcel.writeString(dateTime)
        parcel.writeString(total_price)
        parcel.writeString(discounted_price)
        parcel.writeString(card_id)
        parcel.writeString(adminCharge)
        parcel.writeString(netAmount)
        parcel.writeString(taxAmount)
        parcel.writeString(driverID)
        parcel.writeString(isHold)
        parcel.writeString(receiptId)
        // Writes the count and then each facility through FacilityModel's own Parcelable code. An
        // empty list is written with a count of 0 and reads back empty. On reading, readTypedList
        // fills the fresh list that the constructor passes it.
        parcel.writeTypedList(facilityList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so readers find it as TransferModel.CREATOR. newArray gives nulls for the
     * platform to fill.
     */
    companion object CREATOR : Parcelable.Creator<TransferModel> {
        override fun createFromParcel(parcel: Parcel): TransferModel {
            return TransferModel(parcel)
        }

        override fun newArray(size: Int): Array<TransferModel?> {
            return arrayOfNulls(size)
        }
    }
}
